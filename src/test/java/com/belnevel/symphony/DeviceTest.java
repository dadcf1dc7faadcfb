/*
 * Checks under Robolectric that Device reports the platform's own values and keeps one generated
 * id across calls. It also checks that Device's volume calls map a 0 to 1 level onto the music
 * stream's integer steps without drift.
 */
package com.belnevel.symphony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void describesTheDeviceAndKeepsItsId() {
        Context context = RuntimeEnvironment.getApplication();
        // The first call stores the id in the PREF_UNIQUE_ID preferences file under the key of the
        // same name. The second call must return that stored value instead of a new one.
        String id = Device.getId(context);
        assertNotNull(id);
        assertEquals(id, context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE).getString("PREF_UNIQUE_ID", null));
        assertEquals(id, Device.getId(context));
        assertEquals("tv.sybedor.almagroup", Device.getApplicationId(context));
        assertEquals(Build.VERSION.SDK_INT, Device.getSdkVersion());
        assertEquals(Build.VERSION.RELEASE, Device.getOsVersion());
        assertEquals(Locale.getDefault().getLanguage(), Device.getCurrentLanguageCode());
        // The check accepts extra text before Build.MODEL, and case is ignored.
        assertTrue(Device.getDeviceModel().toLowerCase().endsWith(Build.MODEL.toLowerCase()));
        assertTrue(Device.getDisplayMetrics(context).widthPixels > 0);
        for (NetworkInterfaceDesc desc : Device.getPhysicalNetworkInterfaces())
            assertTrue(desc.getInterfaceName() != null && desc.getMacAddress().length > 0);
    }

    @Test
    public void volumeIsSetInStepsOfTheMusicStreamAndReadBackWithoutDrift() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // One step is one unit of the stream's maximum, so a maximum of 15 gives a step of 1/15.
        assertEquals(1.0f / max, Device.getVolumeStep(context), 1e-6);
        // This read comes before any set, and its result is not checked.
        Device.getVolume(context);

        Device.setVolume(context, 0.5f, false);
        // The stream index is 0.5 * max plus a small epsilon, truncated, so a maximum of 15 gives
        // (int) 7.501 = 7.
        assertEquals((int) (0.5f * max + 0.001f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The tolerance is zero, so the round trip must return 0.5 exactly even when 0.5 * max is
        // not a whole step.
        assertEquals(0.5f, Device.getVolume(context), 0f);

        // A change made straight on the AudioManager must still show up, and the full index reads
        // back as 1.0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        assertEquals(1.0f, Device.getVolume(context), 1e-6);
    }
}
