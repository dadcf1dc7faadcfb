/*
 * Stand-in for the Cast SDK's v2 API (play-services-cast), which no registry here serves; a cast
 * device is not rebuilt either. Cast.API plugs into the real GoogleApiClient: its client connects
 * to a CastReceiver, the stand-in's model of one device's receiver (which application runs, in
 * which session, and its media). Only the members ChromecastRouter calls are here.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class Cast {
    static final Api.ClientKey<DeviceClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<CastOptions> API = new Api<>("Cast.API", new Api.AbstractClientBuilder<DeviceClient, CastOptions>() {
        @Override
        public DeviceClient buildClient(Context context, Looper looper, ClientSettings settings, CastOptions options,
                                        GoogleApiClient.ConnectionCallbacks connected, GoogleApiClient.OnConnectionFailedListener failed) {
            return new DeviceClient(options, looper, connected, failed);
        }
    }, CLIENT_KEY);

    public static final CastApi CastApi = new CastApi() {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options) {
            DeviceClient device = client.getClient(CLIENT_KEY);
            // The receiver answers at once, so the result is decided before this returns; the
            // library's launch waits for the device's reply.
            String sessionId = device.receiver().launch(applicationId, options.relaunchIfRunning, device);
            return new Pending<>(new Connection(sessionId != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR, sessionId), client.getLooper());
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId) {
            DeviceClient device = client.getClient(CLIENT_KEY);
            boolean joined = device.receiver().join(applicationId, sessionId, device);
            return new Pending<>(new Connection(joined ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR, joined ? sessionId : null), client.getLooper());
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            DeviceClient device = client.getClient(CLIENT_KEY);
            boolean stopped = device.receiver().stop(sessionId, device);
            return new Pending<>(stopped ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR, client.getLooper());
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
            DeviceClient device = client.getClient(CLIENT_KEY);
            if (!device.isConnected())
                throw new IOException("not connected to " + device.mOptions.mDevice.getFriendlyName());
            // Callbacks are kept per receiver and namespace, so a second client on the same device
            // replaces the first one's, where the library keeps them per client.
            device.receiver().listen(namespace, callbacks);
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) throws IOException {
            DeviceClient device = client.getClient(CLIENT_KEY);
            if (!device.isConnected())
                throw new IOException("not connected to " + device.mOptions.mDevice.getFriendlyName());
            device.receiver().volume = volume;
            // Only this client's listener hears the change, and it hears it at once on the calling
            // thread; the library reports it when the device's status comes back.
            device.mOptions.mListener.onVolumeChanged();
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            return client.getClient(CLIENT_KEY).receiver().volume;
        }
    };

    private Cast() {
    }

    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, LaunchOptions options);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId, String sessionId);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException;

        void setVolume(GoogleApiClient client, double volume) throws IOException;

        double getVolume(GoogleApiClient client);
    }

    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice mDevice;
        final Listener mListener;

        private CastOptions(CastDevice device, Listener listener) {
            mDevice = device;
            mListener = listener;
        }

        public static final class Builder {
            private final CastDevice mDevice;
            private final Listener mListener;

            public Builder(CastDevice device, Listener listener) {
                mDevice = device;
                mListener = listener;
            }

            public CastOptions build() {
                return new CastOptions(mDevice, mListener);
            }
        }
    }

    private static final class Connection implements ApplicationConnectionResult {
        private final Status mStatus;
        private final String mSessionId;

        Connection(Status status, String sessionId) {
            mStatus = status;
            mSessionId = sessionId;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public String getSessionId() {
            return mSessionId;
        }
    }

    /** The connection of one GoogleApiClient to one device's receiver. */
    static final class DeviceClient implements Api.Client {
        final CastOptions mOptions;
        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mConnected;
        private final GoogleApiClient.OnConnectionFailedListener mFailed;
        private boolean mConnecting;
        private boolean mIsConnected;

        DeviceClient(CastOptions options, Looper looper, GoogleApiClient.ConnectionCallbacks connected, GoogleApiClient.OnConnectionFailedListener failed) {
            mOptions = options;
            mHandler = new Handler(looper);
            mConnected = connected;
            mFailed = failed;
        }

        CastReceiver receiver() {
            return CastReceiver.of(mOptions.mDevice);
        }

        void applicationDisconnected() {
            // This always passes 0, whatever ended the session, where the library passes the
            // status code of the cause.
            mHandler.post(() -> mOptions.mListener.onApplicationDisconnected(0));
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnecting = true;
            mHandler.post(() -> {
                mConnecting = false;
                if (!CastReceiver.isReachable(mOptions.mDevice)) {
                    ConnectionResult unreachable = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
                    callbacks.onReportServiceBinding(unreachable);
                    mFailed.onConnectionFailed(unreachable);
                    return;
                }
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                mIsConnected = true;
                mConnected.onConnected(new Bundle());
            });
        }

        @Override
        public void disconnect() {
            // This only clears the flag: the receiver keeps this client as a sender and keeps its
            // callbacks, so messages can still reach it, unlike the library, whose disconnect ends
            // delivery.
            mIsConnected = false;
        }

        @Override
        public void disconnect(String reason) {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            return mIsConnected;
        }

        @Override
        public boolean isConnecting() {
            return mConnecting;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public android.content.Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }

    /** A result that is there already; its callback runs on the client's looper, as the SDK's do. */
    static final class Pending<R extends Result> extends PendingResult<R> {
        private final R mResult;
        private final Handler mHandler;
        private boolean mCanceled;

        Pending(R result, Looper looper) {
            mResult = result;
            mHandler = new Handler(looper);
        }

        @Override
        public R await() {
            // This returns at once on any thread, while the library's await throws
            // IllegalStateException when called on the main thread.
            return mResult;
        }

        @Override
        public R await(long time, java.util.concurrent.TimeUnit unit) {
            return mResult;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public void setResultCallback(com.google.android.gms.common.api.ResultCallback<? super R> callback) {
            // Each call posts the result again; the library allows one callback and throws
            // IllegalStateException on a second.
            mHandler.post(() -> {
                if (!mCanceled)
                    callback.onResult(mResult);
            });
        }

        @Override
        public void setResultCallback(com.google.android.gms.common.api.ResultCallback<? super R> callback, long time, java.util.concurrent.TimeUnit unit) {
            // The timeout is ignored: the result is already there, so it never runs out.
            setResultCallback(callback);
        }
    }
}
