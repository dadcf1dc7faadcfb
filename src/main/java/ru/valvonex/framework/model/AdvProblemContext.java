/*
 * Carries the details of an advertising failure. The app version, ad URL, error text and numeric
 * error id are fixed in the constructor. Optional identifiers are filled in afterwards through
 * chained setters, each of which returns the same instance. The nested enum names the failure
 * kinds, and the nested listener interface receives them.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

public class AdvProblemContext {
    public static enum AdvErrorType {
        PLAYER_ERROR,
        VAST_LOAD_ERROR,
        MRAID_PLAY_ERROR,
        VAST_BLOCK_RECEIVE_ERROR,
        VIDEO_NOFILES,
        CONNECTED_MRAID_SKIP,
    }


    public String creativeId;
    public int advVideoId;
    public int orderId;
    public int contentId;
    public String watchId;
    public final int AppVersion;
    public final String AdvUrl;
    public final String ErrorType;
    public final int AdvErrorId;

    public AdvProblemContext(int appVersion,
                             String advUrl,
                             AdvErrorType advErrorType,
                             String errorType) {
        super();
        this.AppVersion = appVersion;
        this.AdvUrl = advUrl;
        // The numeric id is the constant's declaration position, so reordering or inserting
        // constants in AdvErrorType changes the ids produced; for example, VAST_LOAD_ERROR gives
        // 1.
        this.AdvErrorId = advErrorType.ordinal();
        // The text is the constant name alone when errorType is null or empty, and otherwise the
        // name plus " : " plus the detail, so PLAYER_ERROR with "timeout" gives "PLAYER_ERROR :
        // timeout". advErrorType must be non-null because name() and ordinal() are called on it.
        this.ErrorType = advErrorType.name() + (TextUtils.isEmpty(errorType) ? "" : " : " + errorType);
    }

    public AdvProblemContext setCreativeId(final String creativeId) {
        this.creativeId = creativeId;
        return this;
    }

    public AdvProblemContext setAdvVideoId(final int advVideoId) {
        this.advVideoId = advVideoId;
        return this;
    }

    public AdvProblemContext setOrderId(final int orderId) {
        this.orderId = orderId;
        return this;
    }

    public AdvProblemContext setWatchId(final String watchId) {
        this.watchId = watchId;
        return this;
    }

    public AdvProblemContext setContentId(final int contentId) {
        this.contentId = contentId;
        return this;
    }

    public interface AdvErrorListener {

        public abstract void onAdvError(AdvErrorType advErrorType,
                                        String advUrl,
                                        String creativeId,
                                        int advVideoId,
                                        int orderId,
                                        String watchId);

    }
}
