/*
 * Downloads a VAST ad document over HTTP, parses it into a Vast value, and walks wrapper chains so
 * each level carries the tracking URLs of the levels above it. getVast with a URL opens the
 * connection, buffers the body when no length is given, and passes the stream to the InputStream
 * overload. That overload reads VAST, then Ad, then InLine or Wrapper, and fills impressions,
 * extension settings, tracking events, click tracking and media files. collectVasts then asks each
 * Vast for its child breadth-first, and collectAudits copies the parent's audits into each child.
 * Load failures are reported to the AdvErrorListener and give null rather than an exception.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.valvonex.framework.media.adv.AdvStatistics;
import ru.valvonex.framework.model.value.Vast;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.SingleCookieStore;

public class VastHelper {
    private static final boolean DEBUG_EMULATE_EMPTY_VAST = false;

    /**
     * Depth limit for wrapper chains: collectVasts asks a Vast for its child only while its
     * innerLevel is below 4.
     */
    public static final int MAX_VAST_INNER_LEVEL = 4;

    /**
     * Returns null on failure. Malformed URLs, non-200 statuses and network or parse errors are
     * reported to errorListener as VAST_LOAD_ERROR. An empty body, or a document without VAST or
     * Ad, gives null without a report.
     */
    public static Vast getVast(String vastUrl, int connectionTimeout, int adOrderId, int adVideoId, final AdvProblemContext.AdvErrorListener errorListener) {
        InputStream result = null;
        Vast res = null;
        try {
            L.dTag("ADV", "Requesting VAST from url: ", vastUrl);
            URL url;
            try {
                url = new URL(vastUrl);
            } catch (MalformedURLException e) {
                errorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, e.getMessage(), vastUrl, adOrderId, adVideoId, null);
                return null;
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(connectionTimeout);
            urlConnection.setReadTimeout(connectionTimeout);
            urlConnection.connect();
            // Cookies for this URL go through the process-wide SingleCookieStore instance after
            // connect and before the status is read.
            SingleCookieStore.getInstance().processCookies(url);
            int code = urlConnection.getResponseCode();

            if (code == 200) {
                // The content length decides how the body is read. A positive length parses
                // straight from the connection stream. -1 (unknown length) reads the whole body
                // into memory and keeps it only if it is non-empty. 0 leaves result null, so
                // nothing is parsed and null is returned.
                int l = urlConnection.getContentLength();
                if (l > 0) {
                    result = urlConnection.getInputStream();
                } else if (l < 0) {
                    final byte[] bytes = IoUtils.readBytes(urlConnection.getInputStream(), true);
                    if (!ArrayUtils.isEmpty(bytes)) {
                        result = new ByteArrayInputStream(bytes);
                    }
                }
            } else {
                // Any status other than 200 becomes an IOException, so the catch block below
                // reports it the same way as network and parse errors.
                throw new IOException(String.format("Bad server response code %s, %s", code, url));
            }
            if (result != null) {
                res = VastHelper.getVast(result);
                if (res != null && res.extUrl != null) {
                    L.d("Vast ext url: ", res.extUrl.urlPart);
                    L.d("isFinal: ", res.extUrl.isFinal);
                }
            }
        } catch (SAXException | ParserConfigurationException | IOException | ParseException e) {
            L.dTag("ADV", "Getting of vast failed with exception ", e.getMessage());
            errorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_LOAD_ERROR, e.getMessage(), vastUrl, adOrderId, adVideoId, null);
            return null;
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (IOException ignored) {
                }
            }
        }
        return res;
    }

    /**
     * Returns the first non-blank trimmed child value of the element. It returns "" when the
     * element is null or has no children, and null when every child value is blank. Example: a
     * whitespace text node followed by a CDATA section " x " skips the first, because it trims to
     * empty, and returns "x".
     */
    private static String getNode(final Element node) {
        if (node == null) return "";
        String res = null;
        final NodeList nl = node.getChildNodes();
        if (nl.getLength() == 0) return "";
        for (int i = 0; i < nl.getLength(); i++) {
            final Node item = nl.item(i);
            if (item != null) {
                res = item.getNodeValue().trim();
            }
            if (!TextUtils.isEmpty(res)) {
                break;
            }
        }
        if (TextUtils.isEmpty(res)) res = null;
        return res;
    }

    /**
     * Only the integer 1 is true; "0", "2", null and non-numeric text are all false, since
     * parseInt(null) also throws NumberFormatException.
     */
    private static boolean parseFlag(final String value) {
        try {
            return Integer.parseInt(value) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Searches descendants at any depth and returns the first match in document order, or null;
     * callers use null to stop parsing early.
     */
    private static Element getFirstItem(final Element n, final String tag) {
        Element item = null;
        final NodeList lst = n.getElementsByTagName(tag);
        if (lst != null && lst.getLength() > 0) item = (Element) lst.item(0);
        return item;
    }

    private static Document getDocument(final InputStream is) throws SAXException, IOException, ParserConfigurationException {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Keep external entities out of documents loaded from the network, where the parser supports it
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        // The factory is namespace-unaware by default, so tags are matched by their literal names,
        // such as VAST and Ad.
        final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        return documentBuilder.parse(is);
    }

    /**
     * Walks the wrapper chain breadth-first. Each dequeued Vast is asked for its child using its
     * own innerLevel, and the parent's audits are merged into that child before it is queued.
     * Every visited Vast is added to the result, root first. A Vast whose innerLevel is 4 or more
     * is still added but never expanded. A null parent gives an empty list.
     */
    public static List<Vast> collectVasts(Vast parentVast, int connectionTimeout, int adOrderId, int adVideoId, final AdvProblemContext.AdvErrorListener errorListener) {
        final List<Vast> result = new ArrayList<>();
        if (parentVast == null) {
            return result;
        }
        final Queue<Vast> vastList = new LinkedList<>();
        vastList.add(parentVast);
        Vast childVast;
        while (!vastList.isEmpty()) {
            Vast vast = vastList.remove();
            if (vast.innerLevel < VastHelper.MAX_VAST_INNER_LEVEL) {
                childVast = vast.getChildVast(vast.innerLevel, connectionTimeout, adOrderId, adVideoId, errorListener);
                if (childVast != null) {
                    vastList.add(childVast);
                    // Merging happens before the child is dequeued, so when the child is expanded
                    // it already holds everything from the levels above and passes it further
                    // down.
                    collectAudits(vast, childVast);
                }
            }
            result.add(vast);
        }
        return result;
    }

    /**
     * A null extension track list or clickTracking list on the parent side adds nothing to the
     * child.
     */
    private static void collectAudits(Vast vast, Vast childVast) {
        // Impressions accumulate, so the deepest Vast in a chain holds the impressions of every
        // level above it.
        childVast.impressions = ArrayUtils.concat(childVast.impressions, vast.impressions);
        // Missing child lists are created first, so after this method a child never has null
        // onVastEmpty or onVastLoad lists.
        if (childVast.extensionTracks.onVastEmpty == null) {
            childVast.extensionTracks.onVastEmpty = new ArrayList<>();
        }
        if (childVast.extensionTracks.onVastLoad == null) {
            childVast.extensionTracks.onVastLoad = new ArrayList<>();
        }
        if (vast.extensionTracks.onVastEmpty != null) {
            childVast.extensionTracks.onVastEmpty.addAll(vast.extensionTracks.onVastEmpty);
        }
        if (vast.extensionTracks.onVastLoad != null) {
            childVast.extensionTracks.onVastLoad.addAll(vast.extensionTracks.onVastLoad);
        }

        // A wrapper child without ad data gets an empty VastAdv so the parent's event and click
        // trackings have somewhere to go. A non-wrapper child with no vastAdv receives none of
        // them.
        if (childVast.wrapper && childVast.vastAdv == null) {
            childVast.vastAdv = new Vast.VastAdv();
        }
        if (vast.vastAdv != null && childVast.vastAdv != null) {
            if (childVast.vastAdv.trackings == null) {
                childVast.vastAdv.trackings = new ArrayList<>();
            }
            if (vast.vastAdv.trackings != null) {
                childVast.vastAdv.trackings.addAll(vast.vastAdv.trackings);
            }
            if (childVast.vastAdv.clickTracking == null) {
                childVast.vastAdv.clickTracking = new ArrayList<>();
            }
            if (vast.vastAdv.clickTracking != null) {
                childVast.vastAdv.clickTracking.addAll(vast.vastAdv.clickTracking);
            }
        }
    }

    /**
     * Reads only the first Ad of the first VAST element and prefers InLine over Wrapper; null
     * means one of these is missing. A missing Creatives, Creative or Linear returns a Vast whose
     * vastAdv was never set.
     */
    public static Vast getVast(final InputStream is) throws SAXException, IOException, ParserConfigurationException, ParseException {
        final Vast result = new Vast();

        final Document doc = getDocument(is);
        if (doc == null) {
            return null;
        }
        final Element vastElem = (Element) doc.getElementsByTagName("VAST").item(0);
        if (vastElem == null) {
            return null;
        }
        final Element adElem = (Element) vastElem.getElementsByTagName("Ad").item(0);
        if (adElem == null) {
            return null;
        }
        Element inline = getFirstItem(adElem, "InLine");
        if (inline == null) {
            inline = getFirstItem(adElem, "Wrapper");
            if (inline == null) return null;

            L.dTag("ADV", "Vast is wrapper");
            result.wrapper = true;
            // For a wrapper, the first VASTAdTagURI text is only stored in innerVastLink; nothing
            // is fetched here.
            final NodeList list = inline.getElementsByTagName("VASTAdTagURI");
            final int length = list.getLength();
            if (length > 0) {
                final Element e = (Element) list.item(0);
                result.innerVastLink = getNode(e);  // Can be null
            }
        }
        // Impression tags are gathered at any depth; an entry may be "" or null as getNode
        // returns, and impressions stays unset when there are none.
        final NodeList impressions = inline.getElementsByTagName("Impression");
        if (impressions != null) {
            final int len = impressions.getLength();
            if (len > 0) {
                result.impressions = new String[len];
                for (int i = 0; i < len; i++) {
                    result.impressions[i] = getNode((Element) impressions.item(i));
                }
            }
        }
        // Extension values fill this VastAdv, but it is attached only at the end, and only when
        // media exists or the Vast is a wrapper. Values such as skipTime are therefore lost on an
        // inline ad without playable media or on any early return below.
        final Vast.VastAdv vastAdv = new Vast.VastAdv();
        final Element extensions = getFirstItem(inline, "Extensions");
        if (extensions != null) {
            final NodeList extension = extensions.getElementsByTagName("Extension");
            for (int i = 0; i < extension.getLength(); i++) {
                final Element ext = (Element) extension.item(i);
                final String type = ext.getAttribute("type");
                // Extension types match exactly and case-sensitively; a missing type attribute
                // reads as "" and, like unknown types, is ignored.
                if (type.equals("Urlmod")) {
                    handleUrlmod(result, ext);
                    continue;
                }
                if (type.equals("CustomTracking")) {
                    handleTrackings(result, ext);
                    continue;
                }
                if ("addClick".equals(type)) {
                    vastAdv.addClick = getNode(ext);
                    continue;
                }
                if ("skipTime".equals(type)) {
                    // skipTime and startTime use the minutes:seconds form, unlike Duration, which
                    // is parsed as HH:mm:ss.
                    vastAdv.skipTime = shortTimeStrToSecs(getNode(ext));
                    continue;
                }
                if ("skipAd".equals(type)) {
                    vastAdv.skipAdv = getNode(ext);
                    continue;
                }
                if ("isClickable".equals(type)) {
                    // A missing or non-numeric value counts as false. In any case it is
                    // overwritten later from the ClickThrough link.
                    vastAdv.isClickable = parseFlag(getNode(ext));
                    continue;
                }
                if ("linkTxt".equals(type)) {
                    vastAdv.linkText = getNode(ext);
                    continue;
                }
                if ("startTime".equals(type)) {
                    vastAdv.startTime = shortTimeStrToSecs(getNode(ext));
                    continue;
                }
                if ("fiveSecondPoint".equals(type)) {
                    vastAdv.fiveSecondPoint = getNode(ext);
                    continue;
                }
                if ("adriverPixel".equals(type)) {
                    vastAdv.adriverPixel = getNode(ext);
                    continue;
                }
                if ("exclusive".equals(type)) {
                    vastAdv.exclusive = parseFlag(getNode(ext));
                }
                if ("closeAct".equals(type)) {
                    // Only the exact text yes enables closeAct; a blank or missing value gives
                    // false.
                    vastAdv.closeAct = "yes".equals(getNode(ext));
                }
            }
        }
        // onVastLoad audits from a CustomTracking extension are sent as soon as the extensions are
        // read, before creatives are parsed and whether or not the ad has media.
        checkOnLoadTracking(result);

        final Element creatives = getFirstItem(inline, "Creatives");
        if (creatives == null) return result;
        L.d("We have <Creatives> tag");
        Element creative = getFirstItem(creatives, "Creative");
        if (creative == null) return result;
        // getAttribute returns "" for a missing attribute, so the id attribute is used whenever
        // AdID is absent or empty.
        result.adId = creative.getAttribute("AdID");
        if (TextUtils.isEmpty(result.adId)) {
            result.adId = creative.getAttribute("id");
        }
        L.d("We have <Creative> tag");
        final Element linear = getFirstItem(creative, "Linear");
        if (linear == null) return result;
        L.d("We have <Linear> tag");
        final Element duration = getFirstItem(linear, "Duration");
        // A missing or unparsable Duration leaves 0, and every media file then carries that 0.
        int roll_duration = 0;
        if (duration != null) {
            roll_duration = longTimeStrToSecs(getNode(duration));
        }
        final Element trackingEvents = getFirstItem(linear, "TrackingEvents");
        if (trackingEvents != null) {
            final NodeList trackings = trackingEvents.getElementsByTagName("Tracking");
            if (trackings != null) {
                final int len1 = trackings.getLength();
                if (len1 > 0) {
                    // Tracking events become ordered event and URL pairs; the list stays null when
                    // there is no TrackingEvents element or it has no Tracking children.
                    vastAdv.trackings = new ArrayList<>(trackings.getLength());
                    for (int i = 0; i < len1; i++) {
                        final Vast.Tracking tracking = new Vast.Tracking();
                        final Element ttag = (Element) trackings.item(i);
                        tracking.event = ttag.getAttribute("event");
                        tracking.url = getNode(ttag);
                        vastAdv.trackings.add(tracking);
                    }
                }
            }
        }
        final Element videoClicks = getFirstItem(linear, "VideoClicks");
        if (videoClicks != null) {
            final NodeList clicksTracks = videoClicks.getElementsByTagName("ClickTracking");
            if (clicksTracks != null) {
                final int len1 = clicksTracks.getLength();
                if (len1 > 0) {
                    vastAdv.clickTracking = new ArrayList<>();
                    for (int i = 0; i < len1; i++) {
                        final Element tracking = (Element) clicksTracks.item(i);
                        vastAdv.clickTracking.add(getNode(tracking));
                    }
                }
            }
        }
        final Element videoClick = getFirstItem(linear, "ClickThrough");
        if (videoClick != null) {
            vastAdv.link = getNode(videoClick);
        }
        vastAdv.isClickable = !TextUtils.isEmpty(vastAdv.link);
        final List<Vast.AdvMediaFile> mediaFileList = new ArrayList<>();
        final List<Vast.AdvMediaFile> mraidFileList = new ArrayList<>();
        final Element mediaFiles = getFirstItem(linear, "MediaFiles");
        // MediaFile tags are read from MediaFiles when present, else from anywhere under Linear.
        // An inline ad with neither gets a fresh empty VastAdv, which isEmpty reports as empty,
        // and the extension values collected above are discarded.
        if (mediaFiles != null) {
            final NodeList mediaFile = mediaFiles.getElementsByTagName("MediaFile");
            if (mediaFile != null && mediaFile.getLength() > 0) {
                fillMediaFiles(mediaFile, mediaFileList, mraidFileList, roll_duration);
            }
        } else {
            final NodeList mediaFile = linear.getElementsByTagName("MediaFile");
            if (mediaFile != null && mediaFile.getLength() > 0) {
                fillMediaFiles(mediaFile, mediaFileList, mraidFileList, roll_duration);
            } else if (!result.wrapper) {
                result.vastAdv = new Vast.VastAdv();
                return result;
            }
        }

        // Playable files are ordered by ascending bitrate, so mediaFiles[0] has the lowest; the
        // sort is stable, so equal bitrates keep document order.
        Collections.sort(mediaFileList, new Comparator<Vast.AdvMediaFile>() {
            @Override
            public int compare(Vast.AdvMediaFile advMediaFile, Vast.AdvMediaFile advMediaFile2) {
                return advMediaFile.bitrate.compareTo(advMediaFile2.bitrate);
            }
        });
        vastAdv.mediaFiles = new Vast.AdvMediaFile[mediaFileList.size()];
        for (int i = 0; i < mediaFileList.size(); i++) {
            vastAdv.mediaFiles[i] = mediaFileList.get(i);
        }
        if (!mraidFileList.isEmpty()) {
            // Only the first MRAID file in document order is kept.
            vastAdv.mraidFile = mraidFileList.get(0);
        }

        // A wrapper keeps its VastAdv even without media so its trackings and click trackings
        // reach collectAudits.
        if (vastAdv.mediaFiles.length > 0 || vastAdv.mraidFile != null || result.wrapper) {
            result.vastAdv = vastAdv;
        }

        return result;
    }

    /**
     * Each CustomTracking extension replaces both lists with new ones, so with several such
     * extensions only the last one's URLs remain. Tracking events other than onVastEmpty and
     * onVastLoad are ignored.
     */
    private static void handleTrackings(final Vast model, final Element ext) {
        final NodeList tracks = ext.getElementsByTagName("Tracking");
        final int len1 = tracks.getLength();
        model.extensionTracks.onVastEmpty = new ArrayList<>();
        model.extensionTracks.onVastLoad = new ArrayList<>();
        for (int j = 0; j < len1; j++) {
            final Element track = (Element) tracks.item(j);
            if (track.getAttribute("event").equals("onVastEmpty")) {
                model.extensionTracks.onVastEmpty.add(getNode(track));
            } else if (track.getAttribute("event").equals("onVastLoad")) {
                model.extensionTracks.onVastLoad.add(getNode(track));
            }
        }
    }

    /**
     * scope block maps to 1 and session to 0; method replace maps to 0 and append to 1; other
     * values leave the ExtensionUrl defaults. urlPart is the first urlpart text, or "" when there
     * is no urlpart tag. A later Urlmod extension replaces an earlier one.
     */
    private static void handleUrlmod(final Vast result, final Element ext) {
        final Vast.ExtensionUrl url = new Vast.ExtensionUrl();
        url.isFinal = ext.getAttribute("final");
        final String scope = ext.getAttribute("scope");
        if (scope.equals("block")) {
            url.scope = 1;
        } else if (scope.equals("session")) {
            url.scope = 0;
        }
        final String method = ext.getAttribute("method");
        if (method.equals("replace")) {
            url.method = 0;
        } else if (method.equals("append")) {
            url.method = 1;
        }
        url.urlPart = getNode(getFirstItem(ext, "urlpart"));
        result.extUrl = url;
    }

    /**
     * Keeps the onVastLoad URLs for which AdvStatistics.isAuditEmpty is false and posts them as a
     * String array through the Presenter singleton with message id 6129. Nothing is sent when the
     * list is missing, empty or entirely filtered out.
     */
    private static void checkOnLoadTracking(final Vast parent) {
        if (parent == null || parent.extensionTracks == null || parent.extensionTracks.onVastLoad == null || parent.extensionTracks.onVastLoad.isEmpty()) {
            return;
        }
        final List<String> result = new ArrayList<>();
        for (String url : parent.extensionTracks.onVastLoad) {
            if (!AdvStatistics.isAuditEmpty(url)) {
                result.add(url);
            }
        }
        if (!result.isEmpty()) {
            Presenter.getInst().sendModelMessage(6129, result.toArray(new String[result.size()]));
        }
    }

    /**
     * Only two kinds of file are kept. video/mp4 files with a URL go to mediaFileList, and
     * text/html files with a URL and an MRAID apiFramework go to mraidFileList; everything else is
     * dropped. Example: apiFramework VPAID is skipped before its bitrate is read, while type
     * video/webm is read but added to neither list. Every kept file gets the Linear's duration.
     */
    private static void fillMediaFiles(final NodeList mediaFile, final List<Vast.AdvMediaFile> mediaFileList, final List<Vast.AdvMediaFile> mraidFileList, final int roll_duration) {
        for (int j = 0; j < mediaFile.getLength(); j++) {
            final Element element = (Element) mediaFile.item(j);
            final String apiFrameWork = element.getAttribute("apiFramework");
            if (apiFrameWork != null && apiFrameWork.contains("VPAID")) {
                continue;
            }
            final Vast.AdvMediaFile file = new Vast.AdvMediaFile();
            final String bitrate = element.getAttribute("bitrate");
            if (!TextUtils.isEmpty(bitrate)) {
                // A non-numeric bitrate is logged and leaves the default value.
                try {
                    file.bitrate = Integer.parseInt(bitrate);
                } catch (NumberFormatException e) {
                    L.e(e);
                }
            }
            file.type = element.getAttribute("type");
            file.url = getNode(element);
            file.duration = roll_duration;
            if ("video/mp4".equals(file.type) && !TextUtils.isEmpty(file.url)) {
                mediaFileList.add(file);
            } else if ("text/html".equals(file.type) && !TextUtils.isEmpty(file.url) && apiFrameWork != null && apiFrameWork.contains("MRAID")) {
                mraidFileList.add(file);
            }
        }
    }

    /**
     * Parses a VAST time string of format "HH:mm:ss".
     *
     * @return time in seconds
     */
    public static int longTimeStrToSecs(String t) {
        int s = 0;
        if (!TextUtils.isEmpty(t)) {
            final String[] parts = t.split(":");
            final long ms;
            try {
                // Example: "01:02:03" gives 3600 + 120 + 3 = 3723. Fewer than three parts, or a
                // part that is not an integer, throws; the exception is logged and the result
                // stays 0.
                ms = Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L + Integer.parseInt(parts[2]);
                s = (int) ms;
            } catch (Exception ignored) {
                L.e(ignored);
            }
        }
        return s;
    }

    private static int shortTimeStrToSecs(final String t) {
        int s = 0;
        if (!TextUtils.isEmpty(t)) {
            final String[] parts = t.split(":");
            try {
                // Example: "01:30" gives 90. Text without a colon throws
                // ArrayIndexOutOfBoundsException, which is caught like a parse error and leaves 0;
                // parts after the second are ignored.
                s = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            } catch (Exception ignored) {
                L.e(ignored);
            }
        }
        return s;
    }

    /**
     * A Vast is empty unless it has a VastAdv with an MRAID file or at least one media file, so a
     * wrapper holding only trackings counts as empty.
     */
    public static boolean isEmpty(final Vast vast) {
        return vast == null
                || vast.vastAdv == null
                || vast.vastAdv.mraidFile == null && (vast.vastAdv.mediaFiles == null || vast.vastAdv.mediaFiles.length == 0);
    }
}
