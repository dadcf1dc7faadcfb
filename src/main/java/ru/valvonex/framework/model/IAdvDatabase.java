/*
 * Storage contract for ads keyed by block type: adding one, listing ids, updating its time,
 * reading previous data and the last ad time; Factory builds instances.
 */
package ru.valvonex.framework.model;

import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.PreviousData;

public interface IAdvDatabase {

    void addAdv(Adv videoFull, String serverId, String blockType);

    String[] getIds(String blockType, String app);

    void updateAdvTime(Adv adv, long time);

    PreviousData getPrevious(String blockType);

    long lastAdv();

    long lastAdv(String type);

    public interface Factory {
        IAdvDatabase create();
    }
}
