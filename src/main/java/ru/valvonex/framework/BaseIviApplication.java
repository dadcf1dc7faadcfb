/*
 * Collects package names into a static set and hands them to AsyncApplication through
 * getAdditionalPackageNames. Null classes or packages are skipped, and the set drops duplicates.
 */
package ru.valvonex.framework;

import com.zendevia.asyncmvp.core.AsyncApplication;

import java.util.Collection;
import java.util.HashSet;

public abstract class BaseIviApplication extends AsyncApplication {
    private static final Collection<String> ADDITIONAL_PACKAGES = new HashSet<>();

    protected static void registerAdditionalPackage(Class<?> cls) {
        if (cls != null) {
            registerAdditionalPackage(cls.getPackage());
        }
    }

    protected static void registerAdditionalPackage(Package pack) {
        if (pack != null) {
            ADDITIONAL_PACKAGES.add(pack.getName());
        }
    }

    static {
        registerAdditionalPackage(BuildConfig.class);
    }

    @Override
    protected String[] getAdditionalPackageNames() {
        return ADDITIONAL_PACKAGES.toArray(new String[ADDITIONAL_PACKAGES.size()]);
    }
}
