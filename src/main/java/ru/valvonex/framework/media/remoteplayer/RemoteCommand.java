/*
 * Base for one remote device request. A subclass supplies the request in command and a factory
 * whose listener is wired to the subclass's own handleValue and handleError. async issues the
 * request and returns. asyncAwait blocks the calling thread until the listener counts down the
 * latch or the timeout passes. Timeouts are milliseconds: 10 seconds by default, 60 for seek and
 * launch.
 */
package ru.valvonex.framework.media.remoteplayer;

import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

abstract class RemoteCommand<T, L extends ResponseListener<T>> implements ResponseListenerFactory.ValueHandler<T>, ResponseListenerFactory.ErrorHandler {

    static final long COMMON_TIMEOUT = 10000;
    static final long SEEK_TIMEOUT = 60000;
    static final long LAUNCH_TIMEOUT = 60000;

    /**
     * The same object serves as both value and error handler for the listener the factory builds.
     */
    private void exec(CountDownLatch latch) {
        final ResponseListenerFactory<T, L> listenerFactory = getListenerFactory();
        Assert.assertNotNull(listenerFactory);
        command(listenerFactory.makeListener(latch, this, this));
    }

    void async() {
        // No latch is passed, so nothing waits for the response.
        exec(null);
    }

    void asyncAwait(long timeout) {
        final CountDownLatch latch = new CountDownLatch(1);
        exec(latch);
        try {
            // The await result is not checked, so a timeout returns exactly like a completed
            // response.
            latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

    }

    protected abstract void command(L listener);

    protected abstract ResponseListenerFactory<T, L> getListenerFactory();
}
