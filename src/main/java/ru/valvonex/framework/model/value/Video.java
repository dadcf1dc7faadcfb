/*
 * Content item that adds to BaseContent a position in a series (compilation, season, episode), a
 * title string, and poster and thumbnail images. It is built either from a ShortContentInfo or
 * through JsonableReader/JsonableWriter. Image paths are stored with their size segment removed,
 * and the path getters append a requested size suffix when a URL is needed.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.Arrays;

import org.json.JSONException;

import ru.valvonex.framework.R;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class Video extends BaseContent {

    /**
     * Default for compilation, season and episode when the source gives no value.
     */
    public static final int UNDEFINED = -1;
    private static final String TITLE_STRING = "title_string";
    private static final String TV_THUMB_SIZES = "/640x360/";
    private static final String POSTER_ORIGINALS = "poster_originals";
    private static final String THUMB_ORIGINALS = "thumb_originals";
    /**
     * Thumbnail suffix read from resources on the first getThumb call and kept for the rest of the
     * process.
     */
    private static String sThumbSuffix;

    @Value
    public int compilation = UNDEFINED;
    @Value
    public int season = UNDEFINED;
    @Value
    public int episode = UNDEFINED;

    @Value(jsonKey = TITLE_STRING)
    public String title_string = null;

    //Изображения
    @Value
    public Image poster = null;
    @Value
    public Image thumb = null;

    public Video() {

    }

    /**
     * Copies the listing fields one by one; genres and categories are copied with Arrays.copyOf,
     * so later changes to the source arrays do not reach this object.
     */
    public Video(ShortContentInfo contentInfo) {
        this.id = contentInfo.id;
        this.title = contentInfo.title;
        this.title_string = contentInfo.titleString;
        this.description = contentInfo.description;
        this.isVideo = contentInfo.isVideo;
        this.ivi_rating_10 = contentInfo.ivi_rating_10;
        this.kp_rating = contentInfo.kp_rating;
        this.imdb_rating = contentInfo.imdb_rating;
        this.year = contentInfo.year;
        this.kind = contentInfo.kind;
        this.country = contentInfo.country;
        this.genres = contentInfo.genres != null ? Arrays.copyOf(contentInfo.genres, contentInfo.genres.length) : null;
        this.categories = contentInfo.categories != null ? Arrays.copyOf(contentInfo.categories, contentInfo.categories.length) : null;

        if (!TextUtils.isEmpty(contentInfo.poster)) {
            // Удаляем постфикс с размером
            final String posterPath = contentInfo.poster.replaceFirst("/\\d+x\\d+/", "");
            this.poster = new Image();
            this.poster.path = posterPath;
        }

        String thumb = contentInfo.getThumb();
        if (!TextUtils.isEmpty(thumb)) {
            // Удаляем постфикс с размером
            final String thumbPath = thumb.replaceFirst("/\\d+x\\d+/", "");
            this.thumb = new Image();
            this.thumb.path = thumbPath;
        }

        this.compilation = contentInfo.compilation;
        this.season = contentInfo.season;
        this.episode = contentInfo.episode;

        this.duration_minutes = contentInfo.duration_minutes;
        this.content_paid_types = contentInfo.content_paid_types;
        this.productOptions = contentInfo.productOptions;
        this.unavailable_on_current_subsite = contentInfo.unavailable_on_current_subsite;
        this.fake = contentInfo.fake;
        this.preorderable = contentInfo.preorderable;
        this.watch_time = contentInfo.watch_time;
        this.airplay_availability = contentInfo.airplay_availability;
    }

    /**
     * Only the first image of the array is kept; a missing or empty array gives null.
     */
    private Image readFirstImageFromJsonArray(JsonableReader reader, String arrayName) throws JSONException {
        final Image[] arr = reader.readObjectArray(arrayName, Image.class);
        final Image image;
        if (!ArrayUtils.isEmpty(arr)) {
            image = arr[0];
        } else {
            image = null;
        }
        return image;
    }

    @Override
    public void read(JsonableReader reader) throws JSONException {
        super.read(reader);
        // The series fields and images are read only when AllFields is false.
        if (!reader.AllFields) {
            compilation = reader.readInt("compilation", UNDEFINED);
            season = reader.readInt("season", UNDEFINED);
            episode = reader.readInt("episode", UNDEFINED);
            poster = readFirstImageFromJsonArray(reader, POSTER_ORIGINALS);
            thumb = readFirstImageFromJsonArray(reader, THUMB_ORIGINALS);

            // isVideo is false only when kind equals 2 and true for any other kind, overwriting
            // whatever value it held before.
            isVideo = kind != 2;
        }
    }

    @Override
    public void write(JsonableWriter writer) throws JSONException {
        super.write(writer);
        if (!writer.AllFields) {
            writer.writeInt("compilation", compilation);
            writer.writeInt("season", season);
            writer.writeInt("episode", episode);
            // Each image is written as a one-element array under the same key that read takes the
            // first element from, so a write then a read gives the same image back.
            if (poster != null) {
                writer.writeObjectArray(POSTER_ORIGINALS, new Image[]{poster});
            }
            if (thumb != null) {
                writer.writeObjectArray(THUMB_ORIGINALS, new Image[]{thumb});
            }
        }
    }

    /**
     * Truncates toward zero to one decimal place and uses a comma separator, e.g. 7.86f gives 78
     * tenths and so "7,8"; the value is not rounded.
     */
    public static String normalizeFloat(float num) {
        final int truncateMultilpecationDecPlaces = 10;
        final int truncateValue = (int) (num * truncateMultilpecationDecPlaces);
        final int res = truncateValue / truncateMultilpecationDecPlaces;
        final int rest = truncateValue % truncateMultilpecationDecPlaces;
        return res + "," + rest;
    }

    public String getPosterPath() {
        return poster != null ? poster.path : null;
    }

    /**
     * Returns null when there is no poster, otherwise the stored path with size appended as is.
     */
    public String getPosterPath(String size) {
        String path = getPosterPath();
        return path != null ? path + size : null;
    }

    public String getThumbPath() {
        return thumb != null ? thumb.path : null;
    }

    public String getThumbTv() {
        return getThumbPath(TV_THUMB_SIZES);
    }

    /**
     * The first call needs the Presenter singleton's application context; later calls reuse the
     * cached suffix.
     */
    public String getThumb() {
        if (sThumbSuffix == null) {
            final Context context = Presenter.getInst().getApplicationContext();
            sThumbSuffix = context.getString(R.string.collection_suffix_grid);
        }
        return getThumbPath(sThumbSuffix);
    }

    public String getThumbPath(String size) {
        String path = getThumbPath();
        return path != null ? path + size : null;
    }

    /**
     * Integer-divides watch_time by 60 and compares it with one less than duration_minutes, e.g.
     * 5340 and 90 give 89 >= 89, which is true; a duration of 0 counts any non-negative watch_time
     * as watched.
     */
    public boolean isWatched() {
        return (watch_time / 60) >= (duration_minutes - 1);
    }
}
