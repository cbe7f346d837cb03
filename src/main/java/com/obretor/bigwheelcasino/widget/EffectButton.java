package com.obretor.bigwheelcasino.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Button that lowers its background's alpha while pressed, to give a touch cue.
 */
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
        // isPressed() is read before super.onTouchEvent updates it, so the alpha follows the state
        // left by the previous touch event.
        bg.setAlpha(isPressed() ? 220 : 255);

        return super.onTouchEvent(event);
    }

}
