/*
 * Runs VideoUrl's expiry check against the stub server and records which listener callback fired
 * as one string, so each case is a single comparison. Web links carry their expiry, in Unix
 * seconds, inside the path, built from the current time.
 */
package ru.valvonex.framework.model.value;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The check, before playing, of whether a media link still holds. */
@RunWith(RobolectricTestRunner.class)
public class VideoUrlTest {

    /**
     * The answer is read as soon as checkIsUrlExpired returns, so the test needs the callback to
     * run before that return; an empty string would mean none ran.
     */
    private static String check(VideoUrl url) {
        final StringBuilder answer = new StringBuilder();
        url.checkIsUrlExpired(new VideoUrl.VideoUrlExpiredCheckListener() {
            @Override
            public void onVideoUrlValid(String validUrl) {
                answer.append("valid ").append(validUrl);
            }

            @Override
            public void onVideoUrlExpired() {
                answer.append("expired");
            }

            @Override
            public void onHttpErrorCode(int errorCode) {
                answer.append("code ").append(errorCode);
            }
        });
        return answer.toString();
    }

    @Test
    public void theServersAnswerTellsValidExpiredAndFailedLinks() throws Exception {
        StubServer.start();
        // Seconds, not milliseconds: now + 600 puts the expiry ten minutes ahead and now - 60 one
        // minute behind.
        final long now = System.currentTimeMillis() / 1000;
        final String live = "https://api.video.example/media/" + (now + 600) + "/9001/MP4-hi.mp4";
        assertEquals("valid " + live, check(VideoUrl.newUrl(live, "MP4-hi")));
        assertEquals("expired", check(VideoUrl.newUrl("https://api.video.example/media/" + (now - 60) + "/9001/MP4-hi.mp4", "MP4-hi")));
        // Same live expiry but content 1 instead of 9001; the server's 404 reaches
        // onHttpErrorCode.
        assertEquals("code 404", check(VideoUrl.newUrl("https://api.video.example/media/" + (now + 600) + "/1/MP4-hi.mp4", "MP4-hi")));
        // Nothing listens on localhost port 1, so the connection fails and the check reports code
        // 0 rather than an HTTP status.
        assertEquals("code 0", check(VideoUrl.newUrl("https://localhost:1/media.mp4", "MP4-hi")));
        // A local path is reported valid as given, without checking that the file exists.
        assertEquals("valid /no/such/file.mp4", check(VideoUrl.newPath("/no/such/file.mp4", "MP4-hi", 0)));
    }
}
