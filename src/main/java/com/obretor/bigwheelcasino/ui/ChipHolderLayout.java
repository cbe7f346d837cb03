/*
 * A tappable betting area: each tap drops a chip image at the touch point and records the bet in
 * static tables shared by every instance. totalBet, totalBetMap and betMap are keyed per owner
 * ("me" for the local player, otherwise a bot uid), and the registered IChipAddedListener receives
 * balance deltas and chip changes. canMaxBet lowers the selected chip to what the balance allows,
 * and add or addByBotUser then create the ImageView and a BetView entry. BetView.remove reverses a
 * placement, and duplicate copies one, optionally with a fly-in animation from a given screen
 * point.
 */
package com.obretor.bigwheelcasino.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obretor.bigwheelcasino.BuyChipsActivity;
import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.TournamentGameActivity;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Bets placed through any instance land in the same static maps and totals, so clearing or reading
 * a round means working on these statics rather than on one layout.
 */
public class ChipHolderLayout extends FrameLayout implements View.OnTouchListener {

    public static final int[] coinPositions = new int[2];

    /**
     * Copied into every BetView this layout creates, so each bet remembers which area it belongs
     * to.
     */
    private final int xValue;
    public static IChipAddedListener listener;

    /**
     * Keys are chip values as strings; the small maps below use Integer keys for the same eight
     * values.
     */
    public static HashMap<String, Integer> chipsMap;
    public static HashMap<Integer, Integer> chipsMap_small;
    public static HashMap<Integer, Integer> chipsMap_small_mine;
    /**
     * Owner key to that owner's placed chips, in placement order; its size also decides the
     * drawable family used by getChipResource.
     */
    public static final HashMap<String, List<BetView>> betMap;
    public static final HashMap<String, Long> totalBetMap;
    /**
     * Sum of the local player's chips: add increases it and BetView.remove decreases it, while bot
     * bets never change it.
     */
    public static long totalBet;
    /**
     * When false, taps place nothing and only open the no-chips dialog; init sets it back to true
     * whenever a new instance is built.
     */
    public static boolean hasCoin;
    private final float density;
    /**
     * Static, so the last constructed or resized instance sets the chip size for all of them.
     */
    private static int chipMaxSize;
    /**
     * Chip value a tap tries to place; add may lower it and report the change through
     * onChipChanged.
     */
    public static int selectedChips;
    private int viewHeight;
    private int viewWidth;
    private String tag;

    public static void setChipsListener(IChipAddedListener listener) {
        ChipHolderLayout.listener = listener;
    }

    /**
     * One placed chip: its value, owner area tag, image, hosting layout and centre point (used by
     * duplicate to offset copies).
     */
    public static class BetView {
        BetView(int valueX, int chips, View view, FrameLayout parent, PointF pointF, String tag) {
            this.valueX = valueX;
            this.chips = chips;
            this.view = view;
            this.pointF = pointF;
            this.parent = parent;
            this.tag = tag;
        }

        public int valueX;
        public int chips;
        public String tag;
        FrameLayout parent;
        View view;
        PointF pointF;

        /**
         * Totals and the listener update at once, but with animate the view grows to 1.5x over 100
         * ms and is detached only when the animation ends. refund decides whether the listener
         * sees +chips or 0.
         */
        void remove(boolean refund, boolean animate) {
            if (animate) {
                AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(100);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 1.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 1.5f);
                animSet.playTogether(
                        scaleX,
                        scaleY
                );
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        parent.removeView(view);
                    }
                });
                animSet.start();
            } else {
                parent.removeView(view);
            }
            // The amount is taken off totalBet and off the "me" entry, whichever owner list this
            // BetView was stored in.
            totalBet -= chips;

            if (totalBetMap.containsKey("me")) {
                totalBetMap.put("me", totalBetMap.get("me") - chips);
            }

            if (listener != null) {
                listener.onUpdate(refund ? chips : 0);
            }
        }

        /**
         * Any exception is swallowed, so a partly filled object can be returned.
         */
        public JSONObject toJSON(){
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("chips",chips);
                jsonObject.put("tag",tag);
            }catch (Exception e){

            }
            return jsonObject;
        }
    }

    /**
     * Centre of the most recent chip, in this layout's coordinates; each add or addByBotUser
     * replaces it with a new PointF, so older BetViews keep their own point.
     */
    private PointF mTouchPoint = new PointF();
    private boolean touch = false;

    /**
     * Always throws, so the layout cannot be inflated from XML and must be built with the
     * (Context, int, String) constructor.
     */
    public ChipHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new IllegalArgumentException("Can't create object");
    }

    public ChipHolderLayout(Context context, int x, String tag) {
        super(context);
        this.tag = tag;
        density = context.getResources().getDisplayMetrics().density;
        xValue = x;
        init();
    }

    static {
        // Chip values run 100, 500, 1000, 10^4 … 10^8; the small maps have the same keys, because
        // canMaxBet and canMaxBetIndex read their sorted key set as the denomination ladder.
        chipsMap = new HashMap<>();
        chipsMap_small = new HashMap<>();
        chipsMap_small_mine = new HashMap<>();
        betMap = new HashMap<>();
        totalBetMap = new HashMap<>();
        totalBet = 0;
        hasCoin = true;
        chipMaxSize = 0;

        chipsMap.put("100", R.drawable.ic_coin_1);
        chipsMap.put("500", R.drawable.ic_coin_2);
        chipsMap.put("1000", R.drawable.ic_coin_3);
        chipsMap.put("10000", R.drawable.ic_coin_4);
        chipsMap.put("100000", R.drawable.ic_coin_5);
        chipsMap.put("1000000", R.drawable.ic_coin_6);
        chipsMap.put("10000000", R.drawable.ic_coin_7);
        chipsMap.put("100000000", R.drawable.ic_coin_8);

        chipsMap_small.put(100, R.drawable.ic_coin_1_small);
        chipsMap_small.put(500, R.drawable.ic_coin_2_small);
        chipsMap_small.put(1000, R.drawable.ic_coin_3_small);
        chipsMap_small.put(10000, R.drawable.ic_coin_4_small);
        chipsMap_small.put(100000, R.drawable.ic_coin_5_small);
        chipsMap_small.put(1000000, R.drawable.ic_coin_6_small);
        chipsMap_small.put(10000000, R.drawable.ic_coin_7_small);
        chipsMap_small.put(100000000, R.drawable.ic_coin_8_small);

        chipsMap_small_mine.put(100, R.drawable.ic_coin_1_small_mine);
        chipsMap_small_mine.put(500, R.drawable.ic_coin_2_small_mine);
        chipsMap_small_mine.put(1000, R.drawable.ic_coin_3_small_mine);
        chipsMap_small_mine.put(10000, R.drawable.ic_coin_4_small_mine);
        chipsMap_small_mine.put(100_000, R.drawable.ic_coin_5_small_mine);
        chipsMap_small_mine.put(1_000_000, R.drawable.ic_coin_6_small_mine);
        chipsMap_small_mine.put(10_000_000, R.drawable.ic_coin_7_small_mine);
        chipsMap_small_mine.put(100_000_000, R.drawable.ic_coin_8_small_mine);

        // Default chip is 10000 until add lowers it or other code sets it.
        selectedChips = 10000;
    }

    /**
     * The chip side is 25 dp; for example, density 2 gives 50 px.
     */
    private void init() {
        chipMaxSize = (int) (25 * density);

        hasCoin = true;
        setTag(tag);

        this.setOnTouchListener(this);
        // A view that has just been constructed has not been laid out, so both read 0 here until
        // updateSize supplies real values.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Disabled layouts swallow every event. A press tints the area translucent white until up or
     * cancel. Dragging outside the bounds forgets the press, and a release that still counts
     * places one chip.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!isEnabled())
            return true;
        int action = event.getAction();
        // Events are consumed while there are no coins; the dialog opens only on release, so one
        // tap gives one dialog.
        if (!hasCoin) {
            if (action == MotionEvent.ACTION_UP) {
                // No chips
                showNoMoreCoins();
            }
            return true;
        }
        setBackgroundColor(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? 0 : 0x3fffffff);
        if (action == MotionEvent.ACTION_DOWN) {
            touch = true;
        } else if (touch && (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_MOVE
                && (event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight()))) {
            // A finger dragged off the area cancels the tap.
            touch = false;
        } else if (action == MotionEvent.ACTION_UP && touch) {
            float touchX = event.getX();
            float touchY = event.getY();
            // keep the whole chip inside the layout
            touchX = Math.max(touchX, 12.5f * density);
            touchY = Math.max(touchY, 12.5f * density);
            touchX = Math.min(touchX, getWidth() - 12.5f * density);
            touchY = Math.min(touchY, getHeight() - 12.5f * density);
            // With density 2, a release at x=10 becomes 25, giving leftMargin 0, so the 50 px chip
            // sits flush with the left edge.
            mTouchPoint = new PointF(touchX, touchY);
            add();

        } else {
            // Moves that stay inside the bounds and cancel events end here and are reported as not
            // handled.
            return false;
        }
        return true;
    }

    /**
     * Places the local player's chip at mTouchPoint. It does nothing when canMaxBet returns 0;
     * otherwise it adds the image, totals, BetView and sound, then reports -value to the listener.
     */
    public void add() {
        // Returns 0 unless betMap already holds a "me" entry, so no chip is placed before that key
        // exists.
        int canMaxBet = canMaxBet(selectedChips);
        if (canMaxBet == 0) {
            return;
        }
        // If the balance forced a smaller chip, the smaller value becomes the selection for later
        // taps too.
        if (selectedChips != canMaxBet) {
            selectedChips = canMaxBet;
            if (listener != null)
                listener.onChipChanged(selectedChips);
        }

        String chipName = String.valueOf(canMaxBet);
        ImageView image = new ImageView(getContext());
        image.setImageResource(getChipResource(canMaxBet));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(chipMaxSize, chipMaxSize);
        // The margin puts the top-left corner half a chip before the clamped point, so the point
        // is the chip's centre.
        params.leftMargin = (int) (mTouchPoint.x - 12.5f * density);
        params.topMargin = (int) (mTouchPoint.y - 12.5f * density);
        addView(image, params);
        image.setTag(chipName);
        totalBet += canMaxBet;

        if (totalBetMap.containsKey("me"))
            totalBetMap.put("me", totalBetMap.get("me") + canMaxBet);
        else
            totalBetMap.put("me", (long) canMaxBet);

        // The stored list is reused when "me" exists, and the put re-stores the same list.
        List<BetView> tmpList = new ArrayList<>();

        if (betMap.containsKey("me"))
            tmpList = betMap.get("me");

        tmpList.add(new BetView(xValue, canMaxBet, image, this, mTouchPoint, tag));
        betMap.put("me", tmpList);

        SoundManager.getInstance().play(getContext(), SoundManager.Sound.BET);

        if (listener != null) {
            listener.onUpdate(-canMaxBet);
        }
    }

    /**
     * Clones betView into the same layout, shifted diagonally by a random 5 to 14 px and clamped
     * inside it. The returned BetView is not added to betMap or any total; the caller must record
     * it. With moveAnimation and a parent, a temporary chip flies in first.
     */
    public static BetView duplicate(FrameLayout parent, int[] pos, BetView betView, boolean moveAnimation) {
        String chipName = String.valueOf(betView.chips);
        ImageView image = new ImageView(betView.parent.getContext());
        image.setImageResource(getChipResource(betView.chips));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        float density = betView.parent.getResources().getDisplayMetrics().density;

        Random rand = new Random();
        int sign = rand.nextBoolean() ? -1 : 1;
        // For example, sign -1 and nextInt 2 give dis = -7, so both x and y shift by -7 px.
        int magnitude = rand.nextInt(10) + 5;
        // the same random offset is applied to both axes
        int dis = magnitude * sign;
        float touchX = betView.pointF.x + dis;
        float touchY = betView.pointF.y + dis;
        touchX = Math.max(touchX, 12.5f * density);
        touchY = Math.max(touchY, 12.5f * density);
        touchX = Math.min(touchX, betView.parent.getWidth() - 12.5f * density);
        touchY = Math.min(touchY, betView.parent.getHeight() - 12.5f * density);
        PointF mTouchPoint = new PointF(touchX, touchY);
        LayoutParams params = new LayoutParams(chipMaxSize, chipMaxSize);
        // Unlike add, this offset uses 12 dp, so copies sit half a dp lower and further right than
        // the clamped centre.
        params.leftMargin = (int) (mTouchPoint.x - 12f * density);
        params.topMargin = (int) (mTouchPoint.y - 12f * density);
        betView.parent.addView(image, params);
        image.setTag(chipName);
        BetView tempbet = new BetView(betView.valueX, betView.chips, image, betView.parent, mTouchPoint, betView.tag);

        // The real chip stays invisible until the flight ends, so only the flying copy is seen.
        if (moveAnimation && parent != null) {
            image.setAlpha(0.0f);
            // Posting waits until the new image has been laid out, so getLocationInWindow returns
            // its real position.
            image.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    image.getLocationInWindow(location);
                    final ImageView tempImage = new ImageView(image.getContext());
                    tempImage.setImageResource(getChipResource(betView.chips));
                    tempImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (25 * ViewUtils._density), (int) (25 * density));
                    if (parent != null)
                        parent.addView(tempImage, params);
                    //animation cho coin bay
                    AnimatorSet animSet = new AnimatorSet();
                    // The flight starts at pos and ends at the chip's window position, both used
                    // as translations inside parent, and lasts 500 ms.
                    ObjectAnimator x = ObjectAnimator.ofFloat(tempImage, View.TRANSLATION_X, pos[0], location[0]);
                    ObjectAnimator y = ObjectAnimator.ofFloat(tempImage, View.TRANSLATION_Y, pos[1], location[1]);
                    animSet.setDuration(500);
                    animSet.playTogether(x, y);

                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            image.setAlpha(1.0f);
                            if (parent != null)
                                parent.removeView(tempImage);
                        }
                    });
                    animSet.start();
                }
            });
        }
        return tempbet;
    }

    /**
     * The cap is the listener's getMaxBet, or the stored chip balance when no listener is set. Any
     * affordable request comes back unchanged; otherwise the largest denomination no bigger than
     * both the request and the cap is chosen.
     */
    static int canMaxBet(int all) {
        if (betMap.containsKey("me")) {
            long max;
            if (listener != null) {
                max = listener.getMaxBet();
            } else {
                max = UserPref.getInstance().getChips();
            }

            if (max >= all) {
                return all;
            } else {
                // Example: all=10000 and max=2600 skip 10^8 down to 10000, then return 1000; a max
                // below 100 returns 0.
                Set<Integer> set = chipsMap_small.keySet();
                List list = new ArrayList(new TreeSet(set));
                for (int i = list.size() - 1; i >= 0; i--) {
                    int value = (int) list.get(i);
                    if (all >= value && max >= value) {
                        return value;
                    }
                }
            }
        }
        return 0;
    }
    /**
     * Same choice as canMaxBet(int), but the caller supplies the cap; bot placement uses it. It
     * also returns 0 when betMap has no "me" key.
     */
    static int canMaxBet(int all, long max) {
        if (betMap.containsKey("me")) {
            if (max >= all) {
                return all;
            } else {
                Set<Integer> set = chipsMap_small.keySet();
                List list = new ArrayList(new TreeSet(set));
                for (int i = list.size() - 1; i >= 0; i--) {
                    int value = (int) list.get(i);
                    if (all >= value && max >= value) {
                        return value;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the ascending-list index of the largest denomination not above all. For example,
     * 1500 gives index 2 (the 1000 chip); a value below 100, or no "me" entry, gives -1.
     */
    static int canMaxBetIndex(long all) {
        int index = -1;
        if (betMap.containsKey("me")) {
            Set<Integer> set = chipsMap_small.keySet();
            List list = new ArrayList(new TreeSet(set));
            for (int i = list.size() - 1; i >= 0; i--) {
                if (all >= (int) list.get(i)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void updateSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // The chip side never exceeds the area height, and since chipMaxSize is static this
        // changes every instance.
        chipMaxSize = Math.min((int) (25 * density), h);
    }

    /**
     * Places a bot's chip at a random point inside this area. It is recorded only in totalBetMap
     * and betMap under uid; totalBet, the listener and sound are untouched. Returns false when
     * canMaxBet yields 0.
     */
    public boolean addByBotUser(final FrameLayout parent, final String uid, int all, long max, int[] pos, boolean moveAnimation) {
        int canMaxBet = canMaxBet(all, max);
        if (canMaxBet == 0) {
            return false;
        }

        Random rand = new Random();

        String chipName = String.valueOf(canMaxBet);
        ImageView image = new ImageView(getContext());
        // Bots always use the plain small drawables, never the variant getChipResource picks.
        final int imgRes = chipsMap_small.get(canMaxBet);
        image.setImageResource(imgRes);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(chipMaxSize, chipMaxSize);
        // The random point is clamped like a tap, so the chip always fits; it also overwrites
        // mTouchPoint.
        float touchX = rand.nextFloat() * getWidth();
        float touchY = rand.nextFloat() * getHeight();

        // keep the whole chip inside the layout
        touchX = Math.max(touchX, 12.5f * density);
        touchY = Math.max(touchY, 12.5f * density);
        touchX = Math.min(touchX, getWidth() - 12.5f * density);
        touchY = Math.min(touchY, getHeight() - 12.5f * density);
        mTouchPoint = new PointF(touchX, touchY);
        params.leftMargin = (int) (mTouchPoint.x - 12.5f * density);
        params.topMargin = (int) (mTouchPoint.y - 12.5f * density);
        addView(image, params);
        image.setTag(chipName);
        if (totalBetMap.containsKey(uid))
            totalBetMap.put(uid, totalBetMap.get(uid) + canMaxBet);
        else
            totalBetMap.put(uid, (long) canMaxBet);

        List<BetView> tmpList = new ArrayList<>();

        if (betMap.containsKey(uid))
            tmpList = betMap.get(uid);

        tmpList.add(new BetView(xValue, canMaxBet, image, this, mTouchPoint, tag));
        betMap.put(uid, tmpList);

        // Same hidden-chip fly-in as duplicate, except that parent is already known to be non-null
        // inside the runnable.
        if (moveAnimation && parent != null) {
            image.setAlpha(0.0f);
            image.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    image.getLocationInWindow(location);

                    final ImageView temp = new ImageView(image.getContext());
                    temp.setImageResource(imgRes);

                    temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (25 * ViewUtils._density), (int) (25 * density));
                    parent.addView(temp, params);
                    //animation cho coin bay
                    AnimatorSet animSet = new AnimatorSet();
                    ObjectAnimator x = ObjectAnimator.ofFloat(temp, View.TRANSLATION_X, pos[0], location[0]);
                    ObjectAnimator y = ObjectAnimator.ofFloat(temp, View.TRANSLATION_Y, pos[1], location[1]);
                    animSet.setDuration(500);
                    animSet.playTogether(x, y);

                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            image.setAlpha(1.0f);
                            parent.removeView(temp);
                        }
                    });
                    animSet.start();
                }
            });
        }
        return true;
    }

    /**
     * Breaks an amount into chips after dropping the remainder below 100. Each step takes the
     * largest denomination that divides what is left exactly, not the largest that fits. Example:
     * 1650 becomes 1600, then 100, 500 and 1000 are taken, giving [100, 500, 1000]. Amounts below
     * 100, and negative amounts, give an empty list.
     */
    static List<Integer> distribute(long all) {
        int[] arr = new int[]{100_000_000, 10_000_000, 1_000_000, 100_000, 10_000, 1_000, 500, 100};
        long tmpAll = all - all % 100;
        List<Integer> result = new ArrayList<Integer>();
        while (tmpAll > 0) {
            int use = 0;
            for (int anArr : arr) {
                // 100 divides every multiple of 100, so a chip is always found and the loop ends.
                if (tmpAll % anArr == 0) {
                    use = anArr;
                    break;
                }
            }
            if (use <= 0) {
                break;
            }
            result.add(use);
            tmpAll -= use;
        }

        return result;
    }

    /**
     * When betMap has more than one owner key, the "_mine" drawable set is used; otherwise the
     * plain set. value must be a chip denomination.
     */
    public static int getChipResource(int value) {
        if (betMap.size() > 1)
            return chipsMap_small_mine.get(value);
        else
            return chipsMap_small.get(value);
    }

    private Dialog nomore = null;

    /**
     * onUpdate receives a signed balance delta: minus the chip on placement, plus the chip or 0 on
     * removal. onChipChanged reports a forced lower selection, and getMaxBet caps what add may
     * place.
     */
    public interface IChipAddedListener {
        void onUpdate(long cash);

        void onChipChanged(int chip);

        long getMaxBet();
    }

    /**
     * Only one dialog is shown at a time. A tournament screen gets a plain OK alert; any other
     * Activity gets a custom dialog with close and buy buttons. A non-Activity context shows
     * nothing.
     */
    private void showNoMoreCoins() {
        if (nomore != null && nomore.isShowing())
            return;

        Context context = getContext();
        if (context instanceof TournamentGameActivity) {
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog)
                    .setTitle(R.string.title_no_chips)
                    .setMessage(R.string.msg_no_chips)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create();
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // nomore is set only when the runnable runs, so a second call before then can
                    // still build another dialog.
                    nomore = dialog;
                    dialog.show();
                }
            });
        } else if (context instanceof Activity) {
            // The buy button opens BuyChipsActivity but leaves this dialog open; only the close
            // button dismisses it.
            final Activity activity = ((Activity) context);
            final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
            dialog.setContentView(R.layout.dialog_no_chips);
            dialog.findViewById(R.id.ib_close).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_buy).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BuyChipsActivity.start(activity, false);
                }
            });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nomore = dialog;
                    dialog.show();
                }
            });
        }

    }
}
