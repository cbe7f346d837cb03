/*
 * Checks how ApiCall hands failures to an IWebCallback. The server's error message is passed
 * through, an HTTP failure becomes a message with its code, and with no active network the error
 * comes back at once. Each callback writes into error[0], where "success" marks onSuccess, and the
 * tests wait until the slot is non-null.
 */
package com.obretor.bigwheelcasino.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obretor.bigwheelcasino.AppTestBase;
import com.obretor.bigwheelcasino.model.PlayerInfo;
import com.obretor.bigwheelcasino.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

public class ApiCallTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One-slot array so the anonymous callbacks can store a result in a field captured by
     * reference.
     */
    private final String[] error = {null};

    private ApiCall.IWebCallback<PlayerInfo> loginCheck() {
        return new ApiCall.IWebCallback<PlayerInfo>() {
            public void onError(String msg) {
                error[0] = msg;
            }

            public void onSuccess(PlayerInfo result) {
                error[0] = "success";
            }
        };
    }

    @Test
    public void errorEnvelopePassesTheServerMessage() {
        // The empty provider makes the server answer with an error envelope, whose message reaches
        // onError unchanged.
        ApiCall.getInstance().loginsignup(app, "", "Ann", "", "", new ApiCall.IWebCallback<Boolean>() {
            public void onError(String msg) {
                error[0] = msg;
            }

            public void onSuccess(Boolean result) {
                error[0] = "success";
            }
        });
        waitFor(() -> error[0] != null);
        assertEquals("username and provider required", error[0]);
    }

    @Test
    public void httpErrorGivesTheCode() throws Exception {
        ApiCall.getInstance(); // the shared instance keeps the stand-in's address
        // Points the API base at a path StubServer doesn't serve, so requests get a 404.
        System.setProperty("bigwheelcasino.api", StubServer.start() + "nowhere/");
        Constructor<ApiCall> c = ApiCall.class.getDeclaredConstructor();
        c.setAccessible(true);
        // A fresh instance made through the private constructor reads the changed property, unlike
        // the shared one created above.
        c.newInstance().checkLogin(app, loginCheck());
        StubServer.start();
        waitFor(() -> error[0] != null);
        assertEquals("Error in connection, result code:404 msg:not found", error[0]);
    }

    @Test
    public void offlineAsksNothing() {
        // With no active network info the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ApiCall.getInstance().checkLogin(app, loginCheck());
        // No wait is needed: the offline error is delivered before checkLogin returns.
        assertEquals("Oops!! No Internet Connected", error[0]);
    }
}
