/*
 * Playback details of one video, with most fields bound to JSON keys through @Value. The custom
 * read and write for both the JSON and serializable forms handle only
 * content_formats_require_subscription. They convert between format names and MediaFormat
 * instances through shared ValueReader and ValueWriter helpers, so both forms keep the same rules.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONException;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;
import ru.valvonex.framework.utils.ValueReader;
import ru.valvonex.framework.utils.ValueWriter;

public class VideoFull extends BaseValue implements CustomJsonable, CustomSerializable {

    /**
     * A credits start of 0 counts as undefined, so a real start at 0 cannot be told apart from a
     * missing one.
     */
    public static final int UNDEFINED_CREDITS_BEGIN_TIME = 0;

    private static final String SUBTITLES = "subtitles";
    private static final String LOCALIZATIONS = "localizations";
    private static final String COMPILATION_ID = "compilation_id";

    private static final String WATCHID = "watchid";
    private static final String TITLE = "title";
    private static final String COMPILATION = "compilation";
    private static final String SHARING_DISABLE = "sharing_disabled";
    private static final String GENRY_IDS = "genry_ids";
    private static final String CATEGORY_IDS = "category_ids";
    private static final String MIDROLL = "midroll";
    private static final String TNS_ID = "tns_id";
    private static final String COPYRIGHT_OVERLAY = "copyright_overlay";
    private static final String PERCENT_TO_MARK = "percent_to_mark";
    private static final String CREDITS_BEGIN_TIME = "credits_begin_time";
    private static final String MAX_PAUSEROLLS = "max_pauserolls";
    private static final String DURATION = "duration";
    private static final String FILES = "files";
    private static final String WATERMARK = "watermark";
    private static final String PIXELAUDIT = "pixelaudit";
    private static final String CONTENT_FORMATS_REQUIRE_SUBSCRIPTION = "content_formats_require_subscription";


    @Value(jsonKey = WATCHID)
    public String watchid = null;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = COMPILATION)
    public String compilation = null;
    @Value(jsonKey = SHARING_DISABLE)
    public boolean sharing_disabled = false;
    @Value(jsonKey = GENRY_IDS)
    public int genry_ids[] = null;
    @Value(jsonKey = CATEGORY_IDS)
    public int category_ids[] = null;
    @Value(jsonKey = MIDROLL)
    public int midroll[] = null;
    @Value(jsonKey = TNS_ID)
    public String tns_id = null;
    @Value(jsonKey = COPYRIGHT_OVERLAY)
    public String copyright_overlay = null;
    @Value(jsonKey = PERCENT_TO_MARK)
    public float percent_to_mark = 0;
    @Value(jsonKey = CREDITS_BEGIN_TIME)
    public int credits_begin_time = UNDEFINED_CREDITS_BEGIN_TIME;
    @Value(jsonKey = MAX_PAUSEROLLS)
    public int max_pauserolls = -1;
    @Value(jsonKey = DURATION)
    public int duration = 0;
    @Value(jsonKey = FILES)
    public MediaFile files[] = null;
    @Value(jsonKey = WATERMARK)
    public Watermark watermark[] = null;
    @Value(jsonKey = PIXELAUDIT)
    public PixelAudit pixelAudits[] = null;
    @Value(jsonKey = SUBTITLES)
    public SubtitlesFile subtitles[];
    @Value(jsonKey = COMPILATION_ID)
    public int compilation_id;
    @Value(jsonKey = LOCALIZATIONS)
    public Localization[] localizations;
    public MediaFormat[] content_formats_require_subscription = null;

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        // The JSON and serializable read paths both go through the same helper, so both apply the
        // same name filtering.
        readContentFormatsRequireSubscription(reader);
    }

    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // A JSONException is rethrown to the caller; any other failure, such as a null element
        // when reading Name, is printed and write returns normally.
        try {
            writeContentFormatsRequireSubscription(writer);
        } catch (JSONException jsonE) {
            throw jsonE;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void read(final SerializableReader reader) {
        readContentFormatsRequireSubscription(reader);
    }

    /**
     * Unlike the JSON write, every exception here is printed and swallowed.
     */
    @Override
    public void write(final SerializableWriter writer) {
        try {
            writeContentFormatsRequireSubscription(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readContentFormatsRequireSubscription(final ValueReader reader) {
        // Reset first so a value from an earlier read cannot survive when the new data has no
        // names or no usable ones.
        content_formats_require_subscription = null;
        final String[] contentFormatNames = reader.readStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION);
        if (!ArrayUtils.isEmpty(contentFormatNames)) {
            // A HashSet drops repeated formats, so the resulting array's order is not tied to the
            // order of the names.
            final Collection<MediaFormat> mediaFormats = new HashSet<>();

            for (final String name : contentFormatNames) {
                if (!TextUtils.isEmpty(name)) {
                    ContentFormat format = ContentFormat.fromName(name);
                    // Keeps only formats that are MediaFormat instances; instanceof also rejects a
                    // null result from fromName.
                    if (format instanceof MediaFormat) {
                        mediaFormats.add((MediaFormat) format);
                    }
                }
            }

            // Stays null rather than becoming an empty array when no name yields a MediaFormat.
            if (!mediaFormats.isEmpty()) {
                content_formats_require_subscription = mediaFormats.toArray(new MediaFormat[mediaFormats.size()]);
            }
        }
    }

    private void writeContentFormatsRequireSubscription(final ValueWriter writer) throws Exception {
        // Nothing is written for a null or empty array, so reading back gives null again.
        if (!ArrayUtils.isEmpty(content_formats_require_subscription)) {
            String[] contentFormatNames = new String[content_formats_require_subscription.length];
            for (int i = 0; i < content_formats_require_subscription.length; i++) {
                contentFormatNames[i] = content_formats_require_subscription[i].Name;
            }
            writer.writeStringArray(CONTENT_FORMATS_REQUIRE_SUBSCRIPTION, contentFormatNames);
        }
    }

    /**
     * True whenever credits_begin_time is 0, including when the source actually sent 0.
     */
    public boolean isCreditsBeginTimeUndefined() {
        return credits_begin_time == UNDEFINED_CREDITS_BEGIN_TIME;
    }

}
