/*
 * Part of the Cast stand-in (see Cast): the media route provider through which cast devices appear
 * to the media router, as Google Play services publishes them. It finds no device by itself: each
 * one is added, and is reachable while it is published.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import java.util.LinkedHashMap;
import java.util.Map;

public class CastRouteProvider extends MediaRouteProvider {
    private final Map<String, CastDevice> mDevices = new LinkedHashMap<>();

    public CastRouteProvider(Context context) {
        super(context);
    }

    public void addDevice(CastDevice device) {
        mDevices.put(device.getDeviceId(), device);
        CastReceiver.setReachable(device, true);
        publish();
    }

    public void removeDevice(String deviceId) {
        CastDevice device = mDevices.remove(deviceId);
        if (device != null)
            CastReceiver.setReachable(device, false);
        publish();
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        // The empty controller keeps RouteController's no-op defaults, so volume requests on the
        // route change nothing on the receiver, while Play services' provider passes them to the
        // device.
        return mDevices.containsKey(routeId) ? new RouteController() { } : null;
    }

    private void publish() {
        IntentFilter remotePlayback = new IntentFilter();
        remotePlayback.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        MediaRouteProviderDescriptor.Builder routes = new MediaRouteProviderDescriptor.Builder();
        for (CastDevice device : mDevices.values()) {
            Bundle extras = new Bundle();
            device.putInBundle(extras);
            routes.addRoute(new MediaRouteDescriptor.Builder(device.getDeviceId(), device.getFriendlyName())
                    .setDescription(device.getModelName())
                    .addControlFilter(remotePlayback)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                    .setVolumeMax(20)
                    .setVolume(20)
                    .setExtras(extras)
                    .setEnabled(true)
                    .build());
        }
        setDescriptor(routes.build());
    }
}
