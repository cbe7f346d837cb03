/*
 * ImageView that fits its image centred inside its bounds and fades to 70% opacity while pressed
 * and enabled.
 */
package com.obretor.bigwheelcasino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EffectImageView extends ImageView {

    public EffectImageView(Context context) {
        super(context);
        init();
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so FIT_CENTER replaces any scale type given in XML
     * attributes.
     */
    private void init(){
        setScaleType(ScaleType.FIT_CENTER);
    }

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
