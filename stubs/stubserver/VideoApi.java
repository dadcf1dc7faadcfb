/*
 * Replacement for the video service that the player SDK and its framework call; part of
 * StubServer. Its hosts:
 * - api.valvonex.ru: mobileapi app version info and whoami (the region check); light ads, by
 *   content and place;
 * - api.video-platform.example: mobileapi video and compilation info, purchase options;
 * - api.vod.example: light timestamp, content files (signed) and watch reports;
 * - api.video.example: light additional data (signed), and the media files themselves.
 * The answers come from stubs/data/video-api/catalogue.json. Nothing is ever paid for: purchase
 * options list no purchase, and paid content gets no files. Media links expire after the
 * catalogue's link lifetime (the second they expire is part of their path). The media files are
 * placeholders: an MP4 holds only the boxes that give its length, tracks and frame size; an HLS
 * playlist lists segments that are not served.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class VideoApi implements StubServer.Api {
    static final String[] HOSTS = {"api.valvonex.ru", "api.video-platform.example", "api.vod.example", "api.video.example"};

    private static final String MEDIA_HOST = "https://api.video.example";
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/(\\d+)/([A-Za-z0-9-]+)\\.(mp4|m3u8|srt)");
    /** Frame sizes of the quality suffixes of the format names. */
    private static final Map<String, int[]> FRAME_SIZES = new HashMap<>();

    static {
        FRAME_SIZES.put("lo", new int[]{512, 288});
        FRAME_SIZES.put("hi", new int[]{768, 432});
        FRAME_SIZES.put("SHQ", new int[]{1024, 576});
        FRAME_SIZES.put("HD720", new int[]{1280, 720});
        FRAME_SIZES.put("HD1080", new int[]{1920, 1080});
    }

    /** JSON-RPC and MAPI error codes that the clients know. */
    private static final int ERROR_REGION = 333;
    private static final int ERROR_ARGUMENT = 400;
    private static final int ERROR_NOT_FOUND = 1220;
    private static final int ERROR_NOT_ALLOWED = 4500;

    private final JSONObject mCatalogue;
    private final AtomicInteger mWatchIds = new AtomicInteger();

    VideoApi(File data) throws Exception {
        mCatalogue = new JSONObject(StubServer.read(new File(data, "catalogue.json")));
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) throws Exception {
        final String path = request.path;
        if (path.equals("/light/") && request.method.equals("POST"))
            return light(request);
        if (request.host.equals("api.video.example")) {
            Matcher media = MEDIA.matcher(path);
            return media.matches() ? media(Long.parseLong(media.group(1)), Integer.parseInt(media.group(2)), media.group(3), media.group(4)) : null;
        }
        if (request.host.equals("api.valvonex.ru")) {
            if (path.equals("/mobileapi/geocheck/whoami/v6/"))
                return whoAmI(request);
            if (path.equals("/mobileapi/appversioninfo/v5/"))
                return versionInfo(request);
        } else if (request.host.equals("api.video-platform.example")) {
            if (path.equals("/mobileapi/videoinfo/v5/"))
                return contentInfo(request, false);
            if (path.equals("/mobileapi/compilationinfo/v5/"))
                return contentInfo(request, true);
            if (path.equals("/mobileapi/billing/v1/purchase/content/options/"))
                return purchaseOptions(request);
        }
        return null;
    }

    // ------------------------------------------------------------------ mobileapi

    private StubServer.Response whoAmI(StubServer.Request request) throws Exception {
        final JSONObject app = app(request.query.get("app_version"));
        if (app == null)
            return mapiError(ERROR_ARGUMENT, "Unknown app_version");
        final String region = mCatalogue.getString("region");
        if (!contains(app.getJSONArray("regions"), region))
            return mapiError(ERROR_REGION, "The application is unavailable in " + region);
        return mapiResult(new JSONObject().put("actual_app_version", app.getInt("actual_app_version")));
    }

    private StubServer.Response versionInfo(StubServer.Request request) throws Exception {
        final JSONObject app = app(request.query.get("app_version"));
        if (app == null)
            return mapiError(ERROR_ARGUMENT, "Unknown app_version");
        return mapiResult(new JSONObject().put("subsite_id", app.getInt("subsite_id"))
                .put("version", app.getString("version")).put("content_formats", app.getJSONArray("content_formats")));
    }

    private StubServer.Response contentInfo(StubServer.Request request, boolean compilation) throws Exception {
        final JSONObject content = content(request.query.get("id"));
        if (content == null || compilation != content.optString("kind").equals("compilation"))
            return mapiError(ERROR_NOT_FOUND, "No " + (compilation ? "compilation" : "video") + " " + request.query.get("id"));
        final JSONObject info = new JSONObject().put("id", content.getInt("id")).put("title", content.getString("title"))
                .put("kind", compilation ? 2 : 1).put("content_paid_types", content.optJSONArray("paid_types"))
                .put("additional_data", trailersInfo(content));
        if (compilation) {
            info.put("episodes", content.getJSONArray("episodes"));
        } else {
            info.put("compilation", content.optInt("compilation", -1)).put("season", content.optInt("season", -1))
                    .put("episode", content.optInt("episode", -1))
                    .put("duration_minutes", (content.getInt("duration") + 59) / 60);
        }
        return mapiResult(info);
    }

    private JSONArray trailersInfo(JSONObject content) throws Exception {
        final JSONArray info = new JSONArray();
        final JSONArray trailers = content.optJSONArray("trailers");
        for (int i = 0; trailers != null && i < trailers.length(); i++) {
            final JSONObject trailer = trailers.getJSONObject(i);
            info.put(new JSONObject().put("additional_data_id", trailer.getInt("id")).put("data_type", "trailer")
                    .put("title", trailer.getString("title")).put("duration", trailer.getInt("duration")));
        }
        return info;
    }

    /** What the content can be bought for; this server holds no purchase. */
    private StubServer.Response purchaseOptions(StubServer.Request request) throws Exception {
        final JSONObject content = content(request.query.get("id"));
        if (content == null)
            return mapiError(ERROR_NOT_FOUND, "No content " + request.query.get("id"));
        final JSONArray options = new JSONArray();
        if (content.has("price")) {
            final JSONArray paidTypes = content.getJSONArray("paid_types");
            for (int i = 0; i < paidTypes.length(); i++) {
                final String paidType = paidTypes.getString(i);
                options.put(new JSONObject().put("object_id", content.getInt("id")).put("object_type", "content")
                        .put("ownership_type", paidType.equals("EST") ? "eternal" : "temporal")
                        .put("product_identifier", paidType.toLowerCase(Locale.ROOT) + "_" + content.getInt("id"))
                        .put("price", content.getString("price")));
            }
        }
        return mapiResult(new JSONObject().put("purchase_options", options).put("purchases", new JSONArray()));
    }

    // ------------------------------------------------------------------ light (JSON-RPC)

    private StubServer.Response light(StubServer.Request request) throws Exception {
        final JSONObject call = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        final Object id = call.opt("id");
        final String method = call.getString("method");
        final JSONArray params = call.optJSONArray("params");
        switch (request.host + " " + method) {
            case "api.vod.example da.timestamp.get":
                return rpcResult(id, String.valueOf(System.currentTimeMillis() / 1000));
            case "api.vod.example da.content.get": {
                final String signatureError = checkSignature(request);
                if (signatureError != null)
                    return rpcError(id, ERROR_ARGUMENT, signatureError);
                return contentFiles(id, params.getInt(0));
            }
            case "api.video.example da.content.get_additional_data": {
                final String signatureError = checkSignature(request);
                if (signatureError != null)
                    return rpcError(id, ERROR_ARGUMENT, signatureError);
                return additionalData(id, params.getInt(0));
            }
            case "api.vod.example da.content.watched":
                return rpcResult(id, JSONObject.NULL);
            case "api.valvonex.ru da.adv.get":
                return rpcResult(id, ads(params.getInt(0), params.optString(2)));
            default:
                return rpcError(id, -32601, "Method not found: " + method);
        }
    }

    /** The content's ads of that place; an ad's files are those of the video it shows. */
    private JSONArray ads(int contentId, String place) throws Exception {
        final JSONObject content = content(String.valueOf(contentId));
        final JSONObject byPlace = content != null ? content.optJSONObject("ads") : null;
        final JSONArray ads = byPlace != null ? byPlace.optJSONArray(place) : null;
        final JSONArray answer = new JSONArray();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            final JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
            answer.put(ad.put("files", files(ad.getInt("video"), ad.getJSONArray("files"), "")));
        }
        return answer;
    }

    /** A content's files, localizations and subtitles; none for content that is not free. */
    private StubServer.Response contentFiles(Object rpcId, int contentId) throws Exception {
        final JSONObject content = content(String.valueOf(contentId));
        if (content == null || content.optString("kind").equals("compilation"))
            return rpcError(rpcId, ERROR_NOT_FOUND, "No video " + contentId);
        if (!contains(content.getJSONArray("paid_types"), "AVOD"))
            return rpcError(rpcId, ERROR_NOT_ALLOWED, "Content " + contentId + " is not paid for");
        final JSONObject video = new JSONObject().put("watchid", contentId + "_" + mWatchIds.incrementAndGet())
                .put("title", content.getString("title")).put("duration", content.getInt("duration"))
                .put("percent_to_mark", 90).put("tns_id", "tns_" + contentId)
                .put("files", files(contentId, content.getJSONArray("files"), ""));
        final JSONArray localizations = content.optJSONArray("localizations");
        if (localizations != null) {
            final JSONArray out = new JSONArray();
            for (int i = 0; i < localizations.length(); i++) {
                final JSONObject localization = localizations.getJSONObject(i);
                out.put(new JSONObject().put("lang", localization.getString("lang"))
                        .put("lang_short_name", localization.getString("lang_short_name"))
                        .put("localization_title", localization.getString("title"))
                        .put("files", files(contentId, localization.getJSONArray("files"),
                                "-" + localization.getString("lang_short_name"))));
            }
            video.put("localizations", out);
        }
        final JSONArray subtitles = content.optJSONArray("subtitles");
        if (subtitles != null) {
            final JSONArray out = new JSONArray();
            for (int i = 0; i < subtitles.length(); i++) {
                final JSONObject subtitle = subtitles.getJSONObject(i);
                out.put(new JSONObject().put("id", subtitle.getInt("id")).put("content_format", "SRT")
                        .put("url", link(contentId, subtitle.getString("lang_short_name") + ".srt"))
                        .put("lang", subtitle.getString("lang")).put("lang_short_name", subtitle.getString("lang_short_name"))
                        .put("description", subtitle.getString("description")));
            }
            video.put("subtitles", out);
        }
        return rpcResult(rpcId, video);
    }

    private StubServer.Response additionalData(Object rpcId, int dataId) throws Exception {
        final JSONObject trailer = trailer(dataId);
        if (trailer == null)
            return rpcError(rpcId, ERROR_NOT_FOUND, "No additional data " + dataId);
        return rpcResult(rpcId, new JSONObject().put("id", dataId).put("data_type", "trailer")
                .put("title", trailer.getString("title")).put("duration", trailer.getInt("duration"))
                .put("files", files(dataId, trailer.getJSONArray("files"), "")));
    }

    private JSONArray files(int id, JSONArray formats, String suffix) throws Exception {
        final JSONArray files = new JSONArray();
        for (int i = 0; i < formats.length(); i++) {
            final String format = formats.getString(i);
            files.put(new JSONObject().put("id", i + 1).put("content_format", format)
                    .put("url", link(id, format + suffix + (format.startsWith("HLS-") ? ".m3u8" : ".mp4"))));
        }
        return files;
    }

    private String link(int id, String name) throws Exception {
        final long expires = System.currentTimeMillis() / 1000 + mCatalogue.getInt("link_lifetime_seconds");
        return MEDIA_HOST + "/media/" + expires + "/" + id + "/" + name;
    }

    /**
     * Null when the request is signed with the keys of its app_version: the hex CMAC (NIST SP
     * 800-38B, over Blowfish) of the timestamp followed by the body; else what is wrong.
     */
    private String checkSignature(StubServer.Request request) throws Exception {
        final JSONObject app = app(request.query.get("app_version"));
        final String ts = request.query.get("ts");
        final String sign = request.query.get("sign");
        if (app == null || ts == null || sign == null)
            return "The request is not signed";
        final byte[] data = (ts + new String(request.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        final StringBuilder expected = new StringBuilder();
        for (byte b : cmac(hex(app.getString("key")), data))
            expected.append(String.format("%02x", b));
        return expected.toString().equals(sign) ? null : "Bad signature";
    }

    private static byte[] cmac(byte[] key, byte[] data) throws Exception {
        final Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
        final byte[] k1 = shifted(cipher.doFinal(new byte[8]));
        final byte[] k2 = shifted(k1);
        final int blocks = Math.max(1, (data.length + 7) / 8);
        final boolean whole = data.length > 0 && data.length % 8 == 0;
        byte[] x = new byte[8];
        for (int b = 0; b < blocks; b++) {
            final byte[] block = new byte[8];
            final int length = Math.min(8, data.length - b * 8);
            System.arraycopy(data, b * 8, block, 0, Math.max(0, length));
            if (b == blocks - 1) {
                if (!whole)
                    block[Math.max(0, length)] = (byte) 0x80;
                for (int i = 0; i < 8; i++)
                    block[i] ^= whole ? k1[i] : k2[i];
            }
            for (int i = 0; i < 8; i++)
                block[i] ^= x[i];
            x = cipher.doFinal(block);
        }
        return x;
    }

    /** Doubling in GF(2^64), as CMAC makes its subkeys. */
    private static byte[] shifted(byte[] in) {
        final byte[] out = new byte[8];
        for (int i = 0; i < 8; i++)
            out[i] = (byte) ((in[i] << 1) | (i < 7 ? (in[i + 1] & 0xff) >>> 7 : 0));
        if ((in[0] & 0x80) != 0)
            out[7] ^= 0x1b;
        return out;
    }

    private static byte[] hex(String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    // ------------------------------------------------------------------ media

    /** A media file of a link that expires at that second. */
    private StubServer.Response media(long expires, int id, String name, String type) throws Exception {
        if (expires < System.currentTimeMillis() / 1000)
            return new StubServer.Response(410, "text/plain", "The link has expired".getBytes(StandardCharsets.UTF_8));
        final JSONObject owner = mediaOwner(id);
        if (owner == null)
            return null;
        if (type.equals("srt"))
            return subtitles(owner, name);
        final String format = name.replaceFirst("-media$", "").replaceFirst("-[a-z]{3}$", "");
        final int[] frame = FRAME_SIZES.get(format.substring(format.lastIndexOf('-') + 1));
        if (frame == null)
            return null;
        final int duration = owner.getInt("duration");
        if (type.equals("m3u8"))
            return new StubServer.Response(200, "application/vnd.apple.mpegurl", playlist(name, duration, frame));
        return new StubServer.Response(200, "video/mp4", mp4(duration, frame));
    }

    /** The content, or the trailer, with that id. */
    private JSONObject mediaOwner(int id) throws Exception {
        final JSONObject content = content(String.valueOf(id));
        return content != null ? content : trailer(id);
    }

    /** The trailer of some content with that id, or null. */
    private JSONObject trailer(int id) throws Exception {
        final JSONArray contents = mCatalogue.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            final JSONArray trailers = contents.getJSONObject(i).optJSONArray("trailers");
            for (int j = 0; trailers != null && j < trailers.length(); j++)
                if (trailers.getJSONObject(j).getInt("id") == id)
                    return trailers.getJSONObject(j);
        }
        return null;
    }

    private StubServer.Response subtitles(JSONObject content, String language) throws Exception {
        final JSONArray subtitles = content.optJSONArray("subtitles");
        for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
            final JSONObject subtitle = subtitles.getJSONObject(i);
            if (!subtitle.getString("lang_short_name").equals(language))
                continue;
            final StringBuilder srt = new StringBuilder();
            final JSONArray cues = subtitle.getJSONArray("cues");
            for (int c = 0; c < cues.length(); c++) {
                final JSONArray cue = cues.getJSONArray(c);
                srt.append(c + 1).append('\n').append(srtTime(cue.getInt(0))).append(" --> ")
                        .append(srtTime(cue.getInt(1))).append('\n').append(cue.getString(2)).append("\n\n");
            }
            return new StubServer.Response(200, "text/plain; charset=utf-8", srt.toString().getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static String srtTime(int ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** A master playlist with the one variant, which lists ten-second segments. */
    private static byte[] playlist(String name, int duration, int[] frame) {
        final StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        if (!name.endsWith("-media")) {
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(frame[0] * frame[1] * 3).append(",RESOLUTION=")
                    .append(frame[0]).append('x').append(frame[1]).append('\n').append(name).append("-media.m3u8\n");
        } else {
            m3u8.append("#EXT-X-TARGETDURATION:10\n");
            for (int start = 0, n = 0; start < duration; start += 10, n++)
                m3u8.append("#EXTINF:").append(Math.min(10, duration - start)).append(".0,\n").append(n).append(".ts\n");
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return m3u8.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An MP4 of that length: 'ftyp', then 'moov' with 'mvhd' and a video and a sound track. */
    private static byte[] mp4(int durationSeconds, int[] frame) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(8 + 108 + 2 * 141);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeLong(0);
        out.writeInt(1000);
        out.writeInt(durationSeconds * 1000);
        out.write(new byte[80]);
        for (String handler : new String[]{"vide", "soun"}) {
            final boolean video = handler.equals("vide");
            out.writeInt(141);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);
            out.write(new byte[72]);
            out.writeInt(video ? frame[0] << 16 : 0);
            out.writeInt(video ? frame[1] << 16 : 0);
            out.writeInt(41);
            out.writeBytes("mdia");
            out.writeInt(33);
            out.writeBytes("hdlr");
            out.writeLong(0);
            out.writeBytes(handler);
            out.write(new byte[13]);
        }
        out.writeInt(8);
        out.writeBytes("mdat");
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ catalogue and answers

    private JSONObject app(String appVersion) throws Exception {
        final JSONArray apps = mCatalogue.getJSONArray("apps");
        for (int i = 0; appVersion != null && i < apps.length(); i++) {
            final JSONObject app = apps.getJSONObject(i);
            if (appVersion.equals(String.valueOf(app.getInt("app_version")))
                    || appVersion.equals(String.valueOf(app.getInt("actual_app_version"))))
                return app;
        }
        return null;
    }

    private JSONObject content(String id) throws Exception {
        final JSONArray contents = mCatalogue.getJSONArray("contents");
        for (int i = 0; id != null && i < contents.length(); i++)
            if (id.equals(String.valueOf(contents.getJSONObject(i).getInt("id"))))
                return contents.getJSONObject(i);
        return null;
    }

    private static boolean contains(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return true;
        return false;
    }

    private static StubServer.Response mapiResult(Object result) throws Exception {
        return StubServer.Response.json(new JSONObject().put("result", result));
    }

    private static StubServer.Response mapiError(int code, String message) throws Exception {
        return StubServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }

    private static StubServer.Response rpcResult(Object id, Object result) throws Exception {
        return StubServer.Response.json(new JSONObject().put("jsonrpc", "2.0").put("id", id).put("result", result));
    }

    private static StubServer.Response rpcError(Object id, int code, String message) throws Exception {
        return StubServer.Response.json(new JSONObject().put("jsonrpc", "2.0").put("id", id)
                .put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
