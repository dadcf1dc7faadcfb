/*
 * Two tests of values derived from others: ShortContentInfo takes its poster from the video's
 * poster path with a size suffix, and DownloadStatus.removeElement gives back the array without
 * the entry of the given content id.
 */
package ru.valvonex.framework.model.value;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values made from other values. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

    @Test
    public void anItemMadeFromAVideoTakesItsPoster() {
        Video video = new Video();
        video.poster = new Image();
        video.poster.path = "https://thumbs.example/poster/9001";
        // The poster path ".../poster/9001" becomes ".../poster/9001/300x450/".
        assertEquals("https://thumbs.example/poster/9001/300x450/", new ShortContentInfo(video).poster);
    }

    @Test
    public void removingADownloadGivesTheOthers() {
        DownloadStatus first = new DownloadStatus();
        first.contentId = 9001;
        DownloadStatus second = new DownloadStatus();
        second.contentId = 9002;
        // Removing content id 9002 from {9001, 9002} must leave just the same first object.
        assertArrayEquals(new DownloadStatus[]{first}, DownloadStatus.removeElement(9002, new DownloadStatus[]{first, second}));
    }
}
