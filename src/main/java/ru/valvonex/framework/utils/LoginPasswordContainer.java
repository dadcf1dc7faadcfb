/*
 * Abstract holder for the credentials and merge settings of one login or registration attempt.
 * Subclasses fill the protected fields directly and name their kind through getType, while the
 * Merge is set only through setMerge.
 */
package ru.valvonex.framework.utils;

public abstract class LoginPasswordContainer {
    protected String mLogin = null;
    protected String mPassword = null;
    protected String mPhone = null;
    protected String mCode = null;
    protected boolean mIsToMerge;
    /**
     * No setter exists here, so only subclasses can set it; otherwise it stays false.
     */
    protected boolean mIsLinkprofile;
    private Merge mMerge;

    public String getLogin() {
        return mLogin;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCode() {
        return mCode;
    }

    public void setIsToMerge(boolean isToMerge) {
        mIsToMerge = isToMerge;
    }

    public boolean isToMerge() {
        return mIsToMerge;
    }

    public boolean isLinkprofile() {
        return mIsLinkprofile;
    }

    public Merge getMerge() {
        return mMerge;
    }

    public void setMerge(Merge merge) {
        mMerge = merge;
    }

    public abstract Type getType();

    public enum Type {
        AUTH, REG
    }
}
