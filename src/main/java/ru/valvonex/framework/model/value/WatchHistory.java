package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONArray;

import ru.valvonex.framework.utils.Jsoner;

/**
 * How far a content was watched, and when: a row of the watch history table and an entry of the
 * history sent to the server.
 */
public class WatchHistory extends BaseValue {
    private static final String COLUMN_ID = "_ID";
    private static final String COLUMN_WATCH_TIME = "watch_time";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_WATCH_DATE = "watch_date";
    private static final String COLUMN_WATCH_DURATION = "watch_duration";

    /** The content's id. */
    @Value(jsonKey = "id")
    public int id;
    /** Seconds watched from the start. */
    @Value(jsonKey = COLUMN_WATCH_TIME)
    public int watch_time;
    /** The content's length in minutes. */
    @Value(jsonKey = COLUMN_DURATION)
    public int duration;
    /** When it was watched, in milliseconds. */
    @Value(jsonKey = COLUMN_WATCH_DATE)
    public long watch_date;
    /** Seconds spent watching. */
    @Value(jsonKey = COLUMN_WATCH_DURATION)
    public int watch_duration;

    public WatchHistory() {
    }

    public WatchHistory(final ShortContentInfo contentInfo) {
        // Stamps the watch date as milliseconds since the epoch. watch_duration stays 0.
        this(contentInfo.id, contentInfo.watch_time, contentInfo.duration_minutes, System.currentTimeMillis());
    }

    /**
     * Mixed units: watchTime is in seconds, durationMinutes in minutes, date in milliseconds.
     */
    public WatchHistory(final int id, final int watchTime, final int durationMinutes, final long date) {
        this.id = id;
        watch_time = watchTime;
        duration = durationMinutes;
        watch_date = date;
    }

    /** The cursor's current row. */
    public WatchHistory(final Cursor cursor) {
        // All five columns must be in the cursor's projection, because getColumnIndex gives -1 for
        // a missing one. The cursor must also be on a row.
        id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        watch_time = cursor.getInt(cursor.getColumnIndex(COLUMN_WATCH_TIME));
        duration = cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION));
        watch_date = cursor.getLong(cursor.getColumnIndex(COLUMN_WATCH_DATE));
        watch_duration = cursor.getInt(cursor.getColumnIndex(COLUMN_WATCH_DURATION));
    }

    /**
     * Puts all five columns, including _ID, so the Cursor constructor reads the same object back.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_WATCH_TIME, watch_time);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_WATCH_DATE, watch_date);
        values.put(COLUMN_WATCH_DURATION, watch_duration);
        return values;
    }

    public static JSONArray toJson(final WatchHistory[] histories) {
        return Jsoner.toArray(histories, false);
    }
}
