/*
 * Fades a splash view in and, after a set delay, out again, reporting both ends to an optional
 * listener held weakly. showSplash posts the fade-in and schedules the fade-out mShowingTime
 * milliseconds later; hideSplash replaces any pending fade-out with an immediate one. The fades
 * run through a ViewAnimator, whose callbacks set the view VISIBLE when the fade-in starts and
 * GONE when the fade-out ends. Only one fade runs at a time: a request made while another is
 * running is dropped, not queued.
 */
package ru.valvonex.framework.view;

import android.view.View;
import android.view.animation.AlphaAnimation;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

public class SplashController implements ViewAnimator.OnViewAnimationListener {

    public interface OnSplashListener {

        void onSplashShowed();
        void onSplashHid();
    }

    private static final long DURATION_SHOW = 500;
    private static final long DURATION_HIDE = 1000;

    /**
     * Skips the fade-in if the view is already visible, so repeated showSplash calls do not
     * restart it.
     */
    private final Runnable mSplashShowDoer = new Runnable() {

        @Override
        public void run() {
            if (mSplashView.getVisibility() != View.VISIBLE) {
                startAnimation(ViewAnimator.AnimationType.SHOW, DURATION_SHOW);
            }
        }
    };

    private final Runnable mSplashHideDoer = new Runnable() {

        @Override
        public void run() {
            if (mSplashView.getVisibility() == View.VISIBLE) {
                startAnimation(ViewAnimator.AnimationType.HIDE, DURATION_HIDE);
            }
        }
    };

    private final long mShowingTime;

    private final View mSplashView;
    private final ViewAnimator mAnimator = new ViewAnimator(this);
    /**
     * A weak reference, so the caller must keep the listener reachable or the callbacks silently
     * stop. It is null when no listener was given.
     */
    private final Reference<OnSplashListener> mListenerRef;

    public SplashController(final View splashView, final long showingTime,
                            final OnSplashListener listener) {
        Assert.assertNotNull("splashView == null : 4028818A5341806E015341806E120000", splashView);
        mShowingTime = showingTime;
        mSplashView = splashView;
        mListenerRef = (listener != null) ? new WeakReference<OnSplashListener>(listener) : null;
    }

    public void showSplash() {
        mSplashView.post(mSplashShowDoer);
        hideSplash(mShowingTime);
    }

    public void hideSplash() {
        hideSplash(0);
    }

    private void hideSplash(final long delay) {
        // Removing first keeps at most one fade-out pending, so a later call moves the deadline
        // instead of adding another.
        mSplashView.removeCallbacks(mSplashHideDoer);
        mSplashView.postDelayed(mSplashHideDoer, delay);
    }

    @Override
    public void onAnimationStart(final ViewAnimator.AnimationType animationType) {
        if (animationType == ViewAnimator.AnimationType.SHOW) {
            // Visibility is set when the fade-in starts so the animation can be seen and the hide
            // runnable's VISIBLE check passes.
            mSplashView.setVisibility(View.VISIBLE);
            final OnSplashListener splashListener = (mListenerRef != null) ? mListenerRef.get() : null;
            if (splashListener != null) {
                splashListener.onSplashShowed();
            }
        }
    }

    @Override
    public void onAnimationEnd(final ViewAnimator.AnimationType animationType) {
        if (animationType == ViewAnimator.AnimationType.HIDE) {
            mSplashView.setVisibility(View.GONE);
            final OnSplashListener splashListener = (mListenerRef != null) ? mListenerRef.get() : null;
            if (splashListener != null) {
                splashListener.onSplashHid();
            }
        }
    }

    private void startAnimation(final ViewAnimator.AnimationType animationType, final long duration) {
        if (!mAnimator.isAnimationInProgress()) {
            mAnimator.setAnimationType(animationType);
            final AlphaAnimation animation;
            switch (animationType) {
                case HIDE:
                    animation = new AlphaAnimation(1.0f, 0.0f);
                    break;

                // Any type other than HIDE fades in.
                default:
                case SHOW:
                    animation = new AlphaAnimation(0.0f, 1.0f);
                    break;
            }
            animation.setDuration(duration);
            animation.setAnimationListener(mAnimator);
            mSplashView.startAnimation(animation);
        }
    }
}
