/*
 * Represents one parsed VAST response and converts it into the app's Adv model.
 * createAdvFromVastAdv builds a new Adv only for a non-empty, non-wrapper answer. It copies ids
 * and the phone from the original ad, and the creative data, media files, MRAID file and tracking
 * pixels from the VastAdv through three private helpers. Wrapper answers carry innerVastLink, and
 * getChildVast fetches the next level through VastHelper and records its depth in innerLevel.
 * Nested classes hold the parsed creative, tracking events, media files and extension data.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.VastHelper;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class Vast {
    public VastAdv vastAdv;
    public int innerLevel = 0;
    public String innerVastLink;
    public String[] impressions;
    public ExtensionUrl extUrl;
    public ExtensionTracks extensionTracks = new ExtensionTracks();
    public boolean wrapper = false;
    public String adId;

    /**
     * Returns null for an empty answer or a wrapper, in which case the caller follows getChildVast
     * instead; adv must be non-null whenever a result is built, since its fields are read.
     */
    public static Adv createAdvFromVastAdv(Vast vastAnswer, Adv adv) {
        Adv resultAdv = null;
        if (!VastHelper.isEmpty(vastAnswer)) {
            final VastAdv vastAdv = vastAnswer.vastAdv;
            if (!vastAnswer.wrapper) {
                resultAdv = new Adv();

                resultAdv.id = adv.id;
                resultAdv.order_id = adv.order_id;
                resultAdv.campaign_id = adv.campaign_id;
                resultAdv.linkText = vastAdv.linkText;
                // link and phone are kept only for clickable creatives; otherwise they are null.
                resultAdv.link = vastAdv.isClickable ? vastAdv.link : null;
                resultAdv.phone = vastAdv.isClickable ? adv.phone : null;
                // Skipping is allowed only with a positive skip time, so the default of 0 means
                // not skippable.
                resultAdv.can_skip = vastAdv.skipTime > 0;
                resultAdv.skipTime = vastAdv.skipTime;
                resultAdv.startTime = vastAdv.startTime;
                resultAdv.fiveSecondPoint = vastAdv.fiveSecondPoint;
                resultAdv.adriverPixel = vastAdv.adriverPixel;
                resultAdv.closeAct = vastAdv.closeAct;
                resultAdv.clickTracking = vastAdv.clickTracking.toArray(new String[vastAdv.clickTracking.size()]);
                resultAdv.adId = vastAnswer.adId;

                // copyMediaFiles must run before the duration fallback below, because it sets
                // duration from the last media file.
                copyMediaFiles(vastAdv, resultAdv);
                copyMraidFile(vastAdv, resultAdv);
                copyPxAudits(vastAnswer, vastAdv, resultAdv);

                // Click pixels come from the original ad, not from the VAST data.
                resultAdv.px_audit_click = adv.px_audit_click;

                // For example, a last media file with duration 0 and adv.duration 30 gives 30,
                // while a VAST duration of 15 is kept.
                if (resultAdv.duration <= 0 && adv.duration > 0) {
                    resultAdv.duration = adv.duration;
                }
            }
        }

        return resultAdv;
    }

    private static void copyMraidFile(VastAdv vastAdv, Adv resultAdv) {
        if (vastAdv.mraidFile != null) {
            resultAdv.setMraidFile(vastAdv.mraidFile);
        }
    }

    /**
     * When trackings is null nothing is set, and impressions are skipped as well, since they are
     * merged only inside this branch.
     */
    private static void copyPxAudits(Vast vastAnswer, VastAdv vastAdv, Adv resultAdv) {
        if (vastAdv.trackings != null) {
            List<String> pxAudit = new ArrayList<>();
            List<String> pxAudit25 = new ArrayList<>();
            List<String> pxAudit50 = new ArrayList<>();
            List<String> pxAudit75 = new ArrayList<>();
            List<String> pxAudit100 = new ArrayList<>();

            for (Tracking tracking : vastAdv.trackings) {
                // start and creativeView both go to the main list together with impressions;
                // pause, mute, fullscreen and unknown events are dropped.
                if (Tracking.START.equals(tracking.event) || Tracking.CREATIVE_VIEW.equals(tracking.event)) {
                    pxAudit.add(tracking.url);
                } else if (Tracking.FIRST_QUARTILE.equals(tracking.event)) {
                    pxAudit25.add(tracking.url);
                } else if (Tracking.MIDPOINT.equals(tracking.event)) {
                    pxAudit50.add(tracking.url);
                } else if (Tracking.THIRD_QUARTILE.equals(tracking.event)) {
                    pxAudit75.add(tracking.url);
                } else if (Tracking.COMPLETE.equals(tracking.event)) {
                    pxAudit100.add(tracking.url);
                }
            }

            // Empty impression strings are skipped.
            if (!ArrayUtils.isEmpty(vastAnswer.impressions)) {
                for (int i = 0; i < vastAnswer.impressions.length; i++) {
                    if (!TextUtils.isEmpty(vastAnswer.impressions[i])) {
                        pxAudit.add(vastAnswer.impressions[i]);
                    }
                }
            }

            resultAdv.px_audit_25 = pxAudit25.toArray(new String[pxAudit25.size()]);
            resultAdv.px_audit_50 = pxAudit50.toArray(new String[pxAudit50.size()]);
            resultAdv.px_audit_75 = pxAudit75.toArray(new String[pxAudit75.size()]);
            resultAdv.px_audit_100 = pxAudit100.toArray(new String[pxAudit100.size()]);
            resultAdv.pxVastAudit = pxAudit.toArray(new String[pxAudit.size()]);

        }
    }

    /**
     * Format names come from Mp4.Values in reverse and the index stops at 0: with 3 values and 5
     * files the formats are values[2], [1], [0], [0], [0].
     */
    private static void copyMediaFiles(VastAdv vastAdv, Adv resultAdv) {
        if (!ArrayUtils.isEmpty(vastAdv.mediaFiles)) {
            L.dTag("ADV", "Adv files count is ", vastAdv.mediaFiles.length);
            resultAdv.files = new MediaFile[vastAdv.mediaFiles.length];
            final Mp4[] values = Mp4.Values.toArray(new Mp4[Mp4.Values.size()]);
            int resolutions = values.length - 1;
            for (int i = 0; i < vastAdv.mediaFiles.length; i++) {
                resultAdv.files[i] = new MediaFile();
                resultAdv.files[i].url = vastAdv.mediaFiles[i].url;
                resultAdv.files[i].content_format = values[resolutions].Name;
                resolutions = resolutions > 0 ? --resolutions : 0;
            }
            // Duration is taken from the last media file only.
            resultAdv.duration = vastAdv.mediaFiles[vastAdv.mediaFiles.length - 1].duration;
        } else {
            L.dTag("ADV", "Adv files are empty");
            // An empty array rather than null; duration is left untouched here.
            resultAdv.files = new MediaFile[0];
        }
    }

    /**
     * Returns null when there is no inner link or the fetch gives null; the child's innerLevel is
     * set to level + 1.
     */
    public Vast getChildVast(int level, int requestTimeout, int advOrderId, int advVideoId, AdvProblemContext.AdvErrorListener errorListener) {
        Vast internalVast = null;
        if (innerVastLink != null) {
            internalVast = VastHelper.getVast(innerVastLink, requestTimeout, advOrderId, advVideoId, errorListener);
            if (internalVast != null) {
                internalVast.innerLevel = level + 1;
            }
        }
        return internalVast;
    }

    public static class VastAdv {
        public static final String SKIP_AD = "skipAd";
        public static final String ADD_CLICK = "addClick";
        public static final String SKIP_TIME = "skipTime";
        public static final String LINK_TEXT = "linkTxt";
        public static final String IS_CLICKABLE = "isClickable";
        public static final String START_TIME = "startTime";
        public static final String FIVE_SECOND_POINT = "fiveSecondPoint";
        public static final String EXCLUSIVE = "exclusive";
        public static final String CLOSE_ACT = "closeAct";
        public static final String ADRIVER_PIXEL = "adriverPixel";
        public List<String> clickTracking = new ArrayList<>();
        public int id = 0;
        public int skipTime = 0;
        public String linkText = "";
        public boolean isClickable = false;
        public AdvMediaFile[] mediaFiles;
        public AdvMediaFile mraidFile;
        public String skipAdv = null;
        public String addClick = null;
        public String link = null;
        public List<Tracking> trackings;
        public int startTime = -1;
        public String fiveSecondPoint = null;
        public String adriverPixel = null;
        public boolean exclusive = false;
        public boolean closeAct = false;
    }

    public static class Tracking {
        public static final String START = "start";
        public static final String CREATIVE_VIEW = "creativeView";
        public static final String FIRST_QUARTILE = "firstQuartile";
        public static final String MIDPOINT = "midpoint";
        public static final String THIRD_QUARTILE = "thirdQuartile";
        public static final String COMPLETE = "complete";

        public static final String PAUSE = "pause";
        public static final String MUTE = "mute";
        public static final String FULLSCREEN ="fullscreen";

        public String event;
        public String url;
    }

    public static class AdvMediaFile {
        public String type;
        public String url;
        public int duration;
        public Integer bitrate;
    }

    public static class ExtensionUrl {
        public static final int SCOPE_SESSION = 0;
        public static final int SCOPE_BLOCK = 1;

        public static final int METHOD_REPLACE = 0;
        public static final int METHOD_APPEND = 1;

        /**
         * scope and method start at -1, which is outside the SCOPE_ and METHOD_ constants.
         */
        public int scope = -1;
        public String urlPart;
        public int method = -1;
        public String isFinal;
    }

    public static class ExtensionTracks {
        public ArrayList<String> onVastLoad;
        public ArrayList<String> onVastEmpty;
    }
}
