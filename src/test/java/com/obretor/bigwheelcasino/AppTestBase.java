package com.obretor.bigwheelcasino;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The host a phone would give: Retrofit on the main looper, audio (an hour long, so the looping
 * music never piles up events), the stand-in server, fresh statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpHost() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        StubServer.start();
        StubServer.reset();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Field instance = UserPref.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserPref.init(RuntimeEnvironment.getApplication());
        Field paths = FileProvider.class.getDeclaredField("sCache"); // holds the last test's cache folders
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Lets answers still on their way arrive now: the looper's reset then drops them, not the next test. */
    @After
    public void letAnswersLand() throws InterruptedException {
        Thread.sleep(200);
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
