/*
 * Serves as an animation's AnimationListener, records whether the animation is running, and
 * forwards start and end to an OnViewAnimationListener. Each forwarded call is tagged with the
 * type last set through setAnimationType. That type must be set before the animation starts, since
 * both callbacks read the field when they run.
 */
package ru.valvonex.framework.view;

import android.view.animation.Animation;

import ru.valvonex.framework.utils.SimpleAnimationListener;

public class ViewAnimator extends SimpleAnimationListener {

    public interface OnViewAnimationListener {

        void onAnimationStart(AnimationType animationType);
        void onAnimationEnd(AnimationType animationType);
    }

    public static enum AnimationType {
        HIDE, SHOW
    }

    private final OnViewAnimationListener mListener;
    private AnimationType mAnimationType;
    /**
     * Set at start and cleared at end; volatile so a read from another thread sees the latest
     * value.
     */
    private volatile boolean mIsAnimationInProgress = false;

    public ViewAnimator(final OnViewAnimationListener listener) {
        mListener = listener;
    }

    public void setAnimationType(final AnimationType animationType) {
        mAnimationType = animationType;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        mIsAnimationInProgress = true;
        if (mListener != null) {
            mListener.onAnimationStart(mAnimationType);
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        mIsAnimationInProgress = false;
        if (mListener != null) {
            mListener.onAnimationEnd(mAnimationType);
        }
    }

    public boolean isAnimationInProgress() {
        return mIsAnimationInProgress;
    }
}
