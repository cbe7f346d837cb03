/*
 * Widget Button that dims its background while a touch is in progress and restores full opacity
 * when the touch ends, then leaves the usual touch handling to Button.
 */
package com.obretor.bigwheelcasino.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class EffectButton extends Button {

    public EffectButton(Context context) {
        super(context);
    }

    public EffectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Drawable bg = getBackground();
        // Dimmed from the down event until the up or cancel event.
        bg.setAlpha(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ? 255 : 220);

        // Returning the superclass result keeps normal press, click and focus behaviour unchanged.
        return super.onTouchEvent(event);
    }

}
