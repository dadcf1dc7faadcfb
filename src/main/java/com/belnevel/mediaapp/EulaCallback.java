package com.belnevel.mediaapp;

import java.io.Serializable;

/**
 * Serializable holder for a native object pointer, so it can pass through an Intent extra, like
 * SearchCallback; agree and cancel go to native code.
 */
public class EulaCallback implements Serializable {

    /**
     * The native object's address as a plain number; it means something only inside the process
     * that made it.
     */
    private long mCppPointer;

    public EulaCallback(long cppPointer) {
        mCppPointer = cppPointer;
    }

    public long getCppPointer() {
        return mCppPointer;
    }

    public native void onEulaAgree();

    public native void onEulaCancel();
}
