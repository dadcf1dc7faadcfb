/*
 * Runs one login attempt as a Runnable. It flags RemoteWorkStatus as logging in and calls the
 * BaseRequester login request that matches the container's auth type. It then links the new
 * account to an already signed-in user, or to the VerimatrixUser when the container asks for a
 * merge. On success it may make the new user current, uploads the stored watch history and sends
 * view message 6206; failures end in view message 6207 via loginError. The status flag is cleared
 * and sent again in every case.
 */
package ru.valvonex.framework.model;

import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.LoginJoinType;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.utils.AuthorizationContainer;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.Merge;
import ru.valvonex.framework.utils.RemoteWorkStatus;

public class Loginer implements Runnable {
    private final int mAppVersion;
    private final AuthorizationContainer mContainer;
    private final RemoteWorkStatus mStatus;
    private final IDatabase mDatabase;

    public Loginer(int appVersion, AuthorizationContainer container, RemoteWorkStatus status, IDatabase db) {
        mAppVersion = appVersion;
        mContainer = container;
        mStatus = status;
        mDatabase = db;
    }

    @Override
    public void run() {
        L.billing("run()");
        mStatus.isLogining = true;
        mStatus.send();
        try {
            // Stays null for an auth type with no case below, and that is then reported as a login
            // error.
            User newIviUser = null;

            switch (mContainer.getAuthType()) {
                case PHONE_CODE:
                    newIviUser = BaseRequester.requestLoginPhone(mAppVersion, mContainer.getPhone(), mContainer.getCode());
                    break;
                case FACEBOOK:
                    newIviUser = BaseRequester.requestLoginFacebook(mAppVersion, mContainer.getAccessToken());
                    break;
                case VKONTAKTE:
                    newIviUser = BaseRequester.requestLoginVkontakte(mAppVersion, mContainer.getSid());
                    break;
                case TWITTER:
                    newIviUser = BaseRequester.requestLoginTwitter(mAppVersion, mContainer.getAccessToken(), mContainer.getSid());
                    break;
                case LOGIN_PASSWORD:
                    newIviUser = BaseRequester.requestLogin(mAppVersion, mContainer.getLogin(), mContainer.getPassword());
                    break;
            }

            if (newIviUser != null) {
                User iviUser = UserController.getInstance().getIviUser();
                boolean errorOnLogin = false;

                // An already signed-in user gets the new session merged into it; only a successful
                // merge records the join, and login continues whether or not the merge succeeded.
                if (iviUser != null) {
                    boolean merged = BaseRequester.mergeAccounts(mAppVersion, iviUser.session, newIviUser.session);
                    if (merged) {
                        setJoined(iviUser, mContainer.getAuthType());
                    }
                } else if (mContainer.isToMerge()) {
                    VerimatrixUser verimatrixUser = UserController.getInstance().getVerimatrixUser();
                    if (verimatrixUser != null) {
                        Merge merge = new Merge(newIviUser.session, verimatrixUser.session);
                        boolean merged = BaseRequester.mergeVerimatrix(mAppVersion, merge);
                        if (merged) {
                            PreferencesManager.getInst().put("MERGE_FB_ACCOUNT", false);
                            UserController.getInstance().setVerimatrixUser(null);
                            Presenter.getInst().sendViewMessage(6204);
                        } else {
                            // A failed merge stores the Merge in the container and sends it with
                            // message 6205, and errorOnLogin keeps the new user from being made
                            // current.
                            errorOnLogin = true;
                            mContainer.setMerge(merge);
                            Presenter.getInst().sendViewMessage(6205, mContainer);
                        }
                    }
                }

                if (!errorOnLogin) {
                    // When linking a profile, the current user is left unchanged, but the history
                    // upload and the authorized flag still happen.
                    if (!mContainer.isLinkprofile()) {
                        UserController.getInstance().setCurrentUser(newIviUser);
                    }
                    BaseRequester.sendWatchHistory(mAppVersion, mDatabase.getWatchHistories());
                    PreferencesManager.getInst().put("PREF_USER_WAS_AUTHORIZED", true);
                    Presenter.getInst().sendViewMessage(6206);
                }
            } else {
                loginError();
            }
        } catch (Exception e) {
            // Any exception, including one from the merge or history calls, is logged and reported
            // the same way as a null login result.
            L.e(e);
            loginError();
        } finally {
            mStatus.isLogining = false;
            mStatus.send();
        }
    }

    private void loginError() {
        Presenter.getInst().sendViewMessage(6207, mContainer.getAuthType());
    }

    private void setJoined(User user, AuthorizationContainer.AuthType authType) {
        // Only FACEBOOK, VKONTAKTE and TWITTER record a join; PHONE_CODE, LOGIN_PASSWORD and any
        // other type leave the user unchanged.
        switch (authType) {
            case FACEBOOK:
                user.addJoin(LoginJoinType.FACEBOOK);
                break;
            case VKONTAKTE:
                user.addJoin(LoginJoinType.VKONTAKTE);
                break;
            case TWITTER:
                user.addJoin(LoginJoinType.TWITTER);
                break;
        }
    }
}
