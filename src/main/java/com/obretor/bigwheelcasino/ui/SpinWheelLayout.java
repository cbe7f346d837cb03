/*
 * Drives a 60-slot prize wheel view. A result slot is chosen before the spin, and onSpin then
 * turns the wheel to that slot while a pointer ticks. A delayed fade of the result text reports
 * the payout to the listener. predictNumber or onPreSpin set nextResultIndex, runGame consumes it
 * and draws a fresh random one, and destroy cancels the wheel and pointer set and makes the end
 * callbacks return early. setSpinListener has to be called before onSpin, because the listener is
 * used without a null check.
 */
package com.obretor.bigwheelcasino.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;

import java.util.List;
import java.util.Random;

public class SpinWheelLayout extends FrameLayout {

	/**
	 * One static generator is shared by every instance for all slot draws.
	 */
	private static Random _random = new Random();
	public static String[] tags = new String[60];
	/**
	 * The angles array pairs by index with tags: slot i sits at 6 × i degrees, so the 60 slots
	 * cover 360 degrees.
	 */
	public static float[] angles = new float[60];

	static {
		tags = new String[]{"1", "10", "1", "2", "1", "20", "1", "2", "1", "5", "1", "2", "1", "5",
				"1", "2", "1", "10", "1", "2", "1", "5", "1", "2", "1", "black_queen", "1", "2", "1", "5",
				"1", "10", "1", "2", "1", "20", "1", "2", "1", "5", "1", "2", "1", "5", "1", "2", "1", "10",
				"1", "2", "1", "5", "1", "2", "1", "red_queen", "1", "2", "1", "5"
		};
		for (int i = 0; i < 60; i++) {
			// For example, index 25 ("black_queen") maps to 150 degrees.
			angles[i] = 6f * i;
		}
	}

	private View wheel;
	private View center;
	private View handle;

	private TextView tvResult;

	private IOnSpinListener listener;

	private boolean isDestroyed = false;

	/**
	 * Holds the last end rotation, which includes the extra full turns; runGame reduces it modulo
	 * 360 to get the next start.
	 */
	private float previousAngle = 0f;

	private int nextResultIndex;

	private AnimatorSet currentAnimation;
	/**
	 * Written by onCalculateResult when the result fade starts, and read when that fade ends.
	 */
	long benefit = 0;

	/**
	 * Draws slots until UserPref reports no repeat for the drawn tag. The loop has no bound and
	 * exits only when a draw passes the check.
	 */
	void predictNumber(boolean shouldCheckAll) {
		nextResultIndex = _random.nextInt(60);
		String tag = tags[nextResultIndex];

		while (true) {

			// More than one entry in betMap counts as live play. shouldCheckAll picks the repeat
			// check on the live history over the one on the tournament history.
			if (ChipHolderLayout.betMap.size() > 1) { //Live
				if (shouldCheckAll ? !(UserPref.getInstance().hasRepeatLive(tag)) : !(UserPref.getInstance()
						.hasRepeatTournament(tag)))
					break;
			} else {
				if (!(UserPref.getInstance().hasRepeatSolo(tag)))
					break;
			}
			nextResultIndex = _random.nextInt(60);
			tag = tags[nextResultIndex];
		}
	}

	/**
	 * Resets scale and result text alpha, and shows the center before the spin. It may also
	 * override the pre-drawn slot.
	 */
	void onPreSpin() {
		SoundManager.getInstance().play(getContext(), SoundManager.Sound.No_MORE);

		setScaleX(1f);
		setScaleY(1f);

		tvResult.setAlpha(0f);

		center.setVisibility(VISIBLE);

		UserPref p = UserPref.getInstance();
		// Runs only when UserPref says the user should win and a "me" entry exists in betMap.
		if (p.userShouldWin() && ChipHolderLayout.betMap.containsKey("me")) {
			List<ChipHolderLayout.BetView> v = ChipHolderLayout.betMap.get("me");

			long totalBetSolo1 = 0l;
			long totalBetSolo2 = 0l;
			long totalBetSolo5 = 0l;
			long totalBetSolo10 = 0l;
			long totalBetSolo20 = 0l;
			long totalBetSoloBQ = 0l;
			long totalBetSoloRQ = 0l;

			// Each tag's running total is its multiplier times its chips. For example, 3 chips on
			// "2" give 6 and 1 chip on "5" gives 5, so bestTag stays "2". Because the comparison
			// is strict, a tie keeps the tag that reached the maximum first.
			long maxBet = 0l;
			// Stays "1" when every total is zero.
			String bestTag = "1";

			for (ChipHolderLayout.BetView b : v) {
				if (b.valueX == 1) {
					totalBetSolo1 += 1l * b.chips;
					if (maxBet < totalBetSolo1) {
						maxBet = totalBetSolo1;
						bestTag = "1";
					}
				} else if (b.valueX == 2) {
					totalBetSolo2 += 2 * b.chips;
					if (maxBet < totalBetSolo2) {
						maxBet = totalBetSolo2;
						bestTag = "2";
					}

				} else if (b.valueX == 5) {
					totalBetSolo5 += 5 * b.chips;
					if (maxBet < totalBetSolo5) {
						maxBet = totalBetSolo5;
						bestTag = "5";
					}

				} else if (b.valueX == 10) {
					totalBetSolo10 += 10 * b.chips;
					if (maxBet < totalBetSolo10) {
						maxBet = totalBetSolo10;
						bestTag = "10";
					}

				} else if (b.valueX == 20) {
					totalBetSolo20 += 20 * b.chips;
					if (maxBet < totalBetSolo20) {
						maxBet = totalBetSolo20;
						bestTag = "20";
					}

				} else if (b.valueX == 40 && b.tag.equals("black_queen")) {
					totalBetSoloBQ += 40 * b.chips;
					if (maxBet < totalBetSoloBQ) {
						maxBet = totalBetSoloBQ;
						bestTag = "black_queen";
					}

				} else if (b.valueX == 40 && b.tag.equals("red_queen")) {
					totalBetSoloRQ += 40 * b.chips;
					if (maxBet < totalBetSoloRQ) {
						maxBet = totalBetSoloRQ;
						bestTag = "red_queen";
					}

				}
			}

			// Pick a random slot that lands on the tag with the largest payout
			nextResultIndex = _random.nextInt(60);
			String tag = tags[nextResultIndex];

			// This loop terminates because every possible bestTag appears in tags.
			while (!tag.equals(bestTag)) {
				nextResultIndex = _random.nextInt(60);
				tag = tags[nextResultIndex];
			}
		}
	}

	public interface IOnSpinListener {
		boolean canUserSpin();

		void onSpinEnd(long benefit, boolean isWon);

		long onCalculateResult(String tag, int result);
	}

	public SpinWheelLayout(Context context) {
		super(context);
		init();
	}

	public SpinWheelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpinWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_spin, this);
		tvResult = (TextView) findViewById(R.id.tv_spin_result);
		tvResult.setText("");
		wheel = findViewById(R.id.sp_wheel);
		center = findViewById(R.id.center_handler);
		handle = findViewById(R.id.sp_handler);
		SoundManager.getInstance().loadSpinMusic(getContext());
	}

	public void onSpin() {
		if (!listener.canUserSpin()) return;
		runGame();
	}


	/**
	 * Starts from the previous angle modulo 360 and ends three full turns past the target slot.
	 * For example, a previous 1230 gives a start of 150, and index 10 then gives an end of 1140.
	 */
	private void runGame() {
		tvResult.setVisibility(VISIBLE);
		String tag = tags[nextResultIndex];

		float startAngle = previousAngle % 360f;
		previousAngle = 1080f + angles[nextResultIndex];

		animate(tag, previousAngle, startAngle);
		// Drawn after animate, so a later spin without predictNumber or onPreSpin still has a
		// target.
		nextResultIndex = _random.nextInt(60);
	}

	private void animate(final String tag, final float endAngle, float startAngle) {
		AnimatorSet set = new AnimatorSet();

		SoundManager.getInstance().startSpinWheel(getContext());

		ObjectAnimator wheelAnimator = ObjectAnimator.ofFloat(wheel, View.ROTATION, startAngle, endAngle);
		wheelAnimator.setInterpolator(getInterpolator());
		// 11000 ms, the same as the pointer, so both finish together.
		wheelAnimator.setDuration(10000 + 1000);

		wheelAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (isDestroyed) return;
				wheel.setLayerType(LAYER_TYPE_NONE, null);
				handle.setLayerType(LAYER_TYPE_NONE, null);
			}
		});

		// The pointer swings about a point 22.8% down its height.
		handle.setPivotY(handle.getHeight() * .228f);


		// Started here, so the 8000 and 10000 ms delays in calculateResult count from the start of
		// the spin.
		calculateResult(tag);

		// Hardware layers are used only while spinning, and the wheel's end listener drops them.
		wheel.setLayerType(LAYER_TYPE_HARDWARE, null);
		handle.setLayerType(LAYER_TYPE_HARDWARE, null);

		// Alternates between 0 and -20 degrees and ends at 0. Because it shares the wheel's
		// interpolator, the ticks crowd into the fast middle of the spin and spread out as it
		// slows.
		ObjectAnimator pointerAnimator = ObjectAnimator.ofFloat(handle, View.ROTATION, 0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f,
				0f, -20f, 0f, -20f, 0f, -20f, 0f);
		pointerAnimator.setInterpolator(getInterpolator());
		pointerAnimator.setDuration(10000 + 1000);

		set.playTogether(wheelAnimator, pointerAnimator);

		currentAnimation = set;
		currentAnimation.start();
	}

	private static TimeInterpolator getInterpolator() {
		return interpolator;
	}

	/**
	 * First half is 0.5·t² with t = 2·input. Second half is 0.5·((t−2)^13 + 2), which reaches 1 at
	 * input 1.
	 */
	private static Interpolator getInterpolator1() {
		return new AccelerateDecelerateInterpolator() {
			@Override public float getInterpolation(float input) {
				return (input *= 2) < 1 ? 1 / 2f * input*input :
						1 / 2f * ((input - 2) * (input - 2)*(input - 2)*(input - 2)*(input - 2)*(input - 2)*(input - 2)*(input - 2)*(input - 2)
								*(input - 2)*(input - 2)*(input - 2)*(input - 2) + 2);
			}
		};
	}

	/**
	 * Cubic ease-in, then quintic ease-out. Input 0.25 gives 0.0625, 0.5 gives 0.5 and 1 gives 1.
	 */
	private static TimeInterpolator interpolator = new TimeInterpolator() {
		@Override
		public float getInterpolation(float input) {
			return (input *= 2) < 1 ? 1 / 2f * input * input * input :
					1 / 2f * ((input -= 2) * input * input * input * input + 2);
		}
	};


	/**
	 * Prepares the result text now but reveals it through delayed fades.
	 */
	private void calculateResult(final String output) {

		// Queens pay 40. Other tags are parsed as numbers, so tags has to hold only numeric
		// strings besides the two queens.
		final int result = output.equals("black_queen") || output.equals("red_queen") ? 40 : Integer.parseInt(output);

		// Black is used only for black_queen; every other result is red.
		tvResult.setTextColor(output.equalsIgnoreCase("black_queen") ? Color.BLACK : Color.RED);
		tvResult.setText(String.valueOf(result));

		// Fades out the center from 8000 to 10000 ms. The end listener then hides it, restores its
		// alpha for the next spin, and shows the result text that onPreSpin set to alpha 0.
		ObjectAnimator centerHandleAlpha = ObjectAnimator.ofFloat(center, View.ALPHA, 1f, 0f);
		centerHandleAlpha.setStartDelay(8000);
		centerHandleAlpha.setDuration(2000);
		centerHandleAlpha.setInterpolator(new LinearOutSlowInInterpolator());
		centerHandleAlpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (isDestroyed) return;
				center.setAlpha(1f);
				center.setVisibility(INVISIBLE);
				tvResult.setAlpha(1f);
			}
		});
		centerHandleAlpha.start();

		// Starts at 10000 ms: the listener computes the benefit at fade start and receives
		// onSpinEnd at 12000 ms, after the wheel stops at 11000.
		ObjectAnimator textResultAlpha = ObjectAnimator.ofFloat(tvResult, View.ALPHA, 1f, .7f);
		textResultAlpha.setStartDelay(10000);
		textResultAlpha.setDuration(2000);
		textResultAlpha.setInterpolator(new LinearOutSlowInInterpolator());
		textResultAlpha.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				benefit = listener.onCalculateResult(output, result);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (isDestroyed) return;
				// A non-negative benefit is reported as isWon.
				listener.onSpinEnd(benefit, benefit >= 0);
			}
		});
		textResultAlpha.start();
	}

	public void setSpinListener(IOnSpinListener l) {
		this.listener = l;
	}

	/**
	 * Only the wheel and pointer set is held in currentAnimation. The two fades keep running, so
	 * the isDestroyed checks in their end listeners stop the view updates and the onSpinEnd call.
	 */
	public void destroy() {
		isDestroyed = true;
		if (currentAnimation != null)
			currentAnimation.cancel();
	}
}
