/*
 * Watch-history row that adds compilation, season and episode columns to WatchHistory. It can be
 * built from a content item or from a database cursor, and written back as ContentValues.
 * SQL_CREATE defines a table with these columns alongside the ones the base class uses.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

public class IviWatchHistory extends WatchHistory {

    /**
     * Column names here must match the COLUMN_ constants below and the names the base class reads
     * and writes.
     */
    public final static String SQL_CREATE = "CREATE TABLE watch_history (_ID INTEGER, compilation_id INTEGER, season INTEGER, episode INTEGER, watch_time INTEGER, duration INTEGER,watch_date INTEGER, watch_duration INTEGER);";

    @Value
    public int compilation_id;

    @Value
    public int season;

    @Value
    public int episode;

    private final static String COLUMN_SEASON = "season";
    private final static String COLUMN_EPISODE = "episode";
    public final static String COLUMN_COMPILATION_ID = "compilation_id";

    public IviWatchHistory() {

    }

    public IviWatchHistory(final ShortContentInfo videoInfo) {
        super(videoInfo);
        // Stand-alone videos store 0 as compilation_id; a compilation stores its own id.
        compilation_id = videoInfo.isVideo ? 0 : videoInfo.id;
        season = videoInfo.season;
        episode = videoInfo.episode;
    }

    public IviWatchHistory(final Cursor cursor) {
        super(cursor);
        // The cursor must include these three columns, because getColumnIndex returns -1 for a
        // missing one.
        compilation_id = cursor.getInt(cursor.getColumnIndex(COLUMN_COMPILATION_ID));
        season = cursor.getInt(cursor.getColumnIndex(COLUMN_SEASON));
        episode = cursor.getInt(cursor.getColumnIndex(COLUMN_EPISODE));
    }

    @Override
    public ContentValues getContentValues() {
        // Adds to the base class's values so base and subclass columns end up in one row.
        ContentValues values = super.getContentValues();
        values.put(COLUMN_COMPILATION_ID, compilation_id);
        values.put(COLUMN_SEASON, season);
        values.put(COLUMN_EPISODE, episode);
        return values;
    }

    /**
     * Builds one entry per item, in order; a null array or a null element throws.
     */
    public static IviWatchHistory[] toWatchHistory(ShortContentInfo content[]) {
        IviWatchHistory[] result = new IviWatchHistory[content.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new IviWatchHistory(content[i]);
        }
        return result;
    }

}
