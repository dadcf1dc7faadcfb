/*
 * Recommendation info for a JSON shape that holds its content list under "result" rather than
 * "content".
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

public class HydraMovieRecommendationInfo extends MovieRecommendationInfo implements CustomJsonable {

    @Override
    public void read(final JsonableReader reader) throws JSONException {
        // Reads only when reader.AllFields is false; otherwise content keeps its current value.
        if (!reader.AllFields) {
            content = reader.readObjectArray("result", ShortContentInfo.class);
        }
    }

    @Override
    public void write(final JsonableWriter writer) {
    }
}
