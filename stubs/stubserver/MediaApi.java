/*
 * Replacement for the TV API server (https://api.media.example:8449) that the voice search
 * provider calls; part of StubServer. It serves the VOD sources, the channels, and each source's
 * titles that hold the query, from the files in stubs/data/media-api.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaApi implements StubServer.Api {
    private static final Pattern SEARCH_TITLES = Pattern.compile("/vod/v2/([^/]+)/search-titles");

    private final File mData;

    MediaApi(File data) {
        mData = data;
    }

    @Override
    public StubServer.Response answer(StubServer.Request request) throws Exception {
        if (request.path.equals("/vod/v2"))
            return StubServer.Response.json(load("sources.json"));
        if (request.path.equals("/channels"))
            return StubServer.Response.json(load("channels.json"));
        Matcher search = SEARCH_TITLES.matcher(request.path);
        if (search.matches())
            return searchTitles(search.group(1), request);
        return null;
    }

    /** The source's titles that hold the query, case-insensitively, at most limit of them. */
    private StubServer.Response searchTitles(String source, StubServer.Request request) throws Exception {
        File file = new File(mData, "titles-" + source + ".json");
        if (!file.isFile())
            return null;
        String query = request.query.getOrDefault("query", "").toLowerCase(new Locale("ru"));
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "20"));
        JSONArray titles = new JSONObject(StubServer.read(file)).getJSONArray("titles");
        JSONArray found = new JSONArray();
        for (int i = 0; i < titles.length() && found.length() < limit; i++) {
            JSONObject title = titles.getJSONObject(i);
            if (title.getString("title").toLowerCase(new Locale("ru")).contains(query))
                found.put(title);
        }
        return StubServer.Response.json(new JSONObject().put("titles", found));
    }

    private JSONObject load(String name) throws Exception {
        return new JSONObject(StubServer.read(new File(mData, name)));
    }
}
