/*
 * Checks that the API's format names map to shared format constants carrying their quality, and
 * that the DRM, Widevine and adaptive Widevine tests tell the names apart; an unknown or null name
 * gives null.
 */
package ru.valvonex.framework.model.value;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API's file format names, to formats and their qualities. */
@RunWith(RobolectricTestRunner.class)
public class ContentFormatTest {

    @Test
    public void namesGiveTheirFormatQualityAndDrm() {
        // assertSame, not equals: fromName must hand back the shared constant, so callers may
        // compare formats by identity.
        assertSame(Mp4.HIGH, ContentFormat.fromName("MP4-hi"));
        assertSame(ContentQuality.HIGH, Mp4.HIGH.Quality);
        assertSame(Hls.HD_720, MediaFormat.fromName("HLS-NODRM-HD720"));
        assertSame(ContentQuality.HD_720, Hls.HD_720.Quality);
        assertSame(HlsAes.LOW, MediaFormat.fromName("HLS-AES-lo"));
        assertSame(WidevineAdaptive.SUPER_HIGH, MediaFormat.fromName("WIDEVINE-ADAPTIVE-SHQ"));

        assertFalse(MediaFormat.isDrm("MP4-hi"));
        assertFalse(MediaFormat.isDrm("HLS-NODRM-hi"));
        assertTrue(MediaFormat.isDrm("HLS-AES-hi"));
        assertTrue(MediaFormat.isWidevine("WIDEVINE-hi"));
        // A name that goes on from WIDEVINE to ADAPTIVE counts only as adaptive, so isWidevine
        // must rule out the longer name.
        assertFalse(MediaFormat.isWidevine("WIDEVINE-ADAPTIVE-hi"));
        assertTrue(MediaFormat.isWidevineAdaptive("WIDEVINE-ADAPTIVE-hi"));

        // A quality suffix the table lacks and a null name both give null rather than throwing.
        assertNull(ContentFormat.fromName("MP4-8K"));
        assertNull(MediaFormat.fromName(null));
    }
}
