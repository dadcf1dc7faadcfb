/*
 * Holds a VIGO answer for a network: whether VIGO is supported there, plus a recommended quality,
 * a bitrate and a validity time. VigoRequester fills it from JSON through Jsoner, and VigoManager
 * builds one directly as a fallback. The custom read and write keep quality and bitrate in a
 * nested load_info object, with quality stored as its ordinal index; validity_time and supported
 * carry their own @Value keys.
 */
package ru.valvonex.framework.model.vigo;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.BaseValue;
import ru.valvonex.framework.model.value.CustomJsonable;
import ru.valvonex.framework.model.value.Value;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class VigoNetworkStatus extends BaseValue implements CustomJsonable {

    private static final String LOAD_INFO = "load_info";

    private static final String QUALITY = "quality";

    private static final String BITRATE = "bitrate";

    private static final String VALIDITY_TIME = "validity_time";

    private static final String SUPPORTED = "supported";

    // Статус сохраняет актуальность только "validity_time" в миллисекундах с момента получения.
    @SuppressWarnings("unused")
    @Value(jsonKey = VALIDITY_TIME)
    public long validity_time = 0L;

    // Рекомендуемое качество.
    @Value
    public VigoQuality quality = VigoQuality.UNKNOWN;

    @Value
    public int bitrate = 0;

    // Признак, определяющий что данная сеть поддерживает/не поддерживает VIGO.
    @SuppressWarnings("unused")
    @Value(jsonKey = SUPPORTED)
    public boolean supported;

    public VigoNetworkStatus() {
    }

    public VigoNetworkStatus(boolean supported, VigoQuality quality) {
        this.supported = supported;
        this.quality = quality;
    }

    @Override
    public void read(JsonableReader in) throws JSONException {
        // The custom mapping is applied only when the reader is not in AllFields mode.
        if (!in.AllFields) {
            final JSONObject jsonLoadInfo = in.getData().optJSONObject(LOAD_INFO);
            if (jsonLoadInfo != null) {
                // The index goes through fromIndex, so an out-of-range number yields UNKNOWN; for
                // example, quality 3 becomes _360. Missing keys keep the current values.
                quality = VigoQuality.fromIndex(jsonLoadInfo.optInt(QUALITY, quality.ordinal()));
                bitrate = jsonLoadInfo.optInt(BITRATE, bitrate);
            } else {
                // Without load_info, both values are reset rather than kept.
                quality = VigoQuality.UNKNOWN;
                bitrate = 0;
            }
        }
    }

    @Override
    public void write(JsonableWriter out) throws JSONException {
        if (!out.AllFields) {
            JSONObject jsonLoadInfo = new JSONObject();
            // Quality is written as its ordinal, matching what read expects.
            jsonLoadInfo.put(QUALITY, quality.ordinal());
            jsonLoadInfo.put(BITRATE, bitrate);
            out.getData().put(LOAD_INFO, jsonLoadInfo);
        }
    }
}
