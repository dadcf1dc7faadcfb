/*
 * Same props as the DRM play alert under the name "alert_play_drm_click", plus the label of the
 * button pressed.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.IPurchaseItem;

public class GrootAlertPlayDrmClick extends GrootAlertPlayDrm {

    private final String mButtonLabel;

    public GrootAlertPlayDrmClick(int appVersion, int subsiteId, GrootContentContext context, IPurchaseItem item, String buttonLabel) {
        super("alert_play_drm_click", appVersion, subsiteId, context, item);
        mButtonLabel = buttonLabel;
    }

    @Override
    protected void fillJsonProps(JSONObject jsonObjectProps) throws JSONException {
        // The label is written after the parent's keys.
        super.fillJsonProps(jsonObjectProps);

        jsonObjectProps.put("button_label", mButtonLabel);
    }
}
