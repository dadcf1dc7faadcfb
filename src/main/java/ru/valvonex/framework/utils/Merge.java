/*
 * Holds the two session strings of a merge, fixed at construction, plus a retry counter that
 * callers read and bump through getRetryCount and incRetryCount.
 */
package ru.valvonex.framework.utils;

public class Merge {

    private final String mSession;
    private final String mVerimatrixSession;

    private volatile int mRetryCount = 0;

    public Merge(String session, String verimatrixSession) {
        mSession = session;
        mVerimatrixSession = verimatrixSession;
    }

    public String getVerimatrixSession() {
        return mVerimatrixSession;
    }

    public String getSession() {
        return mSession;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void incRetryCount() {
        mRetryCount++;
    }
}
