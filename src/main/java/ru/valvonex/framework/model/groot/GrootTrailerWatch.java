/*
 * Builds the "trailer_watch" event, a video watch where the trailer itself is reported as the
 * content id. The parent video or compilation taken from the context is added as parent_content_id
 * or parent_compilation_id.
 */
package ru.valvonex.framework.model.groot;

import android.util.Pair;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class GrootTrailerWatch extends GrootVideoWatch {
    private final int mParentContentId;
    private final int mParentCompilationId;
    private final Pair<Integer, Integer> mIdsPair;

    public GrootTrailerWatch(int applicationId, int subsiteId, int contentId, GrootContentContext contentContext, String watchId) {
        super("trailer_watch", applicationId, subsiteId, contentContext, watchId);

        // The trailer is always reported as content, with compilation id -1, through the
        // getContentAndCompilationIds override below.
        mIdsPair = new Pair<>(contentId, -1);

        if (contentContext != null) {
            // A non-null context must carry contentInfo; the JUnit assertion throws if it does
            // not.
            Assert.assertNotNull(contentContext.contentInfo);
            if (contentContext.contentInfo.isVideo) {
                mParentContentId = contentContext.contentInfo.id;
                mParentCompilationId = -1;
            } else {
                mParentContentId = -1;
                mParentCompilationId = contentContext.contentInfo.id;
            }
        } else {
            // Without a context neither parent key is written.
            mParentContentId = -1;
            mParentCompilationId = -1;
        }
    }

    @Override
    protected void fillJsonProps(JSONObject json) throws JSONException {
        super.fillJsonProps(json);
        if (mParentContentId != -1) {
            json.put("parent_content_id", mParentContentId);
        }
        if (mParentCompilationId != -1) {
            json.put("parent_compilation_id", mParentCompilationId);
        }
    }

    @Override
    protected Pair<Integer, Integer> getContentAndCompilationIds() {
        return mIdsPair;
    }
}
