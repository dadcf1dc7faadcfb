/*
 * Robolectric tests that play content through VideoPlayerIvi, and in one test through
 * ExoPlayerAdapter directly, with StubServer answering the network requests. Before each test the
 * stub server is started, once per JVM, and a MainActivity is set up. prepared builds the player
 * on EngineThread, gives it the pointer 61 that every expected engine line carries, marks
 * EngineLog and prepares it. Time moves only through advance, while playUntil polls EngineLog for
 * a line; the checks then compare the engine calls since the mark and the paths the stub server
 * was asked for.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.belnevel.symphony.EngineThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import ru.valvonex.framework.media.VideoPlayerContainer;
import ru.valvonex.framework.media.exoplayer.ExoPlayerAdapter;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import stubserver.StubServer;

/** The engine's player of the video service, through the player SDK, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerIviTest {
    /**
     * Compared by identity, so each SurfaceView gets StartApp.surfaces once, however often the
     * frame is walked.
     */
    private final Set<SurfaceView> surfaced = Collections.newSetFromMap(new IdentityHashMap<>());
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** What the engine hands the player: the partner's signing keys, the user's session and the content. */
    static String startup(int contentId) {
        // Only content_id varies; each test picks it to choose the content it plays, such as 9001
        // for a free one and 9003 for one with a preroll.
        return "{\"app_version\":12606,\"key\":\"7a41c93e5d0b86f21e4c7d9a30b5f86e\",\"k1\":\"62df469d78e62684\","
                + "\"k2\":\"c5be8d3af1cc4d08\",\"session\":\"session-1\",\"content_id\":" + contentId + "}";
    }

    private VideoPlayerIvi prepared(int contentId) throws Exception {
        VideoPlayerIvi player = EngineThread.call(() -> new VideoPlayerIvi(activity, startup(contentId), false));
        // Set before prepare so each callback is logged with 61; the mark after createVideoOutput
        // puts prepare's callbacks first in sinceMark.
        player.setCppPointer(61);
        assertTrue(player.createVideoOutput(0));
        EngineLog.mark();
        assertTrue(EngineThread.call(player::prepare));
        return player;
    }

    private ViewGroup frame() {
        // Null while no view has this tag; surfaces then does nothing.
        return activity.getMainLayout().findViewWithTag("iviLayout");
    }

    /** Gives each new surface in the player's frame its holder, as the window system does. */
    private void surfaces(View view) {
        // A SurfaceView seen before is skipped, and a SurfaceView is not a ViewGroup, so it is
        // never walked into; null and other plain views are ignored.
        if (view instanceof SurfaceView && surfaced.add((SurfaceView) view))
            StartApp.surfaces(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                surfaces(((ViewGroup) view).getChildAt(i));
    }

    /** Lets time pass, on the UI thread and the player's clock, for about ms milliseconds. */
    private void advance(int ms) throws Exception {
        // Runs ms / 20 steps, rounded down: advance(500) makes 25 steps and advance(10) none. Each
        // step idles the main looper for 20 ms, surfaces any views the player added, then sleeps 5
        // ms of real time so that work outside the main looper can run.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            surfaces(frame());
            Thread.sleep(5);
        }
    }

    private void playUntil(String line) throws Exception {
        // At most 1500 rounds, 30 s of looper time; the line must equal a whole entry since the
        // mark.
        for (int i = 0; i < 1500; i++) {
            advance(20);
            if (EngineLog.sinceMark().contains(line))
                return;
        }
        throw new AssertionError("no " + line + " in " + EngineLog.sinceMark());
    }

    /** The position once it stays the same while time passes: once a pause has reached the player. */
    private int pausedPosition(VideoPlayerIvi player) throws Exception {
        // Compares positions 200 ms apart, up to 100 times.
        for (int i = 0; i < 100; i++) {
            int before = player.getCurrentPosition();
            advance(200);
            if (player.getCurrentPosition() == before)
                return before;
        }
        throw new AssertionError("the position keeps moving");
    }

    private static String lastMediaPath() {
        List<StubServer.Request> requests = StubServer.requests();
        // Searches newest first, so the result is the raw path of the latest request under
        // /media/, or null when there is none.
        for (int i = requests.size() - 1; i >= 0; i--)
            if (requests.get(i).path.startsWith("/media/"))
                return requests.get(i).path;
        return null;
    }

    @Test
    public void aFreeContentPlaysInTheFrameAndTellsTheEngine() throws Exception {
        VideoPlayerIvi player = prepared(9001);
        playUntil("VideoPlayerIvi.OnPrepared(61)");
        assertTrue(frame().getChildAt(0) instanceof VideoPlayerContainer);
        assertTrue(((ViewGroup) frame().getChildAt(0)).getChildAt(0) instanceof SurfaceView);
        // The free content's lo file is the one fetched, and the duration read from it is 4000 ms.
        assertTrue(lastMediaPath().endsWith("/9001/MP4-lo.mp4"));
        assertEquals(4000, player.getDuration());

        assertTrue(EngineThread.call(() -> player.play(0)));
        assertTrue(EngineThread.call(player::pause));
        int paused = pausedPosition(player);
        advance(500);
        assertEquals(paused, player.getCurrentPosition());
        assertTrue(EngineThread.call(player::unpause));
        advance(500);
        assertTrue(player.getCurrentPosition() > paused);

        // Seeking to 3000 of 4000 ms lets OnCompletion follow soon after OnSeekComplete.
        EngineThread.run(() -> player.seekTo(3000));
        playUntil("VideoPlayerIvi.OnSeekComplete(61)");
        playUntil("VideoPlayerIvi.OnCompletion(61)");
        EngineThread.run(player::stop);
        assertEquals(Arrays.asList("VideoPlayerIvi.OnPrepared(61)", "VideoPlayerIvi.OnVideoSizeChanged(61, 512, 288)",
                "VideoPlayerIvi.OnSeekComplete(61)", "VideoPlayerIvi.OnCompletion(61)",
                "VideoPlayerIvi.OnMediaPlayerReleased(61)"), EngineLog.sinceMark());
        // The ended player's view has left the frame.
        assertEquals(0, ((ViewGroup) frame().getChildAt(0)).getChildCount());
    }

    @Test
    public void aContentWithAPrerollPlaysItFirstThenTellsTheEngineAndPlaysToTheEnd() throws Exception {
        int before = StubServer.requests().size();
        VideoPlayerIvi player = prepared(9003);
        playUntil("VideoPlayerIvi.OnPrepared(61)");
        List<StubServer.Request> requests = StubServer.requests();
        String paths = requests.subList(before, requests.size()).stream().map(request -> request.path).collect(Collectors.joining(" "));
        // The preroll's 9901 lo file must be requested before a 9003 HLS-NODRM file, with any
        // requests between.
        assertTrue(paths, paths.matches(".*/9901/MP4-lo\\.mp4 .*/9003/HLS-NODRM-.*"));
        assertTrue(EngineThread.call(() -> player.play(0)));
        playUntil("VideoPlayerIvi.OnCompletion(61)");
        EngineThread.run(player::stop);
        // Compared exactly, so the preroll sends the engine no prepared, size or completion line
        // of its own.
        assertEquals(Arrays.asList("VideoPlayerIvi.OnPrepared(61)", "VideoPlayerIvi.OnVideoSizeChanged(61, 768, 432)",
                "VideoPlayerIvi.OnCompletion(61)", "VideoPlayerIvi.OnMediaPlayerReleased(61)"), EngineLog.sinceMark());
    }

    @Test
    public void switchingTheQualityPlaysThatFile() throws Exception {
        VideoPlayerIvi player = prepared(9001);
        playUntil("VideoPlayerIvi.OnPrepared(61)");
        JSONArray qualities = new JSONObject(EngineThread.call(player::getQualityVariants)).getJSONArray("qualities");
        assertEquals(3, qualities.length());
        assertEquals(activity.getString(ru.valvonex.sdk.R.string.quality_low), qualities.getString(2));
        assertEquals(2, (int) EngineThread.call(player::getCurrentQualityIndex));

        // Marked again so that playUntil below looks only at calls made after the switch.
        EngineLog.mark();
        assertTrue(EngineThread.call(() -> player.switchToQuality(0)));
        // Switching to index 0 must fetch the MP4-SHQ file, whose size is reported as 1024 by 576.
        playUntil("VideoPlayerIvi.OnVideoSizeChanged(61, 1024, 576)");
        assertTrue(lastMediaPath().endsWith("/9001/MP4-SHQ.mp4"));
        assertEquals(0, (int) EngineThread.call(player::getCurrentQualityIndex));
        EngineThread.run(player::stop);
    }

    @Test
    public void aStartAskedForWhileTheAdapterPreparesPlaysOnceTheSurfaceTakesTheVideoSize() throws Exception {
        // The surface is created and sized 320 by 470 before init, and the link's path holds a
        // time in seconds 600 s from now.
        ExoPlayerAdapter adapter = new ExoPlayerAdapter(activity, false, false);
        AtomicBoolean prepared = new AtomicBoolean();
        adapter.setOnPreparedListener((mp, token) -> prepared.set(true));
        SurfaceHolder holder = shadowOf((SurfaceView) adapter.getView()).getFakeSurfaceHolder();
        adapter.surfaceCreated(holder);
        adapter.surfaceChanged(holder, 1, 320, 470);
        String link = "https://api.video.example/media/" + (System.currentTimeMillis() / 1000 + 600) + "/9001/MP4-lo.mp4";
        adapter.init(1, 12606, new VersionInfo(), "session-1", 9001, new MediaFile(link, "MP4-lo"), VideoUrl.newUrl(link, "MP4-lo"), null);
        // start is called before the adapter is prepared; once prepared it must still not play
        // until surfaceChanged reports the video's own width and height.
        adapter.start();
        for (int i = 0; i < 500 && !prepared.get(); i++)
            advance(20);
        assertTrue(prepared.get());
        assertFalse(adapter.isPlaying());
        adapter.surfaceChanged(holder, 1, adapter.getVideoWidth(), adapter.getVideoHeight());
        assertTrue(adapter.isPlaying());
        adapter.stop();
    }

    @Test
    public void aContentWithNoFileThisAppPlaysReachesOnError() throws Exception {
        VideoPlayerIvi player = prepared(9004);
        // Content 9004 must end in OnError with both codes 0 and never reach OnPrepared.
        playUntil("VideoPlayerIvi.OnError(61, 0, 0)");
        EngineThread.run(player::stop);
        assertFalse(EngineLog.sinceMark().contains("VideoPlayerIvi.OnPrepared(61)"));
    }
}
