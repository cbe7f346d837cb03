/*
 * Robolectric tests of the login dialog that the home screen shows: guest login with and without a
 * network, Google and Facebook sign-in driven by faked activity results, and renaming a guest from
 * the profile dialog. Each test gets the home activity from HomeTest.home(), takes the latest
 * dialog, clicks its buttons, and then checks the result in three places: the StubServer user
 * record, UserPref, and the player name on the home screen. signOut runs before and after every
 * test, so a Firebase user or a current access token left by one test cannot carry into the next.
 */
package com.obretor.bigwheelcasino;

import static com.obretor.bigwheelcasino.HomeTest.home;
import static com.obretor.bigwheelcasino.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.obretor.bigwheelcasino.dialog.LoginDialog;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.util.UserPref;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class LoginTest extends AppTestBase {

    /**
     * Clears the private currentUser field of the shared FirebaseAuth instance, and the static
     * AccessToken.current, by reflection. Passing null as the target works for the second field
     * because it is static. googleSignIn also calls this mid-test to end a session without going
     * through the UI.
     */
    @Before
    @After
    public void signOut() throws Exception {
        Field f = FirebaseAuth.class.getDeclaredField("currentUser");
        f.setAccessible(true);
        f.set(FirebaseAuth.getInstance(), null);
        f = AccessToken.class.getDeclaredField("current");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Clicks the view with this id inside the dialog, then takes the next activity that
     * Robolectric recorded as started for a result from the activity. That entry carries the
     * request code and the intent that the test answers with receiveResult.
     */
    private static ShadowActivity.IntentForResult click(MainActivity a, Dialog d, int id) {
        d.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Reads the server record of the id stored in UserPref and checks provider and username
     * against it. The username depends on the provider: in these tests it is the email for Google
     * and the user id for Facebook. UserPref must then hold the same provider and a logged-in,
     * non-guest state, and the home screen must show the display name.
     */
    private static void assertLoggedIn(MainActivity a, String provider, String username, String name) throws Exception {
        JSONObject u = StubServer.user(UserPref.getInstance().getUserId());
        assertEquals(provider, u.getString("provider"));
        assertEquals(username, u.getString("username"));
        assertEquals(provider, UserPref.getInstance().getProvider());
        assertTrue(UserPref.getInstance().isLogon());
        assertFalse(UserPref.getInstance().isLogonGuest());
        assertEquals(name, text(a, R.id.tv_player_name));
    }

    @Test
    public void guestLogin() throws Exception {
        MainActivity a = home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoginDialog && d.isShowing());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline. The original NetworkInfo is kept
        // in net so it can be put back before the second click.
        shadowOf(cm).setActiveNetworkInfo(null);
        d.findViewById(R.id.btn_login_guest).performClick(); // offline: the player stays at the login
        // Running everything the click posted before the check means a dismissal queued on the
        // looper would already have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing());
        shadowOf(cm).setActiveNetworkInfo(net);
        d.findViewById(R.id.btn_login_guest).performClick();
        // The online guest login completes asynchronously, so the test waits until the dialog
        // closes before it reads UserPref.
        waitFor(() -> !d.isShowing());
        String id = UserPref.getInstance().getUserId();
        assertTrue(UserPref.getInstance().isLogon() && UserPref.getInstance().isLogonGuest());
        assertEquals("anonymous", StubServer.user(id).getString("provider"));
        // The default guest name is "Player_" followed by the user id, and the starting balance of
        // 25,000 chips is shown with a grouping comma.
        assertEquals("Player_" + id, text(a, R.id.tv_player_name));
        assertEquals("25,000", text(a, R.id.tv_player_chips));
    }

    @Test
    public void googleSignIn() throws Exception {
        MainActivity a = home();
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult r = click(a, d, R.id.sign_in_button);
        assertEquals(12, r.requestCode);
        // A cancelled result with an empty intent stands for no account chosen. Idling the looper
        // lets the activity handle the result before the asserts run.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // no account: the dialog closes and, still logged out, the player is asked again
        assertFalse(d.isShowing());
        // The dialog shown again must be a new instance, not the first one re-shown, so the second
        // click goes to e.
        Dialog e = ShadowDialog.getLatestDialog();
        assertNotSame(d, e);
        r = click(a, e, R.id.sign_in_button);
        // The extras carry email, display name and id token. The email must become the server
        // username and the display name the name shown at home.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann").putExtra("idToken", "tok-ann"));
        waitFor(() -> !e.isShowing());
        assertLoggedIn(a, "GOOGLE", "ann@example.com", "Ann");
        signOut(); // the Google session ends: the profile asks to sign in again
        // With the session cleared, the profile button must bring up a dialog whose social login
        // section and Google button are visible again.
        a.findViewById(R.id.im_profile_home).performClick();
        Dialog f = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, f.findViewById(R.id.lin_login_social).getVisibility());
        assertEquals(View.VISIBLE, f.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void facebookLogin() throws Exception {
        MainActivity a = home();
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult r = click(a, d, R.id.btn_login_fb);
        assertEquals(64206, r.requestCode);
        // The extras carry token, user id and name. The user id must become the server username
        // and the name the one shown at home.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("token", "fb-tok")
                .putExtra("userId", "4242").putExtra("name", "Bob"));
        waitFor(() -> !d.isShowing());
        assertLoggedIn(a, "FACEBOOK", "4242", "Bob");
    }

    @Test
    public void renameGuestRefusesShortName() throws Exception {
        // HomeTest.guest() returns the guest's user id, which is used below to read the server
        // record and to build the default name.
        String id = HomeTest.guest();
        MainActivity a = home();
        a.findViewById(R.id.im_profile_home).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.et_player_name);
        // The edit button must enable the name field. It becomes disabled again once a valid name
        // has been saved.
        d.findViewById(R.id.ib_edit_name).performClick();
        assertTrue(name.isEnabled());
        // A two-letter name must be refused with the invalid-name error on the field, while the
        // stored display name keeps its default. The five-letter name then passes.
        name.setText("Al");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.error_invalid_name), String.valueOf(name.getError()));
        assertEquals("Player_" + id, UserPref.getInstance().getDisplayName());
        name.setText("Alice");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Saving the name is asynchronous, and the field disabling itself marks that the save is
        // done, after which server and screen both hold the new name.
        waitFor(() -> !name.isEnabled());
        assertEquals("Alice", StubServer.user(id).getString("name"));
        assertEquals("Alice", text(a, R.id.tv_player_name));
    }
}
