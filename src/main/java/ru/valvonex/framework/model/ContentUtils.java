/*
 * Keeps process-wide lookup tables of categories, genres and countries keyed by id, and builds the
 * comma-separated description lines shown for videos and compilations from them. The fill methods
 * replace the tables wholesale, and the getters and the string builders read them, so titles only
 * gain country and genre names after the tables have been filled. Title strings are cached back
 * onto the passed ShortContentInfo or Video objects, so later calls reuse them. The remaining
 * helpers reshape content arrays and format person names, subtitles, localizations, play progress
 * and age-restriction text.
 */
package ru.valvonex.framework.model;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Assert;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.BaseContent;
import ru.valvonex.framework.model.value.BaseContentInfo;
import ru.valvonex.framework.model.value.Category;
import ru.valvonex.framework.model.value.Country;
import ru.valvonex.framework.model.value.Genre;
import ru.valvonex.framework.model.value.Person;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.StringUtils;

public class ContentUtils {

    /**
     * Genre id 202 is never written into a title by appendGenres.
     */
    private final static int GENRE_EMPTY = 202;
    /**
     * Genres with priority at or below this value are left out of the picker lists built by
     * getGenresInfo.
     */
    private final static int MIN_GENRE_PRIORITY = 100;

    /**
     * Static and shared by all threads; each table is read and written inside a block synchronized
     * on the table itself.
     */
    private final static LongSparseArray<Category> CATEGORIES = new LongSparseArray<>();
    private final static LongSparseArray<Genre> GENRES = new LongSparseArray<>();
    private final static LongSparseArray<Country> COUNTRIES = new LongSparseArray<>();
    /**
     * Holds the hru of categories and genres alike, keyed by id, so a category and a genre with
     * the same id share one entry. It is guarded by the CATEGORIES lock, not its own.
     */
    private final static LongSparseArray<String> HRUS = new LongSparseArray<>();

    public static Category getCategory(long id) {
        synchronized (CATEGORIES) {
            return CATEGORIES.get(id);
        }
    }

    public static Genre getGenre(long id) {
        synchronized (GENRES) {
            return GENRES.get(id);
        }
    }

    public static String getHru(long id) {
        // Locks CATEGORIES because fillCategoriesGenresMap writes HRUS only while holding that
        // lock.
        synchronized (CATEGORIES) {
            return HRUS.get(id);
        }
    }

    public static Country getCountry(long id) {
        synchronized (COUNTRIES) {
            return COUNTRIES.get(id);
        }
    }

    /**
     * A null or empty array leaves all three tables untouched. Otherwise they are cleared and
     * rebuilt, so old ids vanish. Locks are taken in the order CATEGORIES then GENRES.
     */
    public static void fillCategoriesGenresMap(Category[] categories) {
        if (!ArrayUtils.isEmpty(categories)) {
            synchronized (CATEGORIES) {
                CATEGORIES.clear();
                HRUS.clear();
                synchronized (GENRES) {
                    GENRES.clear();

                    for (Category category : categories) {
                        if (!ArrayUtils.isEmpty(category.genres)) {
                            for (Genre genre : category.genres) {
                                // A genre id repeated across categories keeps the genre from the
                                // later category.
                                GENRES.put(genre.id, genre);
                                HRUS.put(genre.id, genre.hru);
                            }
                        }
                        CATEGORIES.put(category.id, category);
                        // Put after the category's genres, so a category id equal to one of its
                        // genre ids ends up with the category's hru.
                        HRUS.put(category.id, category.hru);
                    }
                }
            }
        }
    }

    public static void fillCountriesMap(Country[] countries) {
        if (!ArrayUtils.isEmpty(countries)) {
            synchronized (COUNTRIES) {
                COUNTRIES.clear();
                for (Country country : countries) {
                    COUNTRIES.put(country.id, country);
                }
            }
        }
    }

    @NonNull
    public static List<Category> getCategories() {
        synchronized (CATEGORIES) {
            // Copies the values under the lock so callers can iterate the list without holding it.
            // The order follows the sparse array's ascending id order.
            final List<Category> categories = new ArrayList<>(CATEGORIES.size());

            for (int i = 0; i < CATEGORIES.size(); i++) {
                categories.add(CATEGORIES.valueAt(i));
            }
            return categories;
        }
    }

    /**
     * Returns parallel arrays of titles and ids for a genre picker. Index 0 is always the
     * select_genres_item placeholder with id 0. If no category matches, only the placeholder is
     * returned.
     */
    public static Pair<String[], Integer[]> getGenresInfo(Resources resources, int categoryId) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D2FB970015", resources);
        final ArrayList<String> genres = new ArrayList<>();
        final ArrayList<Integer> ids = new ArrayList<>();

        genres.add(resources.getString(R.string.select_genres_item));
        ids.add(0);

        for (Category category : getCategories()) {
            if (category.id == categoryId) {
                final Genre[] genresArray = category.genres != null ? category.genres : new Genre[0];
                for (Genre genre : genresArray) {
                    // Strict comparison: priority 101 is listed, priority 100 is not.
                    if (genre.priority > MIN_GENRE_PRIORITY) {
                        genres.add(genre.title);
                        ids.add(genre.id);
                    }
                }
                // Only the first category with a matching id is used.
                break;
            }
        }
        return new Pair<>(genres.toArray(new String[genres.size()]), ids.toArray(new Integer[ids.size()]));

    }

    @NonNull
    public static List<Country> getCountries() {
        final List<Country> countries = new ArrayList<>();

        synchronized (COUNTRIES) {
            for (int i = 0; i < COUNTRIES.size(); i++) {
                countries.add(COUNTRIES.valueAt(i));
            }

            return countries;
        }
    }

    /**
     * Stores the result in contentInfo.titleString as well as returning it. A video entry whose
     * video is null is formatted as a compilation.
     */
    public static String createTitleString(Resources resources, final ShortContentInfo contentInfo) {
        if (contentInfo != null) {
            if (contentInfo.isVideo && contentInfo.video != null) {
                contentInfo.titleString = createTitleString(contentInfo.year, contentInfo.video.genres, contentInfo.video.country);
            } else {
                contentInfo.titleString = ContentUtils.createCompilationTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
            }
            return contentInfo.titleString;
        } else {
            return null;
        }
    }

    /**
     * strings generation
     */

    public static String createTitleString(int year, int[] genres, long country) {
        // Parts are joined with ", " only when something precedes them. For example, year 2010, a
        // known country and two known genres give "2010, <country>, <genre1>, <genre2>". With year
        // 0 and an unknown country, the genres alone start the line.
        final StringBuilder sb = new StringBuilder();
        if (year > 0) {
            sb.append(year);
        }
        appendCountry(sb, country);
        appendGenres(sb, genres, null);
        return sb.toString();
    }

    public static String createContentTitleString(Resources resources,
                                                  int year, int[] genres, long country, int duration_minutes) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516C416BE0006", resources);
        final StringBuilder sb = new StringBuilder();
        if (year > 0) {
            sb.append(year);
        }
        appendCountry(sb, country);
        appendGenres(sb, genres, null);
        // The duration text from BaseUtils is added last, and only when it is non-empty.
        final String duration = BaseUtils.getMinutesText(resources, duration_minutes);
        if (!TextUtils.isEmpty(duration)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(duration);
        }
        return sb.toString();
    }

    public static String createCompilationTitleString(Resources resources, int[] years, int[] genres, long country) {
        Assert.assertNotNull("context == null : 4028818A54AAC8050154AACF40770008", resources);
        return createContentTitleString(resources, years, genres, country);
    }

    /**
     * Genres whose title equals the compilation label, ignoring case, are skipped, and the label
     * is then appended once at the end. For years {2001, 2005} this gives "2001-2005, <country>,
     * <genres>, <label>". If nothing else was written, the result is an empty string without the
     * label.
     */
    public static String createContentTitleString(Resources resources, int[] years, int[] genres, long country) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516C236B60005", resources);
        final StringBuilder sb = new StringBuilder();
        appendYears(sb, years);
        final String compilation = resources.getString(R.string.kind_compilation_genre);
        appendCountry(sb, country);
        appendGenres(sb, genres, compilation);
        if (sb.length() > 0) {
            sb.append(", ").append(compilation);
        }
        return sb.toString();
    }

    /**
     * Uses only the first and last elements, so {2001, 2003, 2005} prints "2001-2005". If the
     * first year is zero or negative, nothing is written for any year.
     */
    public static void appendYears(StringBuilder sb, int[] years) {
        if (!ArrayUtils.isEmpty(years) && years[0] > 0) {
            if (years.length == 1) {
                sb.append(years[0]);
            } else {
                sb.append(years[0]).append('-').append(years[years.length - 1]);
            }
        }
    }

    public static void updateContentTitleString(Resources resources, final ShortContentInfo contentInfo) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516BE960F0002", resources);
        if (contentInfo != null) {
            // Like createTitleString, a video entry with a null video falls through to the
            // compilation format.
            if (contentInfo.isVideo && contentInfo.video != null) {
                contentInfo.titleString = createContentTitleString(resources,
                        contentInfo.year, contentInfo.video.genres, contentInfo.video.country, contentInfo.video.duration_minutes);
            } else {
                contentInfo.titleString = createCompilationTitleString(resources, contentInfo.years, contentInfo.genres, contentInfo.country);
            }
        }
    }

    /**
     * An empty or null array does nothing. A null element fails the assertion and stops the loop
     * partway, leaving earlier entries already updated.
     */
    public static void updateContentTitleStrings(Resources resources, final ShortContentInfo[] contentInfos) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516BD21AF0000", resources);
        if (!ArrayUtils.isEmpty(contentInfos)) {
            for (final ShortContentInfo contentInfo : contentInfos) {
                Assert.assertNotNull("contentInfo == null : 4028818A54AAC8050154AAD05DF9000B", contentInfo);
                updateContentTitleString(resources, contentInfo);
            }

        }
    }

    public static String getVideoTitleString(Resources resources, final Video video) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516CCD875000D", resources);
        Assert.assertNotNull("video == null : 4028818A5516BD21015516CD0EC9000E", video);
        // Caches on the video when title_string is null. A cached empty string is returned as is,
        // unlike getContentTitleString, which rebuilds on empty.
        return video.title_string != null ? video.title_string : (video.title_string = createContentTitleString(resources,
                video.year, video.genres, video.country, video.duration_minutes));
    }

    public static String getContentTitleString(Resources resources, final ShortContentInfo contentInfo) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516CF10C30011", resources);
        Assert.assertNotNull("contentInfo == null : 4028818A5516BD21015516CF4C190012", contentInfo);
        // A non-empty cached title wins. Otherwise the video's own cached or built title is copied
        // into contentInfo, or a compilation-style title is built without a duration.
        if (!TextUtils.isEmpty(contentInfo.titleString)) {
            return contentInfo.titleString;
        } else if (contentInfo.isVideo && contentInfo.video != null) {
            return (contentInfo.titleString = getVideoTitleString(resources, contentInfo.video));
        } else {
            return (contentInfo.titleString = createContentTitleString(resources,
                    contentInfo.years, contentInfo.genres, contentInfo.country));
        }
    }

    public static String getDurationOrCompilationText(Resources resources, final BaseContentInfo contentInfo) {
        Assert.assertNotNull("resources == null : 4028818A5516BD21015516D181380014", resources);
        // A null contentInfo gives null. A video gives its minutes text, and anything else gives
        // the fixed compilation title string.
        return contentInfo != null ? (contentInfo.isVideo ?
                BaseUtils.getMinutesText(resources, contentInfo.duration_minutes) :
                resources.getString(R.string.kind_compilation_title)) : null;
    }

    public static void appendGenres(StringBuilder sb, int[] genres, String excludeGenreTitle) {
        Assert.assertNotNull("builder == null : 4028818A54AAC8050154AAD11117000D", sb);

        if (!ArrayUtils.isEmpty(genres)) {
            for (int genre_id : genres) {
                // Ids not present in the genre table, or genres with empty titles, are silently
                // skipped rather than failing.
                if (genre_id != GENRE_EMPTY) {
                    final Genre genre = getGenre(genre_id);
                    if (genre != null && !TextUtils.isEmpty(genre.title)) {
                        if (excludeGenreTitle == null || !excludeGenreTitle.equalsIgnoreCase(genre.title)) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(genre.title);
                        }
                    }
                }
            }
        }
    }

    public static void appendCountry(StringBuilder sb, long country) {
        Assert.assertNotNull("builder == null : 4028818A54AAC8050154AAD15BB7000E", sb);
        // An unknown country id adds nothing, including the separator.
        final Country countryInfo = getCountry(country);
        if (countryInfo != null && !TextUtils.isEmpty(countryInfo.name)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(countryInfo.name);
        }
    }

    /**
     * src must be non-null. A compilation entry is wrapped in a new Video, while a video entry
     * reuses its video object, which is null if the entry has none.
     */
    public static Video[] videosFromContentInfos(ShortContentInfo[] src) {
        final Video[] result = new Video[src.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = src[i].isVideo ? src[i].video : new Video(src[i]);
        }
        return result;
    }

    /**
     * Keeps non-compilation entries in their order and only the first entry for each compilation
     * id. That entry is changed in place: its title becomes the compilation title, isVideo is
     * cleared and kind is set to 2. Returns null for null or empty input.
     */
    public static ShortContentInfo[] reduceCompilations(ShortContentInfo[] src) {
        ShortContentInfo[] result = null;
        if (!ArrayUtils.isEmpty(src)) {
            final Collection<ShortContentInfo> list = new ArrayList<>(src.length);
            final SparseBooleanArray ids = new SparseBooleanArray();
            for (ShortContentInfo contentInfo : src) {
                if (contentInfo.isCompilation()) {
                    // indexOfKey is negative when this compilation id has not yet been seen.
                    if (ids.indexOfKey(contentInfo.compilation) < 0) {
                        contentInfo.title = contentInfo.compilation_title;
                        contentInfo.isVideo = false;
                        contentInfo.kind = 2;
                        list.add(contentInfo);
                        ids.put(contentInfo.compilation, true);
                    }
                } else {
                    list.add(contentInfo);
                }
            }
            result = list.toArray(new ShortContentInfo[list.size()]);
        }
        return result;
    }

    public static Video[] excludeVideo(Video[] videos, int videoId) {
        // Removes every video with the given id, not only the first. The input array must be
        // non-null.
        final List<Video> result = new ArrayList<>(videos.length);
        for (final Video video : videos) {
            if (videoId != video.id) result.add(video);
        }
        return result.toArray(new Video[result.size()]);
    }

    @NonNull
    public static String getPersonsNames(Person[] persons) {
        StringBuilder sb = new StringBuilder();
        if (!ArrayUtils.isEmpty(persons)) {
            // Adds ", " after every name except the last. A null or empty array gives "".
            for (int i = 0; i < persons.length; i++) {
                final Person person = persons[i];
                sb.append(person.name);
                if (i < persons.length - 1) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    @NonNull
    public static String getSubtitles(ShortContentInfo contentInfo) {
        // Joins the subtitle entries with ", " through StringUtils.concat.
        return StringUtils.concat(contentInfo.subtitles, ", ");
    }

    public static String getLocalizations(ShortContentInfo contentInfo) {
        return StringUtils.concat(contentInfo.localizations, ", ");
    }

    public static void applyContinuePlayProgress(BaseContent baseContent, ProgressBar progressBar) {
        // With no watch time, the bar is hidden. Otherwise progress is a whole percentage of
        // duration_minutes, rounded down. For example, watch_time 1800 gives 30 minutes, and with
        // a 90-minute duration the progress is floor(100 * 30 / 90) = 33.
        if (baseContent.watch_time > 0) {
            final int playTimeInMinutes = getPlayTimeMinutes(baseContent);
            final int progress = (int) Math.floor(100 * ((double) playTimeInMinutes / baseContent.duration_minutes));
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static int getPlayTimeMinutes(BaseContent baseContent) {
        // Divides watch_time by 60 with integer division and counts any positive amount under 60
        // as one minute. So 59 gives 1, 125 gives 2, and 0 or a negative value gives 0.
        return baseContent.watch_time >= 60 ? (baseContent.watch_time / 60) :
                (baseContent.watch_time > 0 ? 1 : 0);
    }

    @NonNull
    public static String getDurationAndRestrictText(Resources resources, ShortContentInfo contentInfo) {
        final String duration = BaseUtils.getMinutesText(resources, contentInfo.duration_minutes);
        // The minutes text, then ", " if it is non-empty, then the restriction and '+'. With an
        // empty duration and restrict 16 this yields "16+".
        return duration + (TextUtils.isEmpty(duration) ? "" : ", ") + contentInfo.restrict + '+';
    }
}
