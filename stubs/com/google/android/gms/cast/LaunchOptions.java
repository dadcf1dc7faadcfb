/*
 * Part of the Cast stand-in (see Cast): how a receiver application is launched.
 */
package com.google.android.gms.cast;

public class LaunchOptions {
    final boolean relaunchIfRunning;

    private LaunchOptions(boolean relaunchIfRunning) {
        this.relaunchIfRunning = relaunchIfRunning;
    }

    public static final class Builder {
        private boolean mRelaunchIfRunning;

        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            mRelaunchIfRunning = relaunchIfRunning;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(mRelaunchIfRunning);
        }
    }
}
