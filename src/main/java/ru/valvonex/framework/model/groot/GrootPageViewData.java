/*
 * Page-view event whose page is the current page from GrootHelper, read once at construction, with
 * an optional genre. The genre defaults to -1 and is sent only when it is zero or greater.
 */
package ru.valvonex.framework.model.groot;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootPageViewData extends GrootPageData {

    private int mGenreId = -1;

    public GrootPageViewData(int timezone, int subSiteId) {
        // The page is captured now, so a later setCurrentPage does not change an event that has
        // already been built.
        super("page_view", timezone, subSiteId, GrootHelper.getCurrentPage());
    }

    public GrootPageViewData(int timezone, int subSiteId, int genreId) {
        this(timezone, subSiteId);
        mGenreId = genreId;
    }

    @Override
    protected void fillJsonProps(final JSONObject paramsObject) throws JSONException {
        super.fillJsonProps(paramsObject);

        if(mGenreId > -1) {
            paramsObject.put("genre", mGenreId);
        }
    }
}
