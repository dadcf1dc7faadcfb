/*
 * Application subclass for the SDK build: it registers this module's BuildConfig with the base
 * application when the class loads, and disables GrootHelper after the base onCreate has run.
 */
package ru.valvonex.sdk;

import ru.valvonex.framework.BaseIviApplication;
import ru.valvonex.framework.model.groot.GrootHelper;

public class IviSdkApplication extends BaseIviApplication {

    static {
        registerAdditionalPackage(BuildConfig.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GrootHelper.disable();
    }
}
