/*
 * When a current user exists, passes the app version given at construction and the device's
 * Android ID, read through the presenter's application context, to BaseRequester.saveUserInfo.
 * With no user it only logs. The request runs on whatever thread executes this runnable. On
 * failure it logs the exception and asks the presenter to show a view message.
 */
package ru.valvonex.framework.model;

import android.content.ContentResolver;
import android.provider.Settings;

import com.zendevia.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.L;

public class SenderUserInfo implements Runnable {
    private final int mAppVersion;

    public SenderUserInfo(final int appVersion) {
        this.mAppVersion = appVersion;
    }

    @Override
    public void run() {
        final User user = UserController.getInstance().getCurrentUser();
        if (user == null) {
            L.dTag("Auth", "Start saveUserInfo; user is null");
        } else {
            L.dTag("Auth", "Start saveUserInfo; user session: " + user.session);

            final Presenter presenter = Presenter.getInst();

            final ContentResolver contentResolver = presenter.getApplicationContext().getContentResolver();
            final String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

            try {
                BaseRequester.saveUserInfo(mAppVersion, androidId);
            } catch (final Exception e) {
                L.e(e);
                // 1092 - сообщение об ошибке сохранения данных пользователя
                presenter.sendViewMessage(1092);
            }
        }
    }
}
