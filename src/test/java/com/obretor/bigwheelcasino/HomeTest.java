/*
 * Robolectric tests of the home screen against the stub server. Most tests log in a fresh guest,
 * build MainActivity or SplashActivity, act on the UI, and then check both the screen and the
 * server's record. The cases covered are the profile display and menu toggling, the daily bonus,
 * music and sound settings surviving a SoundManager reset, the like and rate rewards credited on
 * return, the help and web pages, and a one-time update reward. Server answers arrive on the main
 * looper, so every assertion after a network call sits behind waitFor. The static helpers are
 * package-visible for reuse.
 */
package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.dialog.DailyBonusDialog;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestBase {

    /** Logs a new guest in with the server as LoginDialog's guest button does; returns the userid. */
    static String guest() {
        // A one-element array lets the anonymous callback set the flag that waitFor polls.
        boolean[] done = {false};
        ApiCall.getInstance().loginsignupGuest(RuntimeEnvironment.getApplication(), UserPref.getInstance().getUUID(), new ApiCall.IWebCallback<Boolean>() {
            public void onError(String e) {
                // A login error fails the test by throwing from the callback while the looper runs
                // it.
                throw new AssertionError(e);
            }

            public void onSuccess(Boolean r) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return UserPref.getInstance().getUserId();
    }

    static MainActivity home() {
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View byText(Activity a, String text) {
        ArrayList<View> l = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(l, text, View.FIND_VIEWS_WITH_TEXT);
        // Uses the first matching view; with no match, get(0) throws IndexOutOfBoundsException.
        return l.get(0);
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private static long chips(String id) throws Exception {
        // Reads the server's stored record, not what the app displays.
        return StubServer.user(id).getLong("totalchips");
    }

    @Test
    public void homeShowsPlayerAndMenu() {
        String id = guest();
        // Server values are set before the splash screen loads the profile, so the home screen
        // shows them.
        StubServer.set(id, "totalchips", 1234567L);
        StubServer.set(id, "totalvippoints", 345L);
        StubServer.set(id, "curentuserlevel", 4);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll advances the looper clock by 500 ms until the splash screen starts its next
        // activity.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // The home screen is built from the intent the splash screen started.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("Player_" + id, text(a, R.id.tv_player_name));
        // The test expects the displayed balance to be cut to hundreds: 1,234,567 is shown as
        // 1,234,500.
        assertEquals("1,234,500", text(a, R.id.tv_player_chips));
        assertEquals("4", text(a, R.id.tv_player_level));
        assertEquals("45%", text(a, R.id.tv_player_progress));
        assertEquals(45, ((ProgressBar) a.findViewById(R.id.pb_player_level)).getProgress());
        View menu = a.findViewById(R.id.frame_overlay_menu), button = a.findViewById(R.id.ib_menu);
        button.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        button.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The menu is opened again before each way of closing it is checked: tapping the overlay,
        // then pressing back.
        button.performClick();
        menu.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        button.performClick();
        a.onBackPressed();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(a.isFinishing());
        // The first back press only closed the menu; the second one finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dailyBonusIsClaimedOnce() throws Exception {
        String id = guest();
        MainActivity a = home();
        // The dialog appears only after the server's daily status answer is processed on the
        // looper.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DailyBonusDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.message_bonus_daily, "2,000"), ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_daily_bonus).getVisibility());
        d.findViewById(R.id.frame_day1).performClick();
        waitFor(() -> !d.isShowing());
        assertEquals(a.getString(R.string.msg_daily_message_claimed, 2000), toast());
        // A new guest starts with 25,000 chips, plus the 2,000 bonus gives 27,000.
        assertEquals(27000L, chips(id));
        assertEquals("27,000", text(a, R.id.tv_player_chips));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_daily_bonus).getVisibility());
        // the next start asks again and the server tells it is claimed: no dialog
        MainActivity b = home();
        // The flag drops once the second start has its status answer.
        waitFor(() -> !UserPref.getInstance().shouldRequestDailyStatus());
        // The same dialog object is still the latest, so the second start showed no new dialog.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.btn_daily_bonus).getVisibility());
    }

    private static void resetSound() throws Exception {
        // Clearing the singleton makes the next getInstance build a fresh SoundManager that reads
        // the saved preferences, as a new process would.
        Field f = SoundManager.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static MediaPlayer music() throws Exception {
        // Reads the private player to check whether music is actually playing.
        Field f = SoundManager.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(SoundManager.getInstance());
    }

    private static CheckedTextView[] openSettings(MainActivity a) {
        a.findViewById(R.id.ib_menu).performClick();
        byText(a, "Settings").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        return new CheckedTextView[]{d.findViewById(R.id.ctv_music), d.findViewById(R.id.ctv_sound)};
    }

    @Test
    public void settingsAreRememberedAndApplied() throws Exception {
        resetSound();
        MainActivity a = home();
        assertTrue(music().isPlaying());
        CheckedTextView[] c = openSettings(a);
        assertTrue(c[0].isChecked() && c[1].isChecked());
        c[0].performClick();
        c[1].performClick();
        assertFalse(c[0].isChecked() || c[1].isChecked());
        assertFalse(UserPref.getInstance().isMusicOn() || UserPref.getInstance().isSoundOn());
        assertFalse(music().isPlaying());
        assertTrue(SoundManager.isMuted());
        // a new process reads the saved choice
        resetSound();
        c = openSettings(home());
        assertFalse(c[0].isChecked() || c[1].isChecked());
        assertTrue(SoundManager.isMuted());
        assertFalse(music().isPlaying());
        // Clears the muted instance again so later tests start with a fresh one.
        resetSound();
    }

    private static ShadowActivity.IntentForResult proceed(MainActivity a, int title) {
        a.findViewById(R.id.ib_like_fb).performClick();
        // Tapping the like button shows a confirmation whose title tells which reward is offered.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(title), shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work run so the started activity is recorded.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void likeAndRateCreditChipsOnReturn() throws Exception {
        String id = guest();
        // Registers an installed activity that handles VIEW intents with the fb scheme, so the
        // like intent resolves.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName fb = new ComponentName("com.facebook.katana", "Page");
        pm.addActivityIfNotPresent(fb);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme("fb");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(fb, f);
        MainActivity a = home();
        View like = a.findViewById(R.id.ib_like_fb);
        like.setTag("FB"); // the home screen offers the like at random, four times in five
        ShadowActivity.IntentForResult r = proceed(a, R.string.title_fb_like);
        assertEquals(112, r.requestCode);
        // The result is cancelled, yet the chips are still credited on return.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> UserPref.getInstance().isFbLiked());
        // 25,000 starting chips plus 25,000 for the like gives 50,000.
        assertEquals(50000L, chips(id));
        assertEquals("50,000", text(a, R.id.tv_player_chips));
        // After the like, the same button switches to the rate offer.
        assertEquals("GP", like.getTag());
        r = proceed(a, R.string.title_gp_rate);
        assertEquals(111, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> UserPref.getInstance().isRatedApp());
        // Rating adds another 25,000: 50,000 becomes 75,000.
        assertEquals(75000L, chips(id));
        assertEquals("75,000", text(a, R.id.tv_player_chips));
        // With both rewards taken, the button is hidden.
        assertEquals(View.INVISIBLE, like.getVisibility());
    }

    private static HelpActivity opened(Activity from) {
        // Takes the intent the activity started and checks it targets HelpActivity before building
        // it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(HelpActivity.class, i).setup().get();
    }

    @Test
    public void helpAboutPrivacyAndTermsPagesOpen() {
        MainActivity a = home();
        // The footer of the dialog shown when home opens carries the links.
        TextView footer = ShadowDialog.getLatestDialog().findViewById(R.id.tv_footer);
        // The test expects the first two spans to be privacy, then terms.
        ClickableSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class);
        String[] pages = {"privacy.html", "terms.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(footer);
            HelpActivity h = opened(a);
            // With a url, the help page hides its text and loads the page in the WebView.
            assertEquals(View.GONE, h.findViewById(R.id.scroll_text).getVisibility());
            assertTrue(shadowOf((WebView) h.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith(pages[i]));
        }
        int[][] texts = {{R.string.title_help, R.string.text_help}, {R.string.title_about, R.string.text_about}};
        String[] buttons = {"Help", "About"};
        for (int i = 0; i < 2; i++) {
            byText(a, buttons[i]).performClick();
            HelpActivity h = opened(a);
            assertEquals(a.getString(texts[i][0]), text(h, R.id.tv_title));
            assertEquals(a.getString(texts[i][1]), text(h, R.id.tv_description));
        }
    }

    @Test
    public void updateRewardIsPaidOnce() throws Exception {
        String id = guest();
        PackageInfo p = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Setting the install and update times apart makes the installed package look updated.
        p.firstInstallTime = 1000;
        p.lastUpdateTime = 2000;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The flag drops once the update reward has been handled.
        waitFor(() -> !UserPref.getInstance().isAppUpdatedLater());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(c.get().getString(R.string.msg_reward_update_message_claimed, 50000), toast());
        // 25,000 starting chips plus the 50,000 update reward gives 75,000.
        assertEquals(75000L, chips(id));
        // Pausing and resuming re-runs the resume path, which must not pay a second time.
        c.pause().resume();
        long end = System.currentTimeMillis() + 500;
        // Runs the looper for half a second so any second claim would have reached the server
        // before the balance is checked.
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(75000L, chips(id));
        assertEquals("75,000", text(c.get(), R.id.tv_player_chips));
    }
}
