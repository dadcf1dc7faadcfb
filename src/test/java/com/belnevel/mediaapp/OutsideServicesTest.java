/*
 * Checks that the app's wrappers for push notifications, Yandex AppMetrica, Google Analytics and
 * Firebase Crashlytics pass the right calls on. It reads what each library logged under its own
 * tag in the Robolectric log. Push delivery and opening are driven through static OneSignal
 * methods and checked in the engine log instead. setUp clears the static analytics fields and the
 * log, so each test reads only its own entries.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    private MediaAppApplication application;

    /** The analytics tracker is static: each test starts as a new process, with none. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MediaAppApplication.class, "mAnalytics", null);
        ReflectionHelpers.setStaticField(MediaAppApplication.class, "mAnalyticsTracker", null);
        application = (MediaAppApplication) RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    /**
     * Returns the messages under one tag in logged order. A logged throwable's text is appended
     * after a space, so exception records can be matched by their ending.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg + (item.throwable != null ? " " + item.throwable : ""));
        return messages;
    }

    @Test
    public void pushesInFocusAndOpenedOnesReachTheEngineWithTheirPayload() {
        // 41 is the number the wrapper reports with each notification it passes to the engine.
        OnesignalWrapper push = new OnesignalWrapper(application, 41);
        push.setTags("{\"operator\": \"alma\"}");
        push.setTags("not json");
        // Index 1 skips the first OneSignal entry, logged before any tags. With the size of 2,
        // this shows the malformed tags sent nothing, and the valid ones were re-serialized
        // without spaces.
        assertEquals(Arrays.asList("sendTags {\"operator\":\"alma\"}"), logged("OneSignal").subList(1, 2));
        assertEquals(2, logged("OneSignal").size());

        EngineLog.mark();
        // A delivery while in focus and an opened notification reach the engine, but a background
        // delivery does not. After resetCppPointer, an opened notification no longer does either.
        OneSignal.deliver("{\"alert\":\"В фокусе\"}", true);
        OneSignal.deliver("{\"alert\":\"В фоне\"}", false);
        OneSignal.open("{\"alert\":\"Открыто\"}");
        push.resetCppPointer();
        OneSignal.open("{\"alert\":\"После сброса\"}");
        assertEquals(Arrays.asList("OnesignalWrapper.OnNotificationReceived(41, \"{\"alert\":\"В фокусе\"}\")",
                "OnesignalWrapper.OnNotificationReceived(41, \"{\"alert\":\"Открыто\"}\")"), EngineLog.sinceMark());
    }

    @Test
    public void yandexMetricaGetsTheUserAndEvents() {
        YandexAppMetrica metrica = new YandexAppMetrica();
        metrica.SetUserId("user-7");
        metrica.SetUserProperty("operator", "alma");
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", "Первый");
        metrica.SendEvent("play", params);
        assertEquals(Arrays.asList("setUserProfileID user-7", "reportUserProfile [operator=alma]", "reportEvent play {channel=Первый}"),
                logged("YandexMetrica"));
    }

    @Test
    public void analyticsHitsCarryDimensionsAndTheMetricsThatParse() {
        // Before analyticsInit, hits and parameters are dropped with nothing logged, so the
        // parameter is set again after init.
        application.analyticsSendScreenHit(null, null, "before init");
        application.analyticsSetParameter("&uid", "u-1");
        assertEquals(Arrays.asList(), logged("GoogleAnalytics"));

        application.analyticsInit("UA-1", 50);
        // The second init is ignored: both hits below still carry &tid=UA-1 and &sf=50.0 from the
        // first.
        application.analyticsInit("UA-2", 10);
        application.analyticsSetParameter("&uid", "u-1");
        Map<Integer, String> dimensions = new HashMap<>();
        dimensions.put(1, "alma");
        Map<Integer, String> metrics = new HashMap<>();
        metrics.put(2, "1.5");
        // n/a does not parse as a number, so only &cm2=1.5 appears and no &cm3 key is sent.
        metrics.put(3, "n/a");
        application.analyticsRestartSession(dimensions, metrics, "Главная");
        // Null metrics here: the event hit has no &cm keys, yet keeps &cd=Главная from the session
        // restart.
        application.analyticsSendEvent(dimensions, null, "video", "play", "Первый", 3);

        List<String> sent = logged("GoogleAnalytics");
        // Only the last two sends are compared, so earlier entries logged under the tag don't
        // matter. Restarting the session sends a screenview marked &sc=start.
        assertEquals("send {&ate=true, &cd=Главная, &cd1=alma, &cm2=1.5, &exr=true, &sc=start, &sf=50.0, &t=screenview, &tid=UA-1, &uid=u-1}",
                sent.get(sent.size() - 2));
        assertEquals("send {&ate=true, &cd=Главная, &cd1=alma, &ea=play, &ec=video, &el=Первый, &ev=3, &exr=true, &sf=50.0, &t=event, &tid=UA-1, &uid=u-1}",
                sent.get(sent.size() - 1));
    }

    @Test
    public void crashlyticsRecordsTheTwoKnownOpenGlFailuresOnly() {
        // Only these two names become exceptions, each of a nested class named after it with the
        // text as message. Any other name records nothing.
        application.sendExceptionToCrashlytics("NoOpenGLContext", "eglCreateContext failed");
        application.sendExceptionToCrashlytics("NoOpenGLSurface", "eglCreateWindowSurface failed");
        application.sendExceptionToCrashlytics("SomethingElse", "ignored");
        List<String> recorded = logged("FirebaseCrashlytics");
        assertEquals(2, recorded.size());
        assertTrue(recorded.get(0).endsWith("MediaAppApplication$NoOpenGLContextException: eglCreateContext failed"));
        assertTrue(recorded.get(1).endsWith("MediaAppApplication$NoOpenGLSurfaceException: eglCreateWindowSurface failed"));
    }
}
