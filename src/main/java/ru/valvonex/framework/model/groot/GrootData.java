/*
 * Contract for anything that can render itself as a JSON object.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONObject;

public interface GrootData {
    JSONObject toJson();
}
