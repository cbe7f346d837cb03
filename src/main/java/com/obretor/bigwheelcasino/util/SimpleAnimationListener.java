package com.obretor.bigwheelcasino.util;

import android.view.animation.Animation;

/**
 * AnimationListener with empty methods, so subclasses override only what they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
