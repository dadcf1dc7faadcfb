/*
 * Drives VideoPlayerWithExoPlayer through a whole lifecycle on a generated five-second WAV file,
 * and through a missing path. It checks the player's getters and the callbacks it logs for the
 * engine. The helpers move the main looper on in 20 ms steps with short real sleeps between, so
 * positions are checked within a tolerance. Each test marks the engine log before preparing and
 * expects prepared, completion or error, and released entries after it.
 */
package com.belnevel.mediaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWithExoPlayerTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Five seconds of A-law audio in a WAV file. No decoder here takes A-law, so the player keeps
     * time by its own clock, as it does for a stream it can't render.
     */
    static File mediaFile() throws Exception {
        int rate = 8000;
        int bytes = rate * 5;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte header. Format tag 6 is A-law, with one channel and 8000 samples and
        // bytes per second in 1-byte, 8-bit blocks. That makes 40000 data bytes last exactly 5 s.
        // The RIFF size, 36 + bytes, counts everything after its own field.
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes);
        while (wav.hasRemaining())
            wav.put((byte) 0xD5);
        File file = File.createTempFile("media", ".wav");
        Files.write(file.toPath(), wav.array());
        file.deleteOnExit();
        return file;
    }

    /** Lets time pass on the player's clock until the engine receives the line. */
    static void playUntil(String line) throws Exception {
        // At most 400 rounds of 20 ms, 8 s of looper time, before failing with the log seen so
        // far.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (EngineLog.sinceMark().contains(line))
                return;
            Thread.sleep(2);
        }
        throw new AssertionError("no " + line + " in " + EngineLog.sinceMark());
    }

    private static void advance(int ms) throws Exception {
        // Rounds down to whole 20 ms steps: advance(100) runs 5 steps and advance(30) just 1.
        for (int i = 0; i < ms / 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    /** The position is read on the UI thread, and the call answers what the previous one read. */
    private static int position(VideoPlayerWithExoPlayer player) {
        player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idle();
        return player.getCurrentPosition();
    }

    @Test
    public void aLocalFilePreparesPlaysPausesSeeksEndsAndIsReleased() throws Exception {
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(activity, "file://" + mediaFile().getAbsolutePath(), false);
        player.setCppPointer(51);
        assertTrue(player.createVideoOutput(-1));
        EngineLog.mark();
        assertTrue(player.prepare());
        // Duration is -1 until the player is prepared; after OnPrepared it is the file's 5000 ms.
        assertEquals(-1, player.getDuration());
        playUntil("VideoPlayerWithExoPlayer.OnPrepared(51)");
        assertEquals(5000, player.getDuration());

        // play(2000) starts at 2000 ms, so 500 ms later the position should be 2500, allowing 100
        // either way.
        assertTrue(player.play(2000));
        advance(500);
        int playing = position(player);
        assertTrue("position " + playing, playing >= 2400 && playing <= 2600);
        assertTrue(player.pause());
        advance(500);
        // While paused, two reads agree and stay within 100 ms of the last position read during
        // playback.
        assertEquals(position(player), position(player));
        assertTrue(Math.abs(position(player) - playing) <= 100);

        player.seekTo(4500);
        advance(100);
        // The seek lands exactly on 4500 while paused.
        assertEquals(4500, position(player));
        assertTrue(player.unpause());
        // Unpausing from 4500 leaves 500 ms to the end of the file, which brings the completion
        // callback.
        playUntil("VideoPlayerWithExoPlayer.OnCompletion(51)");

        player.stop();
        // stop releases the player after completion was reported, and duration goes back to -1.
        assertEquals(Arrays.asList("VideoPlayerWithExoPlayer.OnPrepared(51)", "VideoPlayerWithExoPlayer.OnCompletion(51)",
                "VideoPlayerWithExoPlayer.OnMediaPlayerReleased(51)"), EngineLog.sinceMark());
        assertEquals(-1, player.getDuration());
    }

    @Test
    public void aMissingFileReachesOnError() throws Exception {
        VideoPlayerWithExoPlayer player = new VideoPlayerWithExoPlayer(activity, "file:///no/such/media.wav", false);
        player.setCppPointer(52);
        EngineLog.mark();
        assertTrue(player.prepare());
        // A missing file fails later, not in prepare, which still returns true. The failure
        // arrives as OnError with -1 for both codes.
        playUntil("VideoPlayerWithExoPlayer.OnError(52, -1, -1)");
        player.stop();
        assertTrue(EngineLog.sinceMark().contains("VideoPlayerWithExoPlayer.OnMediaPlayerReleased(52)"));
    }
}
