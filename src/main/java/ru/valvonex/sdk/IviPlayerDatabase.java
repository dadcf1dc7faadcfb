/*
 * Gives one shared advertising store that keeps nothing: each read returns zero, null or an empty
 * array, and each write is ignored, so callers never see any earlier ad history.
 */
package ru.valvonex.sdk;

import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.PreviousData;

/**
 * Пустая реализация хранилища рекламы для SDK
 */
class IviPlayerDatabase implements IAdvDatabase {

    private final static Object sInstanceLock = new Object();

    /**
     * Volatile, so a thread that reads it as non-null outside the lock also sees a fully built
     * object.
     */
    private static volatile IAdvDatabase sInstance = null;

    public static IAdvDatabase getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                // Checked again under the lock, so two threads racing on the first call still
                // create only one instance.
                if (sInstance == null) {
                    sInstance = new IviPlayerDatabase();
                }
            }
        }
        return sInstance;
    }

    @Override
    public long lastAdv() {
        // SDK ничего не хранит
        return 0;
    }

    @Override
    public long lastAdv(String adv_type) {
        return 0;
    }

    @Override
    public void addAdv(Adv adv, String watchid, String site) {

    }

    @Override
    public void updateAdvTime(Adv adv, long time) {

    }

    @Override
    public PreviousData getPrevious(String columnSite) {
        // Callers get null here, not an empty value, so they must check for it.
        return null;
    }

    @Override
    public String[] getIds(String watchid, String columnCampaignId) {
        return new String[0];
    }

}
