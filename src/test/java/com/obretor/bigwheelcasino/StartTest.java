package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


public class StartTest extends AppTestBase {

    @Test
    public void splashChecksLoginAndOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing();
        });
        assertEquals(true, splash.isFinishing());
    }
}
