/*
 * Tracked event that adds the given page name as the "page" property.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootPageData extends BaseGrootTrackData {
    private final String mPageName;

    public GrootPageData(String uid, int timezone, int subSiteId, String pageName) {
        super(uid, timezone, subSiteId);
        mPageName = pageName;
    }

    @Override
    protected void fillJsonProps(final JSONObject paramsObject) throws JSONException {
        paramsObject.put("page", mPageName);
    }
}
