/*
 * Shows the player's chip balance, level and level progress, shows how many of each accessory they
 * own, and sells one accessory at a time for chips. onCreate tags each tile with its index into
 * parallel arrays, then calls load(), which fills the stats and asks ApiCall for the owned counts.
 * Tapping a tile opens a dialog that either sends the player to BuyChipsActivity or calls
 * buyAccessory. A successful purchase reloads the screen and plays a confetti overlay, which is
 * hidden by a tap, by a delayed animation or by onDestroy. A coin listener registered under this
 * class as the key keeps the chip label current until onDestroy removes it.
 */
package com.obretor.bigwheelcasino;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obretor.bigwheelcasino.api.ApiCall;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;
import com.obretor.bigwheelcasino.util.ViewUtils;

import java.util.HashMap;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class AccessoriesActivity extends Activity implements View.OnClickListener {

	/**
	 * Entries line up by index with linIds, chips_value, the accessories string array and
	 * ViewUtils.ACCESSORIES_KEYS. The loops run chips_value.length times, so each of these needs
	 * at least that many entries.
	 */
	static int tvIds[] = new int[]{R.id.tv_sneakers, R.id.tv_diamondstud, R.id.tv_scotch, R.id.tv_platinum_bar, R.id.tv_bugati,
			R.id.tv_boeing, R.id.tv_penthouse, R.id.tv_missile, R.id.tv_spaceship};
	static int linIds[] = new int[]{R.id.lin_sneakers, R.id.lin_diamondstud, R.id.lin_scotch, R.id.lin_platinum_bar, R.id.lin_bugati,
			R.id.lin_boeing, R.id.lin_penthouse, R.id.lin_missile, R.id.lin_spaceship};

	/**
	 * Prices are in thousands of chips, because showAlert and callBuy multiply by 1000L: index 3
	 * costs 5000 * 1000 = 5,000,000 chips. The long multiply keeps 2000000 * 1000 from overflowing
	 * int.
	 */
	static final int chips_value[] = new int[]{100, 250, 500, 5000, 25000, 100000
			, 250000, 500000, 2000000};
	private String accessories_names[];
	private ParticleSystem system;
	private KonfettiView viewKonfetti;
	private View overlay;
	private ViewPropertyAnimator animator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories);
		viewKonfetti = findViewById(R.id.viewKonfetti);
		overlay = findViewById(R.id.show_purchased);
		overlay.setVisibility(View.INVISIBLE);
		// The listener is keyed by getClass(), and onDestroy removes it with the same key.
		UserPref.getInstance().addListener(getClass(), new UserPref.IOnPrefChangeListener() {
			@Override
			public void onCoinUpdated(long coin) {
				((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
			}
		});
		accessories_names = getResources().getStringArray(R.array.accessories);
		for (int i = 0; i < chips_value.length; i++) {
			// onClick reads this index back to choose the accessory.
			findViewById(linIds[i]).setTag(i);
			findViewById(linIds[i]).setOnClickListener(this);
			((TextView) findViewById(tvIds[i])).setText("0 " + accessories_names[i] + getString(R.string.plural_s));
		}
		load();
	}


	@Override
	protected void onDestroy() {
		// Stops a confetti stream that is still emitting before the view goes away.
		if (system != null && !system.doneEmitting())
			viewKonfetti.stop(system);
		// Unregisters the coin listener added in onCreate.
		UserPref.getInstance().removeListener(getClass());
		super.onDestroy();
	}

	private void load() {
		((TextView) findViewById(R.id.tv_player_chips)).setText(ViewUtils.formatChips(UserPref.getInstance().getChipsPref()));
		((TextView) findViewById(R.id.tv_player_level)).setText(String.valueOf(UserPref.getInstance().gettLevel()));
		// Only the remainder within the current level is shown. A total of 1234 gives 34,
		// displayed as "34%" and set as the bar progress.
		int percent = (int) (UserPref.getInstance().getTotalVVIP() % 100);
		((TextView) findViewById(R.id.tv_player_progress)).setText(String.valueOf(percent) + "%");
		((ProgressBar) findViewById(R.id.pb_player_level)).setProgress(percent);
		ApiCall.getInstance().loadAccessories(this, new ApiCall.IWebCallback<HashMap<String, Integer>>() {
			@Override
			public void onSuccess(HashMap<String, Integer> stringIntegerHashMap) {
				for (int i = 0; i < chips_value.length; i++) {
					// The map needs an entry for every key used here, because a missing key
					// returns null, which cannot be unboxed to int.
					int accessories = stringIntegerHashMap.get(ViewUtils.ACCESSORIES_KEYS[i]);
					((TextView) findViewById(tvIds[i])).setText(accessories + " " + accessories_names[i] + getString(R.string.plural_s));
				}
			}

			// On error the earlier counts stay on screen, which are the "0" placeholders on first
			// load.
			@Override
			public void onError(String error) {

			}
		});
	}

	public void onShareClick(View view) {
		ViewUtils.takeNShareScreenShot(this, getString(R.string.text_share_screen_accessory, UserPref.getInstance().getReferralCode(), getPackageName()));
	}

	@Override
	public void onClick(View v) {
		// Only tiles tagged in onCreate carry an index, so clicks on views without a tag are
		// ignored.
		if (v.getTag() == null) return;
		int i = (int) v.getTag();
		if (i >= 0)
			showAlert(i);
	}

	private void showAlert(final int index) {
		final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
		dialog.setContentView(R.layout.dialog_buy_accessories);
		final View loading = dialog.findViewById(R.id.frame_logging_loader);
		loading.setVisibility(View.INVISIBLE);
		((TextView) dialog.findViewById(R.id.tv_item_name)).setText(getString(R.string.buy_one_accessory, accessories_names[index]));
		final long chipsRequired = 1000L * chips_value[index];
		final long chipsPlayer = UserPref.getInstance().getChipsPref();
		// Back press closes the dialog only when the player cannot afford the item. In the buy
		// case the close button is the only way out.
		dialog.setCancelable(chipsPlayer < chipsRequired);
		final Button btnBuy = dialog.findViewById(R.id.btn_buy_acs);
		String sMessage = "";
		if (chipsPlayer < chipsRequired) {
			btnBuy.setText(R.string.btn_get_chips);
			sMessage = getString(R.string.insufficient_chips_accessory, accessories_names[index]);
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startActivityForResult(new Intent(AccessoriesActivity.this, BuyChipsActivity.class), 11);
				}
			});
		} else {
			btnBuy.setText(R.string.btn_buy);
			sMessage = getString(R.string.buy_chips_accessory, accessories_names[index], ViewUtils.getChipsFormatted(chipsRequired));
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays open while the purchase runs, and callBuy dismisses it on
					// success.
					callBuy(index, loading, dialog);
				}
			});
		}
		((TextView) dialog.findViewById(R.id.tv_item_description)).setText(sMessage);
		dialog.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	private void callBuy(final int index, final View loading, final Dialog dialog) {
		// The loader is shown while the request runs and is hidden in both callbacks.
		loading.setVisibility(View.VISIBLE);
		String key = ViewUtils.ACCESSORIES_KEYS[index];
		ApiCall.getInstance().buyAccessory(this, key, new ApiCall.IWebCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				loading.setVisibility(View.GONE);
				// Reloads the balance and owned counts so they show the purchase.
				load();
				dialog.dismiss();
				// Computes the same price as showAlert for the congratulations text.
				String chip = ViewUtils.getChipsFormatted(1000L * chips_value[index]);
				showCongrats(accessories_names[index], chip);
			}

			@Override
			public void onError(String error) {
				loading.setVisibility(View.GONE);
			}
		});
	}

	private void celebrateView() {
		viewKonfetti.setVisibility(View.VISIBLE);
		viewKonfetti.setBackgroundColor(0x80000000);
		// The particle system and the overlay tap listener are created once and reused. The
		// emitter width is read from the view on this first call.
		if (system == null) {
			system = viewKonfetti.build()
					.addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
					.setDirection(0.0, 359.0)
					.setSpeed(3.0f, 5f)
					.setFadeOutEnabled(true)
					.setTimeToLive(2000L)
					.addShapes(Shape.CIRCLE)
					.addSizes(new Size(12, 5f))
					.setPosition(-50f, viewKonfetti.getWidth() + 50f, -50f, 50f);
			overlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
		}
		// Streams 100 particles per second for 1000 ms on every call, including calls that reuse
		// the system.
		system.streamFor(100, 1000L);
	}

	private void showCongrats(String what_to_buy, String price) {
		overlay.setVisibility(View.VISIBLE);
		overlay.setAlpha(1.0f);
		SoundManager.getInstance().play(this, SoundManager.Sound.WON);
		celebrateView();
		// The alpha is already 1, so the animation only works as a timer. After a 3000 ms delay
		// and a 1000 ms run, onAnimationEnd calls hide, about 4 s after the purchase unless the
		// player taps first.
		animator = overlay.animate().alpha(1f).setStartDelay(3000L).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				hide();
			}
		});
		animator.start();
	}

	private void hide() {
		if (system != null && !system.doneEmitting())
			viewKonfetti.stop(system);
		viewKonfetti.setBackgroundColor(0);
		overlay.setVisibility(View.INVISIBLE);
		// Cancels a pending timer animation when the overlay is dismissed by a tap.
		if (animator != null) animator.cancel();
	}


}
