package ru.valvonex.framework.utils;

import android.view.animation.Animation;

/**
 * An AnimationListener that does nothing, for listeners that need only some of its calls.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {
    /**
     * Every method is empty, so an override needn't call super.
     */
    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
