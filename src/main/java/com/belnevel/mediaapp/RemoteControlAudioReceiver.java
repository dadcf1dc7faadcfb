/*
 * Stops playback through MainActivity when any broadcast reaches it; the audio service targets it
 * when its notification is deleted.
 */
package com.belnevel.mediaapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControlAudioReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.remoteMediaControllerStop();
    }
}
