/*
 * Starts the player SDK inside a Robolectric MainActivity against the stub server and checks how
 * it loads content: free content, a paid one stopped at the purchase check, an unknown one asked
 * for twice, a region refused by geocheck, and trailers. createPlayer notes the server's request
 * count so requests() sees only the calls each test makes, and until() pumps the main looper
 * because loading ends asynchronously and reports through the listener. The last test drives
 * RequestRetrier and IviJsonRpc.contentGet directly to count retries.
 */
package ru.valvonex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.belnevel.mediaapp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.RequestSignatureKeysHolder;
import ru.valvonex.framework.model.RpcContextFactory;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.VideoFull;
import stubserver.StubServer;

/** How the player SDK loads what to play from the video service (here its replacement server). */
@RunWith(RobolectricTestRunner.class)
public class IviPlayerLoadingTest {
    /**
     * The signature key and its two CMAC subkeys in hex, passed with app id 12606 to start and to
     * registerKeys.
     */
    private static final String KEY = "7a41c93e5d0b86f21e4c7d9a30b5f86e";
    private static final String K1 = "62df469d78e62684";
    private static final String K2 = "c5be8d3af1cc4d08";

    /**
     * Captures the first "method" value in a request body, so a JSON-RPC call shows by name; a
     * body without one gives an empty method.
     */
    private static final Pattern METHOD = Pattern.compile("\"method\":\"([^\"]+)\"");

    /**
     * JUnit makes a new test instance per test, so an error from one test never carries into the
     * next.
     */
    private final Events events = new Events();
    private IviPlayer player;
    private int requestsBefore;

    @Before
    public void createPlayer() throws Exception {
        StubServer.start();
        // setup() takes the activity through create, start and resume, so its layout with the
        // iviLayout frame exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        player = IviPlayerFactory.getPlayer(activity, (FrameLayout) activity.getMainLayout().findViewWithTag("iviLayout"), events);
        // The player hears that its activity started and resumed, as a host would tell it, before
        // any test calls start.
        player.onActivityStart();
        player.onActivityResume();
        // Taken after setup, so calls made while the activity and player were created don't count.
        requestsBefore = StubServer.requests().size();
    }

    /** The requests since the test began, as "host path method" (the JSON-RPC method, if any). */
    private List<String> requests() {
        // Example: a signed content call gives "api.vod.example /light/ da.content.get"; a call
        // with no method field ends in a space.
        return StubServer.requests().stream().skip(requestsBefore).map(r -> {
            Matcher method = METHOD.matcher(new String(r.body, StandardCharsets.UTF_8));
            return r.host + " " + r.path + " " + (method.find() ? method.group(1) : "");
        }).collect(Collectors.toList());
    }

    /**
     * Runs pending main-looper tasks and sleeps 10 ms a round, up to 1000 rounds, then asserts, so
     * a hang fails as "timed out" instead of blocking.
     */
    private static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void aFreeContentLoadsItsQualitiesLocalizationsAndSubtitles() throws Exception {
        assertNull(player.getLocalizations());
        // start returns at once with the player still PREPARING; the localizations appear only
        // when loading ends.
        player.start(12606, KEY, K1, K2, "session-1", 9001);
        assertSame(IviPlayer.State.PREPARING, player.getState());
        until(() -> player.getLocalizations() != null);

        IviPlayerLocalization[] localizations = player.getLocalizations();
        assertEquals(2, localizations.length);
        // The first localization has no language code and lists its qualities highest first.
        assertNull(localizations[0].LangCode);
        assertArrayEquals(new IviPlayerQuality[]{IviPlayerQuality.HIGH, IviPlayerQuality.NORMAL, IviPlayerQuality.LOW},
                localizations[0].Qualities);
        assertEquals("eng", localizations[1].LangCode);
        assertArrayEquals(new IviPlayerQuality[]{IviPlayerQuality.NORMAL}, localizations[1].Qualities);
        assertEquals("rus", player.getTimedTexts()[0].LangCode);
        // The current quality is the lowest one the first localization offers.
        assertSame(IviPlayerQuality.LOW, player.getCurrentQuality());
        assertFalse(player.isTrailer());
        // The files came from the signed call, which the server accepted.
        assertTrue(requests().contains("api.vod.example /light/ da.content.get"));
        assertNull(events.error);
        player.stop();
    }

    @Test
    public void aPaidContentStopsAtThePurchaseCheck() throws Exception {
        player.start(12606, KEY, K1, K2, "session-1", 9002);
        until(() -> events.error != null);
        // assertSame: the error is a shared constant, not a new object per failure.
        assertSame(IviPlayerError.PURCHASE_NEEDED, events.error);
        assertSame(IviPlayer.State.STOPPED, player.getState());
        assertTrue(requests().contains("api.video-platform.example /mobileapi/billing/v1/purchase/content/options/ "));
        // The purchase check stops loading before the signed content call is ever made.
        assertFalse(requests().contains("api.vod.example /light/ da.content.get"));
    }

    @Test
    public void anUnknownContentIsAskedForTwiceThenReported() throws Exception {
        player.start(12606, KEY, K1, K2, "session-1", 9999);
        until(() -> events.error != null);
        assertSame(IviPlayerError.ErrorType.MAPI, events.error.Type);
        assertEquals(BaseRequester.MapiError.ERROR_UNKNOWN.ErrorCode, events.error.Code);
        // Two videoinfo requests: the first failure is asked again once before the error reaches
        // the listener.
        assertEquals(2, requests().stream().filter(r -> r.contains("/mobileapi/videoinfo/v5/")).count());
    }

    @Test
    public void aRegionTheAppIsNotForGetsNoContent() throws Exception {
        // App 13001 comes with its own key and subkeys; after the geocheck answer no videoinfo
        // request is made.
        player.start(13001, "2d9e4f1a7c3b8e60", "9ff36731dce43439", "3fe6ce63b9c86869", "session-1", 9001);
        until(() -> events.error != null);
        assertSame(IviPlayerError.ErrorType.MAPI, events.error.Type);
        assertTrue(requests().contains("api.valvonex.ru /mobileapi/geocheck/whoami/v6/ "));
        assertFalse(requests().stream().anyMatch(r -> r.contains("videoinfo")));
    }

    @Test
    public void aTrailerLoadsThroughItsAdditionalDataAndAMissingOneIsReported() throws Exception {
        // The seventh argument, 9901, makes this a trailer of content 9001, loaded through
        // da.content.get_additional_data instead of da.content.get.
        player.start(12606, KEY, K1, K2, "session-1", 9001, 9901);
        until(() -> player.getLocalizations() != null);
        assertTrue(player.isTrailer());
        assertArrayEquals(new IviPlayerQuality[]{IviPlayerQuality.LOW}, player.getLocalizations()[0].Qualities);
        assertTrue(requests().contains("api.video.example /light/ da.content.get_additional_data"));
        assertFalse(requests().contains("api.vod.example /light/ da.content.get"));

        // The same player starts again; events.error is still null after the successful load
        // above, so until waits for this start's error, for content 9004, which has no such
        // trailer.
        player.start(12606, KEY, K1, K2, "session-1", 9004, 9901);
        until(() -> events.error != null);
        assertSame(IviPlayerError.TRAILERS_FOR_CONTENT_IS_UNAVAILABLE, events.error);
    }

    @Test
    public void jsonRpcErrorsAreRetriedUnlessTheServerRefuses() throws Exception {
        // contentGet signs with the keys registered for app 12606, so they are registered before
        // either call.
        RequestSignatureKeysHolder.registerKeys(12606, KEY, K1, K2);
        assertEquals(BaseRequester.MapiError.NOT_ALLOWED_ERROR, contentGetError(9002));
        // NOT_ALLOWED_ERROR ends after one request, while ERROR_UNKNOWN below is tried twice.
        assertEquals(1, requests().stream().filter(r -> r.endsWith("da.content.get")).count());

        // Moves the offset so the second count sees only the calls for 9999.
        requestsBefore = StubServer.requests().size();
        assertEquals(BaseRequester.MapiError.ERROR_UNKNOWN, contentGetError(9999));
        assertEquals(2, requests().stream().filter(r -> r.endsWith("da.content.get")).count());
    }

    /** The error of loading the content's files through a RequestRetrier. */
    private static BaseRequester.MapiError contentGetError(int contentId) {
        // start runs doTrying; on failure it returns null and getErrorContainer holds the
        // MapiError that ended the tries.
        RequestRetrier<VideoFull> retrier = new RequestRetrier<VideoFull>() {
            @Override
            protected VideoFull doTrying(MapiErrorContainer errorContainer) throws Exception {
                return IviJsonRpc.contentGet(RpcContextFactory.create(12606, 0, 0, 0, "session-1", contentId,
                        IviPlayerDatabase.getInstance()), IviPlayerDatabase.getInstance(), contentId, false);
            }
        };
        assertNull(retrier.start());
        return retrier.getErrorContainer().getErrorCode();
    }

    /**
     * Only onError records anything; the field is volatile so an error written from a callback on
     * another thread is seen by until's polls.
     */
    private static final class Events implements IviPlayerListener {
        volatile IviPlayerError error;

        @Override
        public void onError(IviPlayer player, IviPlayerError error) {
            this.error = error;
        }

        @Override
        public void onStart(IviPlayer player) {
        }

        @Override
        public void onSplashShowed(IviPlayer player) {
        }

        @Override
        public void onSplashHid(IviPlayer player) {
        }

        @Override
        public void onStartBuffering(IviPlayer player) {
        }

        @Override
        public void onEndBuffering(IviPlayer player) {
        }

        @Override
        public void onBuffering(IviPlayer player, int percent) {
        }

        @Override
        public void onPause(IviPlayer player) {
        }

        @Override
        public void onResume(IviPlayer player) {
        }

        @Override
        public void onSeek(IviPlayer player, int position) {
        }

        @Override
        public void onStop(IviPlayer player, boolean complete) {
        }

        @Override
        public void onTick(IviPlayer player, int milliseconds) {
        }

        @Override
        public void onTimedText(IviPlayer player, int timeMs, CharSequence text) {
        }
    }
}
