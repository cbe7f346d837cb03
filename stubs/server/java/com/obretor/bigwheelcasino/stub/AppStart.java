// The start of the app under Robolectric (the host here) against the stand-in server: launches the
// manifest's launcher activity, follows it to the home screen and saves a PNG of each screen under target/screens.
package com.obretor.bigwheelcasino.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        // Every media source reports a length of one second here, unlike a device's MediaPlayer,
        // which reports the file's own length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next;
        long end = System.currentTimeMillis() + 20000;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null) { // the server answers, then 2.5 s pass
            if (System.currentTimeMillis() > end) throw new AssertionError("the splash never opened the next screen");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        save(draw(splash.getWindow().getDecorView()), "01-splash.png");
        Activity home = launch(next);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap screen = draw(home.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Bitmap top = draw(dialog.getWindow().getDecorView());
            Canvas c = new Canvas(screen);
            c.drawColor(0x99000000); // the dim behind a dialog
            c.drawBitmap(top, (screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f, null);
        }
        save(screen, "02-home" + (dialog != null && dialog.isShowing() ? "-login.png" : ".png"));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Bitmap draw(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        view.draw(new Canvas(b));
        return b;
    }

    private static void save(Bitmap b, String name) throws IOException {
        File f = new File("target/screens", name).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(f);
    }
}
