/*
 * ImageButton that shows itself at 70% opacity while pressed and enabled, and fully opaque
 * otherwise.
 */
package com.obretor.bigwheelcasino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class EffectImageButton extends ImageButton {

    public EffectImageButton(Context context) {
        super(context);
    }

    public EffectImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs whenever the view's drawable state changes, such as pressed or enabled, so the alpha
     * follows each press and release.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() && isEnabled()) {
            setAlpha(0.7f);
        } else {
            setAlpha(1.0f);
        }
    }

}
