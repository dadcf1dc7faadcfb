/*
 * Answers voice search queries by looking up TV channels and video-on-demand titles on a remote
 * API and returning them as search suggestion rows. Each query reloads request headers from a
 * cookies JSON file and the list of VOD sources, then takes the search text from the URI's last
 * path segment. A per-query thread pool first fetches and filters the channel list, then runs one
 * title search per source in parallel. Both result sets are sorted by how closely their titles
 * match the query and merged behind an empty cursor that names the suggestion columns. The query
 * text is also appended to a local analytics file.
 */
package com.belnevel.mediaapp.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belnevel.symphony.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProviderVoiceSearch extends ContentProvider {
    private static final String SERVER_PROD = ProviderVoiceSearchData.SERVER_PROD;
    private static final String URL_SCHEME = ProviderVoiceSearchData.URL_SCHEME;
    private static final String MIME_TYPE = "video/mp4";
    private static final String THUMBNAIL_WIDTH = "400";
    private static final String THUMBNAIL_HEIGHT = "225";
    /**
     * Passed as the limit of each per-source title search, so a query returns at most this many
     * VOD rows per source.
     */
    private static final String VOD_LIMIT = "5";

    /**
     * Both deep links end with an open parameter; the source id or channel id is appended directly
     * after it.
     */
    private static final String DEEPLINK_SHOW_CONTENT_CARD =
            URL_SCHEME + "://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=";
    private static final String DEEPLINK_PLAY_CHANNEL =
            URL_SCHEME + "://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=";

    /**
     * Has no rows; it only supplies the seven suggestion column names, in the order every channel
     * and VOD row is filled.
     */
    private static MatrixCursor VIDEO_META_DATA_CURSOR =
            new MatrixCursor(new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2
                    , SearchManager.SUGGEST_COLUMN_CONTENT_TYPE, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE
                    , SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR
                    , SearchManager.SUGGEST_COLUMN_DURATION});

    private static final String PATH_TO_COOKIES = "/InTV/MediaApp/Cookies.json";
    private static final String ANALYTICS_FILE_NAME = "voiceSearchAnalytics.json";

    /**
     * Matches the seven suggestion columns; channel and VOD cursors are built with this many
     * unnamed columns.
     */
    private static final int NUM_FIELDS = 7;

    /**
     * Maps each VOD source id to its display title. It is filled by setSources and never cleared,
     * so sources from earlier queries stay. Its keys decide which sources are searched, and its
     * values become VOD subtitles.
     */
    Map<String, String> m_sources = new HashMap<>();
    /**
     * Stays null until the cookies file has been parsed once; a later failed parse keeps the
     * previous value.
     */
    private JSONObject m_cookiesJson;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * One suggestion row; productionYear and duration stay 0 when the source data lacks them.
     */
    class VideoMetaData {
        public String title;
        public String subtitle;
        public String mimeType;
        public String imagePath;
        public String deepLinkUrl;
        public int productionYear;
        public int duration;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Cookies must be loaded before setSources, since every request copies them into its
        // headers.
        parseCoookies();
        setSources();
        try {
            String title = uri.getLastPathSegment();

            // No title, an empty title or the literal "dummy" returns no cursor at all.
            if ( title == null || title.isEmpty() || title.compareTo("dummy") == 0 )
                return null;

            saveTitleForFirebaseAnalytics(title);

            // A fresh pool per query, sized to the processor count and shut down once both result
            // sets are in.
            ExecutorService executor =  Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

            // getChannelsCursor blocks on its future, so the channel request finishes before the
            // VOD searches are submitted.
            MatrixCursor channelsCursor = getChannelsCursor(executor, title);
            MatrixCursor vodTitlesCursor = getVodTitlesCursor(executor, title);

            executor.shutdown();

            // A failed channel or VOD step gives null here, which MergeCursor skips, so the other
            // results are still returned.
            return new MergeCursor(
                    new Cursor[]{VIDEO_META_DATA_CURSOR, channelsCursor, vodTitlesCursor});
        } catch (Exception e) {
            // Any exception that escapes the steps above yields no cursor.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //Не используется
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        //Не используется
        return 0;
    }

    /**
     * Fetches the full channel list and keeps the channels matching m_channelTitle; any failure
     * yields null instead of an exception.
     */
    class ChannelsCursorMaker implements Callable<MatrixCursor>{

        private String m_channelTitle;

        ChannelsCursorMaker(String channelTitle) {
            m_channelTitle = channelTitle;
        }

        @Override
        public MatrixCursor call() {
            try {
                String jsonStr = getChannelsJsonStr();
                return makeCursorWithMatchingChannels(m_channelTitle, jsonStr);
            } catch (Exception e) {
            }
            return null;
        }
    }

    private MatrixCursor getChannelsCursor(ExecutorService executor, String title) {
        try {
            Future<MatrixCursor> futureCursorChannels = executor.submit(new ChannelsCursorMaker(title));

            return futureCursorChannels.get();
        }
        catch (Exception e) {
        }
        return null;
    }

    private MatrixCursor getVodTitlesCursor(ExecutorService executor, String title) {
        try {
            List<VideoMetaData> resultVodsList = getVodTitlesMetaData(executor, title);
            // Results from all sources are pooled before sorting, so the order ranks matches
            // across sources rather than per source.
            Collections.sort(resultVodsList, getVideoDataComparator(title));

            MatrixCursor vodTitlesCursor =  new MatrixCursor(new String[NUM_FIELDS]);
            for(VideoMetaData videoMetaData : resultVodsList) {
                Object[] row = new Object[]{videoMetaData.title, videoMetaData.subtitle, videoMetaData.mimeType
                        , videoMetaData.imagePath, videoMetaData.deepLinkUrl, videoMetaData.productionYear
                        , videoMetaData.duration};
                vodTitlesCursor.addRow(row);
            }
            return vodTitlesCursor;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Runs one title search against one source; a network or parse failure yields null, which the
     * caller drops.
     */
    class VodTitlesListGenerator implements Callable<List<VideoMetaData>> {
        private String m_sourceId;
        private String m_vodTitle;

        VodTitlesListGenerator(String sourceId, String vodTitle) {
            m_sourceId = sourceId;
            m_vodTitle = vodTitle;
        }

        @Override
        public List<VideoMetaData> call() {
            try {
                String jsonStr = getJsonStrVodByTitle(m_sourceId, m_vodTitle);
                List<VideoMetaData> resultVodsList = makeVodTitlesList(m_sourceId, jsonStr);
                return resultVodsList;
            } catch (Exception e) {
            }
            return null;
        }
    }

    private List<VideoMetaData> getVodTitlesMetaData(ExecutorService executor ,String title) throws Exception{
        List<VideoMetaData> resultVodList = new ArrayList<VideoMetaData>();

        List<VodTitlesListGenerator> callables = new ArrayList<VodTitlesListGenerator>();
        for (String sourceId : m_sources.keySet())
            callables.add(new VodTitlesListGenerator(sourceId, title));
        // invokeAll waits for every search; results are gathered in m_sources key order before the
        // caller sorts them.
        List<Future<List<VideoMetaData>>> futures = executor.invokeAll(callables);

        for (Future<List<VideoMetaData>> future : futures) {
            List<VideoMetaData>videoList = future.get();
            if (videoList != null)
                resultVodList.addAll(videoList);
        }
        return resultVodList;
    }

    private MatrixCursor makeCursorWithMatchingChannels(String title, String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // The response must be an object with a "channels" array, otherwise the whole channel step
        // fails.
        JSONArray channelsJson = jsonObject.getJSONArray("channels");
        List<VideoMetaData> channelsList = getChannelsMetaData(channelsJson, title);
        Collections.sort(channelsList, getVideoDataComparator(title));

        MatrixCursor vodByChannel = new MatrixCursor(new String[NUM_FIELDS]);
        for(VideoMetaData videoMetaData : channelsList) {
            // Channels have no production year or duration; those columns stay null
            Object[] row = new Object[]{videoMetaData.title, videoMetaData.subtitle, videoMetaData.mimeType
                    , videoMetaData.imagePath, videoMetaData.deepLinkUrl, null, null};
            vodByChannel.addRow(row);
        }
        return vodByChannel;
    }

    private String getChannelTitle(JSONObject channel) throws Exception {
        String originalTitle = channel.getString("title");
        int toTrim = originalTitle.indexOf('_');
        // Drops everything up to and including the first underscore, e.g. "12_News" becomes
        // "News"; a title without one is kept whole.
        return  toTrim != -1 ? originalTitle.substring(toTrim + 1) : originalTitle;
    }

    /**
     * A channel is kept if the query contains one of its genres, if its title contains the query,
     * or if the MetaPhoneRussian codes of title and query are equal and both non-empty; all
     * comparisons ignore case.
     */
    private List<VideoMetaData> getChannelsMetaData(JSONArray channelsJson, String title) throws Exception {
        MetaPhoneRussian metaPhone = new MetaPhoneRussian();
        String titleEncoded = metaPhone.encode(title);
        String titleEncodedLowerCase = titleEncoded.toLowerCase();
        String titleLowerCase = title.toLowerCase();

        List<VideoMetaData> channelsList = new ArrayList<>();
        for (int i = 0; i < channelsJson.length(); i++) {
            try {
                JSONObject channel = channelsJson.getJSONObject(i);
                // A channel lacking info.metaInfo, a title or a thumbnail throws and is skipped
                // alone by the catch below, without ending the loop.
                JSONObject metaInfo = channel.getJSONObject("info").getJSONObject("metaInfo");

                String channelTitle = getChannelTitle(metaInfo);

                JSONArray channelGenresJson = metaInfo.optJSONArray("genres");
                boolean hasTitleInGenres = false;
                if (channelGenresJson != null) {
                    for (int j = 0; j < channelGenresJson.length(); j++) {
                        // The test is query-contains-genre, so a query such as "news today"
                        // matches a genre "news", and an empty genre string matches every query.
                        if (titleLowerCase.contains(channelGenresJson.getString(j).toLowerCase())) {
                            hasTitleInGenres = true;
                            break;
                        }
                    }
                }

                String channelTitleEncoded = metaPhone.encode(channelTitle);
                // Two empty codes would compare equal, so code equality only counts when both are
                // non-empty; the substring test applies either way.
                boolean isEncodedValid = !channelTitleEncoded.isEmpty() && !titleEncoded.isEmpty();
                boolean isEncodedEqual = channelTitleEncoded.toLowerCase().equals(titleEncodedLowerCase);
                boolean isTitleContains = channelTitle.toLowerCase().contains(titleLowerCase);
                boolean isTitleInChannels = (isEncodedValid && (isEncodedEqual || isTitleContains)) ||
                        (!isEncodedValid && isTitleContains);

                if(isTitleInChannels || hasTitleInGenres)
                    addChannelsMetaData(channelTitle, channel, channelsList);
            }
            catch (Exception e) {
            }
        }
        return channelsList;
    }

    private void addChannelsMetaData(String channelTitle, JSONObject channel, List<VideoMetaData> channelsList) throws Exception {
        // Uses the first thumbnail's URL and appends fixed size parameters, e.g.
        // url?width=400&height=225.
        String channelImagePath = channel.getJSONObject("info").getJSONObject("mediaInfo")
                .getJSONArray("thumbnails").getJSONObject(0).getString("url");

        String channelId = channel.getString("id");
        VideoMetaData videoMetaData = new VideoMetaData();
        videoMetaData.title = channelTitle;
        videoMetaData.subtitle = "TV";
        videoMetaData.mimeType = MIME_TYPE;
        videoMetaData.imagePath = channelImagePath + "?width=" + THUMBNAIL_WIDTH + "&height=" + THUMBNAIL_HEIGHT;
        videoMetaData.deepLinkUrl = DEEPLINK_PLAY_CHANNEL + channelId;
        channelsList.add(videoMetaData);
    }

    /**
     * Puts closer matches first. A longer common substring with the query wins. With equal
     * substrings, the smaller indexOf of that substring in the title wins. With the same index
     * too, the shorter title wins. E.g. for query "news", "news 24" (common "news", length 4)
     * sorts before "sport" (common "s", length 1) because 1 - 4 is negative.
     */
    private Comparator<VideoMetaData> getVideoDataComparator(String title) {
        return new Comparator<VideoMetaData>() {
            @Override
            public int compare(VideoMetaData o1, VideoMetaData o2) {
                String lcs1 = getLongestCommonSubstring(o1.title, title);
                String lcs2 = getLongestCommonSubstring(o2.title, title);
                Integer minLength, maxLength;
                if (lcs1.equals(lcs2)) {
                    Integer index1 = o1.title.indexOf(lcs1);
                    Integer index2 = o2.title.indexOf(lcs2);
                    if (index1.equals(index2)) {
                        minLength = o1.title.length();
                        maxLength = o2.title.length();
                    }
                    else {
                        minLength = index1;
                        maxLength = index2;
                    }
                }
                else {
                    minLength = lcs2.length();
                    maxLength = lcs1.length();
                }

                return minLength - maxLength;
            }
        };
    }

    private List<VideoMetaData> makeVodTitlesList(String sourceId, String jsonStr) throws Exception {
        List<VideoMetaData> vodList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonStr);
        JSONArray titlesJson = jsonObject.getJSONArray("titles");
        for (int i = 0; i < titlesJson.length(); i++) {
            try {
                JSONObject title = titlesJson.getJSONObject(i);
                String imagePath = title.getJSONArray("posters").getJSONObject(0).getString("path");
                String titleId = title.getString("id");
                JSONArray yearsJson = title.optJSONArray("years");
                // A missing years array or first entry gives 0, which leaves the field at its
                // default 0.
                int productionYear = yearsJson != null ? yearsJson.optInt(0) : 0;
                int duration = title.optInt("duration");
                VideoMetaData videoMetaData = new VideoMetaData();
                videoMetaData.title = title.getString("title");
                videoMetaData.subtitle = m_sources.get(sourceId);
                // Series get ". Сериал" appended to the source title unless the source id is
                // "archive".
                if (!sourceId.equals("archive") && title.optBoolean("hasSeries"))
                    videoMetaData.subtitle += ". Сериал";
                videoMetaData.mimeType = MIME_TYPE;
                videoMetaData.imagePath = imagePath;
                // The title id is URL-encoded, e.g. source films and id "a b" give
                // ...&source=films&content_id=a+b.
                videoMetaData.deepLinkUrl = DEEPLINK_SHOW_CONTENT_CARD + sourceId + "&content_id=" + URLEncoder.encode(titleId, "UTF-8");
                if (productionYear != 0)
                    videoMetaData.productionYear = productionYear;
                if (duration != 0)
                    videoMetaData.duration = duration * 1000;

                vodList.add(videoMetaData);

            } catch (Exception e) {}
        }
        return vodList;
    }

    private void setSources() {
        try {
            // Both timeouts are 3000 ms; on any failure m_sources keeps what it already had, and
            // if it is empty no VOD search runs.
            URL url = new URL(SERVER_PROD + "/vod/v2");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            addCookies(conn);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            String jsonStr = getStringFromStream(new InputStreamReader(conn.getInputStream()));
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("sources");
            for (int i =0; i < jsonArray.length(); i++) {
                JSONObject source = jsonArray.getJSONObject(i);
                String id = source.getString("id");
                String title = source.getString("title");
                m_sources.put(id, title);
            }
        }
        catch (Exception e) { }
    }

    private String getChannelsJsonStr() throws Exception {
        URL url = new URL( SERVER_PROD + "/channels");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        addCookies(conn);
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        String jsonStr = getStringFromStream(new InputStreamReader(conn.getInputStream()));
        return jsonStr;
    }

    private String getJsonStrVodByTitle(String sourceId, String title) throws Exception {
        // The query is lowercased and URL-encoded, e.g. "Star Wars" becomes star+wars.
        String titleLowerCasePart = URLEncoder.encode(title.toLowerCase(), "UTF-8");
        URL url = new URL(SERVER_PROD + "/vod/v2/" + sourceId + "/search-titles?limit=" + VOD_LIMIT + "&query=" + titleLowerCasePart);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        addCookies(conn);
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        String jsonStr = getStringFromStream(new InputStreamReader(conn.getInputStream()));
        return jsonStr;
    }

    private void parseCoookies() {
        try {
            // Utils.getFilesDir result plus a fixed relative path; a missing or invalid file
            // leaves m_cookiesJson unchanged.
            String filePath = Utils.getFilesDir(getContext()) + PATH_TO_COOKIES;
            String jsonStr = getStringFromStream(new FileReader(filePath));
            m_cookiesJson = new JSONObject(jsonStr);
        } catch (Exception e) {
        }
    }

    private void addCookies(HttpURLConnection conn) {
        try {
            // Every top-level key becomes a request header with its string value; while
            // m_cookiesJson is null the exception is caught and the request goes out without these
            // headers.
            Iterator<String> keys = m_cookiesJson.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();

                conn.setRequestProperty(key, m_cookiesJson.getString(key));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Appends the query to the "titles" array of a local JSON file, starting a new one-element
     * array when the file is absent, empty or lacks that array; every failure is swallowed so the
     * search continues.
     */
    private void saveTitleForFirebaseAnalytics(String title) {
        String filePath;
        try {
            filePath = Utils.getFilesDir(getContext()) + "/" + ANALYTICS_FILE_NAME;
            File analyticsFile = new File(filePath);
            if (!analyticsFile.exists() || analyticsFile.length() == 0) {
                writeTitleForFirebaseAnalytics(analyticsFile, title);
            } else {
                JSONObject jsonObject = MAPPER.readValue(analyticsFile, JSONObject.class);
                JSONArray lastTitles = jsonObject.optJSONArray("titles");
                if (lastTitles == null) {
                    writeTitleForFirebaseAnalytics(analyticsFile, title);
                } else {
                    lastTitles.put(title);
                    MAPPER.writeValue(analyticsFile, jsonObject.toString());
                }
            }
        } catch(Exception e) {}
    }

    private void writeTitleForFirebaseAnalytics(File analyticsFile, String title) {
        try {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(title);
            jsonObject.put("titles", jsonArray);
            MAPPER.writeValue(analyticsFile, jsonObject.toString());
        } catch(Exception e) {}
    }

    /**
     * num[i][j] holds the length of the common run ending at s1[i] and s2[j], extended from
     * num[i-1][j-1]. Only a strictly longer run replaces the result, so among equal lengths the
     * first found wins. Returns lowercased text from s1, and null or empty input gives "". Memory
     * is s1.length × s2.length ints.
     */
    private static String getLongestCommonSubstring(String s1, String s2){
        StringBuilder result = new StringBuilder();
        if (s1 == null || s2 == null || s1.isEmpty() || s2.isEmpty())
            return "";
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        int[][] num = new int[s1.length()][s2.length()];
        int startIndex = 0, currentIndex = 0;
        int len = 0;
        for (int i = 0; i < s1.length(); i++)
        {
            for (int j = 0; j < s2.length(); j++)
            {
                if (s1.charAt(i) == s2.charAt(j))
                {
                    if (i == 0 || j == 0)
                        num[i][j] = 1;
                    else
                        num[i][j] = 1 + num[i - 1][j - 1];

                    if (num[i][j] > len)
                    {
                        len = num[i][j];
                        currentIndex = i - num[i][j] + 1;
                        // A longer run with the same start as the best so far only adds one
                        // character; otherwise the substring is rebuilt. E.g. s1 "abcd", s2 "bc":
                        // at 'b' the result is "b" with start 1, at 'c' the run length is 2 with
                        // start 1 again, so 'c' is appended to give "bc".
                        if (startIndex == currentIndex)
                            result.append(s1.charAt(i));
                        else {
                            result = new StringBuilder();
                            result.append(s1.substring(currentIndex, i + 1));
                            startIndex = currentIndex;
                        }
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Lines are concatenated without line breaks; the reader is closed once input ends.
     */
    private static String getStringFromStream(InputStreamReader streamReader) throws Exception {
        BufferedReader in = new BufferedReader(streamReader);
        String line;
        StringBuffer response = new StringBuffer();
        while ((line = in.readLine()) != null)
            response.append(line);
        in.close();
        return response.toString();
    }
}
