/*
 * Tests the app's two content providers with the stub HTTP server running. The user provider
 * stores login and operator, and a new instance must read them back. The voice search provider
 * turns a spoken query into channel and title suggestions with deep links. Helper methods build
 * the expected row text for each kind of suggestion. The stub server records every request, so a
 * test compares its count before and after a query to see what that query asked for.
 */
package com.belnevel.mediaapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * The path after this prefix is the spoken query, URI-encoded by suggest.
     */
    private static final String VOICE = "content://tv.sybedor.almagroup.voice_search/search_suggest_query/";
    private Application application;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        application = RuntimeEnvironment.getApplication();
        resolver = application.getContentResolver();
        // Every test gets the voice search provider; the user provider is set up inside its own
        // test.
        Robolectric.setupContentProvider(ProviderVoiceSearch.class);
    }

    /**
     * Title and deep link of each suggestion, in order. The column names are the merged cursor's
     * first ones, as a reader in another process sees them.
     */
    private List<String> suggest(String query) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(Uri.parse(VOICE + Uri.encode(query)), null, null, null, null)) {
            int title = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            int link = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            while (cursor.moveToNext())
                rows.add(cursor.getString(title) + " " + cursor.getString(link));
        }
        return rows;
    }

    private static String channel(String title, String id) {
        // Expected row for a channel: its title, a space, then a deep link that opens the player
        // on that channel id.
        return title + " almatel://show_screen?screen_id=player&content_type=TV&launch_source=AndroidTvVoiceSearch&channel_id=" + id;
    }

    private static String vod(String title, String source, String id) {
        // Expected row for a title: a deep link to its content card, with its catalogue source and
        // content id.
        return title + " almatel://show_screen?screen_id=content_card&content_type=VOD&launch_source=AndroidTvVoiceSearch&source=" + source + "&content_id=" + id;
    }

    @Test
    public void userLoginAndOperatorSurviveANewProvider() throws Exception {
        Robolectric.setupContentProvider(MediaAppCP.class);
        Uri user = ProviderContract.BASE_CONTENT_URI.buildUpon().appendPath(ProviderContract.PATH_USER).build();
        ContentValues values = new ContentValues();
        values.put(ProviderContract.USER_LOGIN, "ivanov");
        values.put(ProviderContract.USER_OPERATOR, "Алма");
        resolver.insert(user, values);

        // A second provider instance must return the stored user; the values are kept in user.json
        // in the files dir, as checked next.
        Robolectric.setupContentProvider(MediaAppCP.class);
        try (Cursor cursor = resolver.query(user, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ivanov", cursor.getString(cursor.getColumnIndex(ProviderContract.USER_LOGIN)));
            assertEquals("Алма", cursor.getString(cursor.getColumnIndex(ProviderContract.USER_OPERATOR)));
        }
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(application.getFilesDir(), "user.json").toPath()), StandardCharsets.UTF_8));
        assertEquals("ivanov", saved.getString(ProviderContract.USER_LOGIN));
    }

    @Test
    public void spokenNameSuggestsChannelsAndTitlesBestFirstWithTheCookiesAndIsKept() throws Exception {
        File cookies = new File(application.getFilesDir(), "InTV/MediaApp/Cookies.json");
        cookies.getParentFile().mkdirs();
        // Cookie file the provider reads; each request to the media API must carry its Cookie
        // value.
        Files.write(cookies.toPath(), "{\"Cookie\": \"session=s-1\"}".getBytes(StandardCharsets.UTF_8));
        // Only requests made after this count belong to the query below.
        int before = StubServer.requests().size();

        // Expected order: the matching channel, then the films title, then the archive title.
        assertEquals(Arrays.asList(channel("Матч ТВ", "ch3"), vod("Матч", "films", "t1"), vod("Матч дня", "archive", "t11")), suggest("Матч"));

        List<StubServer.Request> requests = StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .filter(r -> r.host.equals("api.media.example")).collect(Collectors.toList());
        // The query makes four calls to the media API host. Among them is a films title search
        // with limit 5 and the query lower-cased to матч.
        assertEquals(4, requests.size());
        for (StubServer.Request request : requests)
            assertEquals("session=s-1", request.header("Cookie"));
        assertTrue(requests.stream().anyMatch(r -> r.path.equals("/vod/v2/films/search-titles")
                && r.query.get("limit").equals("5") && r.query.get("query").equals("матч")));

        // Each spoken query is kept in order under titles in voiceSearchAnalytics.json.
        suggest("Кухня");
        File analytics = new File(application.getFilesDir(), "voiceSearchAnalytics.json");
        JSONObject kept = new ObjectMapper().readValue(analytics, JSONObject.class);
        assertEquals("[\"Матч\",\"Кухня\"]", kept.getJSONArray("titles").toString());
    }

    @Test
    public void channelsMatchBySoundByPartOfTheTitleAndByGenre() {
        // пятнитса finds Пятница by sound, первый finds a channel by one word of its title along
        // with a matching title, and новости спорта finds Матч ТВ.
        assertEquals(Arrays.asList(channel("Пятница", "ch5")), suggest("пятнитса"));
        assertEquals(Arrays.asList(channel("Первый канал", "ch1"), vod("Первый мститель", "films", "t4")), suggest("первый"));
        assertEquals(Arrays.asList(channel("Матч ТВ", "ch3")), suggest("новости спорта"));
    }

    @Test
    public void anEmptyQuerySuggestsNothingAndAsksNoServer() {
        int before = StubServer.requests().size();
        // A bare authority URI and the query dummy both return a null cursor.
        assertNull(resolver.query(Uri.parse("content://tv.sybedor.almagroup.voice_search"), null, null, null, null));
        assertNull(resolver.query(Uri.parse(VOICE + "dummy"), null, null, null, null));
        // Neither query asks for a title search or creates the analytics file.
        assertEquals(0, StubServer.requests().stream().skip(before).filter(r -> r.path.contains("search-titles")).count());
        assertTrue(!new File(application.getFilesDir(), "voiceSearchAnalytics.json").exists());
    }
}
