/*
 * Carries a native-side handle through an Intent extra, and sends a picked channel id to native
 * code.
 */
package com.belnevel.mediaapp;

import java.io.Serializable;

public class SearchCallback implements Serializable {

    private long mCppPointer;

    public SearchCallback(long cppPointer) {
        mCppPointer = cppPointer;
    }

    public long getCppPointer() {
        return mCppPointer;
    }

    public native void onClickItem(long channelId);
}
