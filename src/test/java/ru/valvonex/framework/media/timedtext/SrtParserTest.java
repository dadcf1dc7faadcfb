package ru.valvonex.framework.media.timedtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Subtitles in SRT: a file with a cue its entries refuse is rejected, not thrown out of the load. */
@RunWith(RobolectricTestRunner.class)
public class SrtParserTest {
    private static TimedText parse(String srt) {
        return new SrtParser().parse(new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aCueEndingBeforeItStartsOrWithNoTextLeftRejectsTheFile() {
        String first = "1\n00:00:01,000 --> 00:00:02,500\nПривет\n\n";
        assertEquals("Привет", parse(first).getAt(1500).toString());
        assertNull(parse(first + "2\n00:00:04,000 --> 00:00:03,000\nПока\n"));
        assertNull(parse(first + "2\n00:00:04,000 --> 00:00:05,000\n<i></i>\n"));
    }
}
