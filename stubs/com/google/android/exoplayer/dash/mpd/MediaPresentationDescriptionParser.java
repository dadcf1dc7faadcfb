/*
 * Part of the ExoPlayer 1.x stand-in (see ExoPlayer): reads what the stand-in needs of an MPD:
 * its type, length and UTCTiming, and each period's adaptation sets with their kind and
 * ContentProtection.
 */
package com.google.android.exoplayer.dash.mpd;

import android.util.Xml;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.UriLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Representations, formats and segment data, which ExoPlayer's own parser builds, are not kept
 * here, and every failure comes as a plain IOException rather than ExoPlayer's ParserException, an
 * IOException subclass.
 */
public class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        try {
            final XmlPullParser xml = Xml.newPullParser();
            xml.setInput(inputStream, null);
            if (xml.nextTag() != XmlPullParser.START_TAG || !"MPD".equals(xml.getName())) {
                throw new IOException("Not an MPD: " + connectionUrl);
            }
            final boolean dynamic = "dynamic".equals(xml.getAttributeValue(null, "type"));
            final String presentationDuration = xml.getAttributeValue(null, "mediaPresentationDuration");
            // java.time.Duration rejects year and month parts, so a duration such as P0Y0M0DT30S
            // fails here as a bad MPD, while ExoPlayer's xs:duration parsing accepts it.
            final long duration = presentationDuration == null ? ExoPlayer.UNKNOWN_TIME
                    : Duration.parse(presentationDuration).toMillis();
            UtcTimingElement utcTiming = null;
            final List<Period> periods = new ArrayList<>();
            List<AdaptationSet> adaptationSets = null;
            int setType = AdaptationSet.TYPE_UNKNOWN;
            int setProtections = 0;
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                final String name = xml.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("UTCTiming".equals(name)) {
                        utcTiming = new UtcTimingElement(xml.getAttributeValue(null, "schemeIdUri"),
                                xml.getAttributeValue(null, "value"));
                    } else if ("Period".equals(name)) {
                        adaptationSets = new ArrayList<>();
                        periods.add(new Period(adaptationSets));
                    } else if ("AdaptationSet".equals(name)) {
                        setType = typeOf(xml.getAttributeValue(null, "contentType"));
                        setProtections = 0;
                        if (setType == AdaptationSet.TYPE_UNKNOWN) {
                            setType = typeOf(xml.getAttributeValue(null, "mimeType"));
                        }
                    } else if ("Representation".equals(name) && setType == AdaptationSet.TYPE_UNKNOWN) {
                        setType = typeOf(xml.getAttributeValue(null, "mimeType"));
                    } else if ("ContentProtection".equals(name)) {
                        setProtections++;
                    }
                } else if (event == XmlPullParser.END_TAG && "AdaptationSet".equals(name) && adaptationSets != null) {
                    adaptationSets.add(new AdaptationSet(setType, setProtections));
                }
            }
            if (periods.isEmpty()) {
                throw new IOException("No Period in " + connectionUrl);
            }
            return new MediaPresentationDescription(dynamic, duration, utcTiming, periods);
        } catch (XmlPullParserException | DateTimeParseException e) {
            throw new IOException("Bad MPD " + connectionUrl, e);
        }
    }

    /** The kind named by a contentType ("video") or a MIME type ("video/mp4"). */
    private static int typeOf(String contentType) {
        if (contentType == null) {
            return AdaptationSet.TYPE_UNKNOWN;
        } else if (contentType.startsWith("video")) {
            return AdaptationSet.TYPE_VIDEO;
        } else if (contentType.startsWith("audio")) {
            return AdaptationSet.TYPE_AUDIO;
        } else if (contentType.startsWith("text")) {
            return AdaptationSet.TYPE_TEXT;
        }
        return AdaptationSet.TYPE_UNKNOWN;
    }
}
