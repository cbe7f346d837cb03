/*
 * Robolectric tests of the screens reached from the home screen: chip shop, accessories,
 * achievements, leaderboard and the referral dialog. Each test first logs a guest in through
 * ApiCall and builds MainActivity. It then opens a screen by clicking a view found by its text,
 * and builds a fresh activity from the Intent that the click recorded. Results are checked in the
 * StubServer user record, in UserPref and in the visible text; toasts are read through the text
 * view of their layout. The id field links home() to the StubServer.set and StubServer.user calls
 * made later in the same test.
 */
package com.obretor.bigwheelcasino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.stub.StubServer;
import com.obretor.bigwheelcasino.util.UserPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Buy chips, accessories, achievements, leaderboard, referral, each opened from the home screen. */
public class MenuScreensTest extends AppTestBase {

    /**
     * Server user id of the guest in the current test, set by home(). It stays null until then, so
     * StubServer calls on it must come after home().
     */
    private String id;

    /** A guest logged in through ApiCall, then the home screen with its daily bonus answer in. */
    private MainActivity home() {
        // done is a one-element array so the anonymous callback can set it. onError fails the test
        // by throwing AssertionError.
        boolean[] done = {false};
        ApiCall.getInstance().loginsignupGuest(RuntimeEnvironment.getApplication(), UserPref.getInstance().getUUID(), new ApiCall.IWebCallback<Boolean>() {
            public void onSuccess(Boolean ok) { done[0] = true; }
            public void onError(String e) { throw new AssertionError(e); }
        });
        waitFor(() -> done[0]);
        // Read only after the callback, once UserPref holds the new guest's id.
        id = UserPref.getInstance().getUserId();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's dateSelected field moves away from -2 once the daily bonus answer has
        // been handled. Waiting here keeps that reply from interleaving with the test's own
        // clicks.
        waitFor(() -> home.dateSelected != -2);
        return home;
    }

    /**
     * Collects the views under root whose text matches and clicks the first one. The text is also
     * the failure message when nothing matches. When several views match, which one is clicked
     * depends on view order.
     */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        found.get(0).performClick();
    }

    /**
     * Takes the next Intent started from the given activity, checks that it names cls, and sets up
     * that activity from the same Intent so it sees the extras. Each call uses up one recorded
     * start, so calls must follow the order in which activities were started.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Opens the menu, then searches the whole decor view for the item, so it is found wherever the
     * menu puts it in the window.
     */
    private static <T extends Activity> T fromMenu(MainActivity home, String item, Class<T> cls) {
        home.findViewById(R.id.ib_menu).performClick();
        click(home.getWindow().getDecorView(), item);
        return open(home, cls);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no toast has been shown. Otherwise it reads R.id.text from the toast's
     * view, so it only works for toasts whose view contains that id.
     */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), R.id.text);
    }

    /**
     * Builds row i fresh from the adapter with no recycled view, so it reflects the current data
     * even for rows that are not laid out on screen.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void buyChipsListsPacksRefusesUnpaidAndCreditsAPurchase() throws Exception {
        MainActivity home = home();
        click(home.getWindow().getDecorView(), "+ Chips");
        BuyChipsActivity shop = open(home, BuyChipsActivity.class);
        ViewGroup packs = shop.findViewById(R.id.lin_packs);
        // The packs load asynchronously. Once all three are in, index 1 is the offer row checked
        // below.
        waitFor(() -> packs.getChildCount() == 3);
        View offer = packs.getChildAt(1);
        assertEquals("500K Chips", text(offer, R.id.tv_pay_name));
        assertEquals("(Offer)", text(offer, R.id.tv_pay_desc));
        assertEquals("₹300.00", text(offer, R.id.tv_pay_cost));
        // Clicking a pack without a completed payment only shows a toast, and the server total
        // stays at the starting 25,000.
        offer.performClick();
        assertEquals(shop.getString(R.string.msg_purchase_unavailable), toast());
        assertEquals(25000, StubServer.user(id).getLong("totalchips"));

        // Calls the purchase callback directly, as a completed purchase would. The total must then
        // become 25,000 + 500,000 = 525,000 in UserPref, on the server and in the shop header. The
        // shop must also set RESULT_OK and show the success toast.
        shop.onProductPurchased("chips_500k", null);
        waitFor(() -> UserPref.getInstance().getChipsPref() == 525000);
        assertEquals(525000, StubServer.user(id).getLong("totalchips"));
        assertEquals("525,000", text(shop.getWindow().getDecorView(), R.id.tv_player_chips));
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(shop.getString(R.string.msg_purchase_success), toast());
    }

    @Test
    public void accessoriesShowCountsSendShortPlayerToShopBuyCelebrateAndShare() throws Exception {
        MainActivity home = home();
        // Seeds two studs on the server before the screen opens, so the count shown must come from
        // the server.
        StubServer.set(id, "diamond_stud", 2);
        AccessoriesActivity acc = fromMenu(home, "Accessories", AccessoriesActivity.class);
        waitFor(() -> text(acc.getWindow().getDecorView(), R.id.tv_diamondstud).equals("2 Diamond Studs"));

        // With 25,000 chips the sneakers cannot be bought. The dialog offers "Get Chips" instead,
        // which closes it and starts the chip shop.
        acc.findViewById(R.id.lin_sneakers).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("Get Chips", text(buy.getWindow().getDecorView(), R.id.btn_buy_acs));
        buy.findViewById(R.id.btn_buy_acs).performClick();
        assertFalse(buy.isShowing());
        open(acc, BuyChipsActivity.class);

        // Server and local totals are both set to 300,000. After the stud purchase both must read
        // 50,000, so the stud costs 250,000 here.
        StubServer.set(id, "totalchips", 300000L);
        UserPref.getInstance().saveTotalChips(300000L);
        ShadowChoreographer.setPaused(true); // frames (and the congratulations timer) move only with the clock
        acc.findViewById(R.id.lin_diamondstud).performClick();
        Dialog buy2 = ShadowDialog.getLatestDialog();
        buy2.findViewById(R.id.btn_buy_acs).performClick();
        // Each poll moves the clock by 16 ms, about one frame, because the paused choreographer
        // only produces frames as time advances.
        waitFor(() -> {
            shadowOf(acc.getMainLooper()).idleFor(Duration.ofMillis(16));
            return !buy2.isShowing();
        });
        assertEquals(3, StubServer.user(id).getInt("diamond_stud"));
        assertEquals(50000, StubServer.user(id).getLong("totalchips"));
        assertEquals(50000, UserPref.getInstance().getChipsPref());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.show_purchased).getVisibility());
        shadowOf(acc.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowChoreographer.setPaused(false);
        View screen = acc.getWindow().getDecorView();
        // Draws the whole window once into an offscreen bitmap the size of the screen, so work the
        // views do while drawing runs before the count is checked. The 4 s idle after that must
        // hide the congratulations view again.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(() -> text(screen, R.id.tv_diamondstud).startsWith("3 "));
        shadowOf(acc.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, acc.findViewById(R.id.show_purchased).getVisibility());

        // Adds a 10 by 10 view that records which thread draws it. The share builds a screenshot
        // by drawing the screen, and the assertion below requires that drawing to have happened on
        // the main looper's thread.
        Thread[] drawnOn = {null};
        ((ViewGroup) acc.getWindow().getDecorView()).addView(new View(acc) {
            protected void onDraw(Canvas canvas) {
                drawnOn[0] = Thread.currentThread();
            }
        }, 10, 10);
        click(acc.getWindow().getDecorView(), "Share");
        Intent[] chooser = {null};
        // The chooser may start only after asynchronous work, so the test polls, keeping the
        // popped Intent in chooser.
        waitFor(() -> (chooser[0] = shadowOf(acc).getNextStartedActivity()) != null);
        assertEquals(acc.getMainLooper().getThread(), drawnOn[0]); // the screenshot draws the screen on the UI thread
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text is the accessory template filled with the user's referral code and the
        // package name.
        assertEquals(acc.getString(R.string.text_share_screen_accessory, UserPref.getInstance().getReferralCode(), acc.getPackageName()),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void achievementsShowTabsCatalogueAndEarnedRowsFromServerLogs() throws Exception {
        MainActivity home = home();
        // Seeds one log entry from a minute ago that credits 7 points to BUY_1TIME. The matching
        // achievement row must then show "+7" and a visible time.
        StubServer.set(id, "logs", new JSONArray().put(new JSONObject().put("timemillis", System.currentTimeMillis() - 60000)
                .put("curentuserlevel", 1).put("totalvippoints", 7).put("BUY_1TIME", 7)));
        AchievementsActivityN ach = fromMenu(home, "Achievements", AchievementsActivityN.class);
        ViewGroup tabs = ach.findViewById(R.id.lin_achv_parent);
        ListView list = ach.findViewById(R.id.listvew);
        // The achievements screen has 18 tabs and the first starts selected. Clicking the tab
        // tagged "BUY_" moves the selection to it and leaves four rows in the list.
        assertEquals(18, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        View buyTab = tabs.findViewWithTag("BUY_");
        buyTab.performClick();
        assertTrue(buyTab.isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals(4, list.getAdapter().getCount());
        int e = 0;
        while (!text(row(list, e), R.id.tv_title).equals(ach.getString(R.string.ach_title_buy_1time))) e++;
        int earned = e;
        waitFor(() -> text(row(list, earned), R.id.tv_rp_value).equals("+7"));
        assertEquals(View.VISIBLE, row(list, earned).findViewById(R.id.tv_time).getVisibility());
        // (earned + 1) % 4 picks another of the four rows and wraps: if earned is 3 it checks row
        // 0. An unearned row must hide its points.
        assertEquals(View.GONE, row(list, (earned + 1) % 4).findViewById(R.id.tv_rp_value).getVisibility());
    }

    @Test
    public void leaderBoardShowsEachTabFromServerWithOwnRank() {
        MainActivity home = home();
        LeaderBoardActivity board = fromMenu(home, "Leaderboard", LeaderBoardActivity.class);
        ListView list = board.findViewById(R.id.listvew);
        TextView rank = board.findViewById(R.id.tv_my_rank);
        // For each tab, in order: top-row name, chips text, and the user's own rank.
        String[][] expect = {{"Luna", "184,000", "7"}, {"Luna", "920,000", "5"}, {"Zara", "3", "7"}};
        int[] tabs = {R.id.tab_today, R.id.tab_overall, R.id.tab_vvip};
        for (int i = 0; i < 3; i++) {
            board.findViewById(tabs[i]).performClick();
            assertTrue(board.findViewById(tabs[i]).isSelected());
            waitFor(() -> rank.length() > 0);
            assertEquals(7, list.getAdapter().getCount());
            View top = row(list, 0);
            assertEquals("1", text(top, R.id.tv_player_rank));
            assertEquals(expect[i][0], text(top, R.id.tv_player_name));
            assertEquals(expect[i][1], text(top, R.id.tv_player_chips));
            // The own-rank line must equal the leaderboard_my_rank format filled with the expected
            // rank as a number.
            assertEquals(board.getString(R.string.leaderboard_my_rank, Integer.parseInt(expect[i][2])), rank.getText().toString());
        }
    }

    @Test
    public void referralShowsCodeAndCountRedeemsAndShares() throws Exception {
        MainActivity home = home();
        // With 3 referrals seeded on the server, the count line is expected in the
        // referral_msg_coupon format filled with 2.
        StubServer.set(id, "#referrals", 3);
        click(home.getWindow().getDecorView(), "Invite");
        Dialog ref = ShadowDialog.getLatestDialog();
        View rv = ref.getWindow().getDecorView();
        String code = UserPref.getInstance().getReferralCode();
        // The code shown is the one UserPref holds, and it must equal the server's selfreffrerid
        // field.
        assertEquals(StubServer.user(id).getString("selfreffrerid"), code);
        assertEquals(code, text(rv, R.id.title_dialog_referral_code));
        waitFor(() -> rv.findViewById(R.id.tv_friends_count).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.referral_msg_coupon, 2), text(rv, R.id.tv_friends_count));

        rv.findViewById(R.id.btn_redeem).performClick();
        Dialog in = ShadowDialog.getLatestDialog();
        EditText et = in.findViewById(R.id.et_input);
        View submit = in.findViewById(R.id.btn_submit);
        // Submit first checks the input locally: an empty code gets one error and the user's own
        // code gets another, both set on the field without closing the dialog.
        submit.performClick();
        assertEquals(home.getString(R.string.msg_coupon_empty), et.getError().toString());
        et.setText(code);
        submit.performClick();
        assertEquals(home.getString(R.string.msg_coupon_self), et.getError().toString());
        // An unknown code goes to the server and only produces an error toast. The dialog stays
        // open and the chips are unchanged.
        et.setText("NOPE");
        submit.performClick();
        waitFor(() -> home.getString(R.string.msg_error_coupon).equals(toast()));
        assertTrue(in.isShowing());
        assertEquals(25000, StubServer.user(id).getLong("totalchips"));
        // A valid code closes the dialog and credits 25,000, so 25,000 + 25,000 = 50,000 on the
        // server and in UserPref. The user "101" behind the code gains one referral.
        et.setText("BW101");
        submit.performClick();
        waitFor(() -> !in.isShowing());
        assertEquals(home.getString(R.string.msg_success_coupon, "25,000"), toast());
        assertEquals(50000, StubServer.user(id).getLong("totalchips"));
        assertEquals(50000, UserPref.getInstance().getChipsPref());
        assertEquals(1, StubServer.user("101").getInt("#referrals"));

        // Installing a package with this name lets the share button address that app directly
        // through the Intent's package.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(home.getPackageManager()).installPackage(wa);
        rv.findViewById(R.id.ib_whatsapp).performClick();
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(home.getString(R.string.text_whatsapp_share_copupon, code, home.getPackageName()), send.getStringExtra(Intent.EXTRA_TEXT));

        // With the static current access token cleared by reflection, the Facebook button must
        // fall back to opening a web share page through ACTION_VIEW, passing the store address of
        // this package.
        java.lang.reflect.Field token = AccessToken.class.getDeclaredField("current");
        token.setAccessible(true);
        token.set(null, null);
        rv.findViewById(R.id.ib_facebook).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://play.google.com/store/apps/details?id=" + home.getPackageName(),
                web.getDataString());
    }
}
