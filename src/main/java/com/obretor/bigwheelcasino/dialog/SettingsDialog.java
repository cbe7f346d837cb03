/*
 * Settings popup with two toggles, one for music and one for sound effects, each starting from the
 * state saved in UserPref. On tap, a toggle flips its own check mark, plays the click sound and
 * then asks SoundManager to flip the matching mute state.
 */
package com.obretor.bigwheelcasino.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.obretor.bigwheelcasino.R;
import com.obretor.bigwheelcasino.util.SoundManager;
import com.obretor.bigwheelcasino.util.UserPref;

public class SettingsDialog extends Dialog {

    public SettingsDialog(Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_settings);
        // Loads the click sound up front so the first toggle tap can play it.
        SoundManager.getInstance().load(getContext(), SoundManager.Sound.CLICK);
        CheckedTextView music = findViewById(R.id.ctv_music);
        CheckedTextView sound = findViewById(R.id.ctv_sound);

        music.setChecked(UserPref.getInstance().isMusicOn());
        sound.setChecked(UserPref.getInstance().isSoundOn());

        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView c = (CheckedTextView) v;
                // Only the view's check mark is flipped here; the mute change itself is left to
                // SoundManager.
                c.toggle();
                SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);
                SoundManager.getInstance().toggleMusicMute(getContext());
            }
        });
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView c = (CheckedTextView) v;
                c.toggle();
                // The click is played before the sound mute flag is flipped.
                SoundManager.getInstance().play(getContext(), SoundManager.Sound.CLICK);
                SoundManager.getInstance().toggleMute();
            }
        });

        findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
