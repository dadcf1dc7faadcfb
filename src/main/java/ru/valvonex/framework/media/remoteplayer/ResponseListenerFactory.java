/*
 * Adapts ConnectSDK's callback-style responses for code that either takes values through two small
 * handler interfaces or blocks on a CountDownLatch until a device answers. Each of the six static
 * factories overrides makeListener to build the exact listener type one ConnectSDK capability
 * expects. Every listener built this way passes a success value to the ValueHandler or an error to
 * the ErrorHandler, then counts the latch down once. Any of the three arguments may be null, and
 * that step is then skipped, so a listener can serve purely as a completion signal or purely as a
 * callback.
 */
package ru.valvonex.framework.media.remoteplayer;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.concurrent.CountDownLatch;

/**
 * T is the value type delivered on success and L is the concrete listener interface. Binding L to
 * ResponseListener<T> lets each factory return the precise subtype a ConnectSDK method signature
 * demands, while all of them share the same forwarding behaviour.
 */
public abstract class ResponseListenerFactory<T, L extends ResponseListener<T>> {
    /**
     * Builds MediaPlayer.LaunchListener instances for media launch requests; the MediaLaunchObject
     * received on success goes to the value handler unchanged.
     */
    public static final ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener> MEDIA_LAUNCH_LISTENER_FACTORY = new ResponseListenerFactory<MediaPlayer.MediaLaunchObject, MediaPlayer.LaunchListener>() {
        @Override
        protected MediaPlayer.LaunchListener makeListener(final CountDownLatch event, final ValueHandler<MediaPlayer.MediaLaunchObject> valueHandler, final ErrorHandler errorHandler) {
            return new MediaPlayer.LaunchListener() {
                @Override
                public void onSuccess(final MediaPlayer.MediaLaunchObject object) {
                    // The handler runs before the countdown, so by the CountDownLatch memory
                    // guarantee a thread returning from await sees whatever the handler stored. If
                    // the handler throws, the countdown below is not reached.
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    // Success and error each count down exactly once, so a latch created with a
                    // count of 1 is released by a single response of either kind.
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    // On this path the value handler is not called, so a caller waiting on the
                    // latch must keep its own error state to tell failure from success.
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * Play state listener; the status object is passed through as received.
     */
    public static final ResponseListenerFactory<MediaControl.PlayStateStatus, MediaControl.PlayStateListener> PLAY_STATE_LISTENER_FACTORY = new ResponseListenerFactory<MediaControl.PlayStateStatus, MediaControl.PlayStateListener>() {
        @Override
        protected MediaControl.PlayStateListener makeListener(final CountDownLatch event, final ValueHandler<MediaControl.PlayStateStatus> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(final MediaControl.PlayStateStatus object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * This factory and the position factory below both deliver Long values. They differ only in
     * the listener interface they build, so neither can stand in where a ConnectSDK method expects
     * the other's type.
     */
    public static final ResponseListenerFactory<Long, MediaControl.DurationListener> DURATION_LISTENER_FACTORY = new ResponseListenerFactory<Long, MediaControl.DurationListener>() {
        @Override
        protected MediaControl.DurationListener makeListener(final CountDownLatch event, final ValueHandler<Long> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.DurationListener() {
                @Override
                public void onSuccess(final Long object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    public static final ResponseListenerFactory<Long, MediaControl.PositionListener> POSITION_LISTENER_FACTORY = new ResponseListenerFactory<Long, MediaControl.PositionListener>() {
        @Override
        protected MediaControl.PositionListener makeListener(final CountDownLatch event, final ValueHandler<Long> valueHandler, final ErrorHandler errorHandler) {
            return new MediaControl.PositionListener() {
                @Override
                public void onSuccess(final Long object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * Delivers the volume as the Float ConnectSDK reports, with no scaling or range check here.
     */
    public static final ResponseListenerFactory<Float, VolumeControl.VolumeListener> VOLUME_LISTENER_FACTORY = new ResponseListenerFactory<Float, VolumeControl.VolumeListener>() {
        @Override
        protected VolumeControl.VolumeListener makeListener(final CountDownLatch event, final ValueHandler<Float> valueHandler, final ErrorHandler errorHandler) {
            return new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(final Float object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * Fallback for commands whose listener is a plain ResponseListener<Object>; the success value
     * is passed on untyped, so the handler must cast it itself.
     */
    public static final ResponseListenerFactory<Object, ResponseListener<Object>> OBJECT_LISTENER_FACTORY = new ResponseListenerFactory<Object, ResponseListener<Object>>() {
        @Override
        protected ResponseListener<Object> makeListener(final CountDownLatch event, final ValueHandler<Object> valueHandler, final ErrorHandler errorHandler) {
            return new ResponseListener<Object>() {
                @Override
                public void onSuccess(final Object object) {
                    if (valueHandler != null) {
                        valueHandler.handleValue(object);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }

                @Override
                public void onError(final ServiceCommandError error) {
                    if (errorHandler != null) {
                        errorHandler.handleError(error);
                    }
                    if (event != null) {
                        event.countDown();
                    }
                }
            };
        }
    };

    /**
     * Implementations capture the latch and both handlers in the listener they return. All six
     * overrides create a new listener on each call, so each request gets its own latch and handler
     * pair.
     */
    protected abstract L makeListener(CountDownLatch event, ValueHandler<T> valueHandler, ErrorHandler errorHandler);

    /**
     * Called from onSuccess, before the latch is counted down.
     */
    public interface ValueHandler<T> {
        void handleValue(T value);
    }

    /**
     * Called from onError with the ConnectSDK error, also before the countdown.
     */
    public interface ErrorHandler {
        void handleError(ServiceCommandError error);
    }
}
