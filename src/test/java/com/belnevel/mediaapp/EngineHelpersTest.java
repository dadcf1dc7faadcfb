/*
 * Robolectric tests of MainActivity's helpers: dialogs, localization of view texts through the
 * engine, volume steps, the GL view's surface format, phone calls, display metrics and opening or
 * installing a companion app. Each test starts from a freshly set-up activity and calls a helper
 * directly. It then checks either the Android state that Robolectric records (dialogs, started
 * intents, audio volume, surface format, files) or the engine calls that EngineLog captured.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import tv.sybedor.almagroup.R;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private AlertDialog latestDialog() {
        // Dialogs may be shown through posted work, so the main looper is drained before the
        // latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void initializationErrorAndExitDialogs() {
        activity.showInitilizationError();
        AlertDialog error = latestDialog();
        assertEquals(activity.getString(R.string.INITIALIZATION_ERROR_TITLE), shadowOf(error).getTitle().toString());
        assertEquals(activity.getString(R.string.INITIALIZATION_ERROR_MESSAGE), shadowOf(error).getMessage().toString());
        assertEquals(activity.getString(R.string.INITIALIZATION_ERROR_BUTTON), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The initialization error dialog can't be dismissed with back or by touching outside it.
        assertFalse(shadowOf(error).isCancelable());

        activity.showExitDialog();
        AlertDialog exit = latestDialog();
        // On the exit dialog the positive button is the "No" one, and clicking it must leave the
        // activity running.
        assertEquals(activity.getString(R.string.EXIT_DIALOG_NO_BUTTON), exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.showExitDialog();
        exit = latestDialog();
        // The negative button is the "Yes" one, and clicking it finishes the activity.
        assertEquals(activity.getString(R.string.EXIT_DIALOG_YES_BUTTON), exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineStringsAreLocalizedAtAnyDepth() {
        LinearLayout root = new LinearLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        TextView title = new TextView(activity);
        Button ok = new Button(activity);
        TextView plain = new TextView(activity);
        // Only texts starting with "$engine_string/" or "->engine_string/" are expected to change,
        // at any depth of the view tree; the third text has the key without a prefix and stays as
        // it is.
        title.setText("$engine_string/TITLE");
        ok.setText("->engine_string/OK");
        plain.setText("engine_string/NOT");
        inner.addView(ok);
        root.addView(title);
        root.addView(inner);
        root.addView(plain);
        EngineLog.mark();

        activity.localizeAllStrings(root);

        assertEquals("TITLE", title.getText().toString());
        assertEquals("OK", ok.getText().toString());
        assertEquals("engine_string/NOT", plain.getText().toString());
        // One engine lookup is expected per prefixed text, in tree order and with the prefix
        // removed; in this test the returned texts equal the keys.
        assertEquals(Arrays.asList("MainActivity.NativeGetLocalizedString(\"TITLE\")", "MainActivity.NativeGetLocalizedString(\"OK\")"),
                EngineLog.sinceMark());
    }

    @Test
    public void volumeStepsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one step up gives 6 and two steps down give 4, so each call moves the
        // music stream by exactly one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.increaseVolume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.decreaseVolume();
        activity.decreaseVolume();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void videoOutputTypeSetsTheGlSurfaceFormatAndAnUnknownTypeChangesNothing() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.getGLView()).getFakeSurfaceHolder();
        // "view" requests a transparent surface, and the unknown "cinema" must leave that request
        // in place rather than reset it.
        activity.setVideoOutputType("view");
        assertEquals(PixelFormat.TRANSPARENT, holder.getRequestedFormat());
        activity.setVideoOutputType("cinema");
        assertEquals(PixelFormat.TRANSPARENT, holder.getRequestedFormat());
        activity.setVideoOutputType("texture");
        // SurfaceView's holder takes OPAQUE as RGB_565.
        assertEquals(PixelFormat.RGB_565, holder.getRequestedFormat());
    }

    @Test
    public void phoneCallsOpenTheDialerButAnEmptyNumberDoesNot() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // Call ability follows the telephony phone type: GSM allows calls and no phone type
        // doesn't.
        assertTrue(activity.getPhoneCallAbility());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertFalse(activity.getPhoneCallAbility());

        // An empty number starts nothing, while a real number opens the dialer (ACTION_DIAL, not a
        // direct call) with a tel: URI.
        activity.makePhoneCall("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.makePhoneCall("+78001234567");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+78001234567"), dial.getData());
    }

    @Test
    public void deviceMetricsDescribeTheDisplay() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The metrics string is also the failure message, so a mismatch shows the whole text; only
        // the start with width, height and the xdpi label is fixed.
        assertTrue(activity.getDeviceMetrics(), activity.getDeviceMetrics().startsWith("w = " + width + ", h = " + height + ", xdpi = "));
        // Real metrics are checked only for their opening format.
        assertTrue(activity.getDeviceRealMetrics().startsWith("w = "));
    }

    @Test
    public void companionAppIsInstalledFromTheBundledPackageWhenMissingOrOld() throws Exception {
        PackageInfo old = new PackageInfo();
        old.packageName = "tv.sybedor.startstub";
        // With version code 10909 installed, the helper is expected to install the bundled APK
        // instead of opening the app.
        old.versionCode = 10909;
        shadowOf(activity.getPackageManager()).installPackage(old);

        activity.openStartApplicationFromTopBar("token-1");

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider from its files directory, and the
        // read-permission flag lets the installer open that content URI.
        assertEquals(Uri.parse("content://tv.sybedor.almagroup.fileprovider/files/start_1.9.10.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream asset = activity.getAssets().open("IntegrationWithStart/start_1.9.10.apk")) {
            // The copy in the files directory must match the bundled asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(activity.getFilesDir(), "start_1.9.10.apk").toPath()));
        }
    }

    @Test
    public void installedCompanionAppIsOpenedWithTheToken() {
        PackageInfo current = new PackageInfo();
        current.packageName = "tv.sybedor.startstub";
        // With version code 10910 installed, the app is expected to be opened directly, with the
        // token passed in an extra.
        current.versionCode = 10910;
        shadowOf(activity.getPackageManager()).installPackage(current);

        activity.openStartApplicationFromTopBar("token-2");

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("tv.sybedor.ttktv.open_start", open.getAction());
        assertEquals("token-2", open.getStringExtra("tv.sybedor.ttktv.extra_token"));
    }
}
