package ru.valvonex.framework.utils;

import com.zendevia.asyncmvp.core.Presenter;

/**
 * класс хранения статусов удалённого исполнения для
 * состоятельных презентеров
 */

public class RemoteWorkStatus extends Presenter.LayerStatus {
    /**
     * volatile so a flag set on a worker thread is seen by the view side.
     */
    public volatile boolean isLogining;

    public RemoteWorkStatus() {
        isLogining = false;
    }

    public void send() {
        // Posts this status object itself, so later changes to it are visible to whoever handles
        // the message.
        Presenter.getInst().sendViewMessage(10000, this);
    }
}
