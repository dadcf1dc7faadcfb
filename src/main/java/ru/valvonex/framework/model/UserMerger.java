/*
 * Runs BaseRequester.mergeVerimatrix with the container's merge data, marking the status as
 * logging in for the duration. On success it clears the MERGE_FB_ACCOUNT flag and the stored
 * Verimatrix user and sends view message 6315; when the merge returns false it sends 6205. An
 * exception is only logged, with no view message sent.
 */
package ru.valvonex.framework.model;

import com.zendevia.asyncmvp.core.PreferencesManager;
import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.RemoteWorkStatus;

public class UserMerger implements Runnable {
    private final int mAppVersion;
    private final LoginPasswordContainer mContainer;
    private final RemoteWorkStatus mStatus;

    public UserMerger(int appVersion, LoginPasswordContainer container, RemoteWorkStatus status) {
        mAppVersion = appVersion;
        mContainer = container;
        mStatus = status;
    }

    @Override
    public void run() {
        mStatus.isLogining = true;
        mStatus.send();
        boolean success = false;
        try {
            success = BaseRequester.mergeVerimatrix(mAppVersion, mContainer.getMerge());
            if (success) {
                PreferencesManager.getInst().put("MERGE_FB_ACCOUNT", false);
                // Also removes the saved Verimatrix JSON.
                UserController.getInstance().setVerimatrixUser(null);
                Presenter.getInst().sendViewMessage(6315, mContainer);
            } else {
                Presenter.getInst().sendViewMessage(6205, mContainer);
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            // Runs even after an exception, so the status is always set back to not logging in and
            // sent.
            mStatus.isLogining = false;
            mStatus.send();
        }
    }
}
