/*
 * Registration flavour of LoginPasswordContainer that adds a subscribe flag and is built through a
 * static factory.
 */
package ru.valvonex.framework.utils;

public class RegistrationContainer extends LoginPasswordContainer {
    private boolean mSubscribe = false;

    @Override
    public Type getType() {
        return Type.REG;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    /**
     * Sets login, password and the merge and subscribe flags; phone, code and the Merge stay null.
     */
    public static LoginPasswordContainer createRegistrationContainer(final String login, final String password, final boolean isToMerge, final boolean subscribe) {
        final RegistrationContainer users = new RegistrationContainer();
        users.mLogin = login;
        users.mPassword = password;
        users.mIsToMerge = isToMerge;
        users.mSubscribe = subscribe;
        return users;
    }

}
