/*
 * Builds a metrics event for one block and section that lists content and collection items. Each
 * MetricData item is encoded as a typed id: its numeric id times ten plus 1 for content or 2 for a
 * collection. The first item's position decides the format. A set position gives a JSON object
 * from typed id to position, and an undefined position gives an array of typed ids in list order.
 * fillJson adds fixed "fv" and "collections" values.
 */
package ru.valvonex.framework.model.groot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.utils.ArrayUtils;

public class GrootMetricsData extends BaseGrootData {

    private static final int DEFAULT_FV = 2;
    /**
     * A single static array holding 0, shared by every instance and written into each JSON
     * payload.
     */
    private static final JSONArray DEFAULT_COLLECTIONS = new JSONArray().put(0);

    private final int mSectionPosition;
    private final String mBlockId;
    private final List<MetricData> mMetrics = new ArrayList<>();

    public GrootMetricsData(
        final String name,
        final int subsiteId,
        final int sectionPosition,
        final String blockId,
        final MetricData... metrics
    ) {
        super(name, subsiteId);

        mSectionPosition = sectionPosition;
        mBlockId = blockId;

        // The varargs items are copied into this instance's own list. Nothing is added when
        // ArrayUtils reports them as empty.
        if (!ArrayUtils.isEmpty(metrics)) {
            Collections.addAll(mMetrics, metrics);
        }
    }

    /**
     * The caller must pass a non-empty list, which the assertion enforces. Only the first item's
     * Position is checked. For example, items (57, 3, collection) and (12, 5, content) give
     * {"572":3,"121":5}. With positions of -1 they give ["572","121"]. In object form, duplicate
     * typed ids collapse to the last position.
     */
    public static Object createMetricsJson(final List<MetricData> metrics) throws JSONException {
        final Object data;

        Assert.assertTrue("metrics == null || metrics.isEmpty() : 4028818A542F5FA3015437BB929D000A", (metrics != null) && !metrics.isEmpty());

        if (metrics.get(0).Position != MetricData.POSITION_UNDEFINED) {
            final JSONObject metricsObject = new JSONObject();
            data = metricsObject;

            for (MetricData metric : metrics) {
                metricsObject.put(metric.getTypedId(), metric.Position);
            }
        } else {
            final JSONArray metricsIds = new JSONArray();
            data = metricsIds;

            for (int i = 0; i < metrics.size(); i++) {
                metricsIds.put(i, metrics.get(i).getTypedId());
            }
        }

        return data;
    }

    @Override
    protected void fillJson(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("user_id", mUid);
        jsonObject.put("section_position", mSectionPosition);
        jsonObject.put("block_id", mBlockId);

        // The "contents" key is left out when there are no metrics, because createMetricsJson
        // asserts on an empty list.
        if (!mMetrics.isEmpty()) {
            jsonObject.put("contents", createMetricsJson(mMetrics));
        }

        jsonObject.put("fv", DEFAULT_FV);
        jsonObject.put("collections", DEFAULT_COLLECTIONS);
    }

    public static class MetricData {

        /**
         * Public and mutable. It decides which JSON shape createMetricsJson produces.
         */
        public int Position;

        private static final int POSITION_UNDEFINED = -1;

        private final int Id;
        private final boolean IsCollection;

        public MetricData(
            final int id,
            final int pos,
            final boolean isCollection
        ) {
            Id = id;
            Position = pos;
            IsCollection = isCollection;
        }

        /**
         * Id 57 gives "571" for content and "572" for a collection. Large ids can overflow int in
         * the multiplication.
         */
        public String getTypedId() {
            return String.valueOf(Id * 10 + (IsCollection ? 2 : 1));
        }
    }
}
