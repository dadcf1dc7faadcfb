/*
 * Maps Android MediaPlayer error callbacks, given as a what code and an extra code, onto shared
 * PlayerError instances. Each known pair gets a MediaPlayerErrorType passed through
 * registerErrorType and one prebuilt MediaPlayerError. Extra codes listed in MediaErrorExtraCodes
 * and PvmfErrorExtraCodes are built at class load into a SparseArray keyed by extra. get() checks
 * the fixed cases first, then that table, and creates codec entries on demand. Static fields
 * initialize in textual order, so the table must stay declared before the static block that fills
 * it.
 */
package ru.valvonex.framework.media.base;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.util.SparseArray;

import ru.valvonex.framework.media.PlayerError;

@SuppressLint("InlinedApi")
public class MediaPlayerError extends PlayerError {

    /**
     * Pairs the error text with the what and extra codes it stands for. The two-argument
     * constructor sets Extra to 0, the value get() treats as a bare MEDIA_ERROR_UNKNOWN.
     */
    public static class MediaPlayerErrorType extends PlayerError.ErrorType {
        public final int What;
        public final int Extra;

        protected MediaPlayerErrorType(String errorText, int what, int extra) {
            super(errorText);
            What = what;
            Extra = extra;
        }

        protected MediaPlayerErrorType(String errorText, int what) {
            this(errorText, what, 0);
        }
    }

    public static final MediaPlayerErrorType TYPE_UNKNOWN = registerErrorType(new MediaPlayerErrorType("ERROR_UNKNOWN", MediaPlayer.MEDIA_ERROR_UNKNOWN));
    public static final MediaPlayerErrorType TYPE_SERVER_DIED = registerErrorType(new MediaPlayerErrorType("ERROR_SERVER_DIED", MediaPlayer.MEDIA_ERROR_SERVER_DIED));
    public static final MediaPlayerErrorType TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = registerErrorType(new MediaPlayerErrorType("ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK", MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK));
    /**
     * MediaPlayer reports IO, malformed, unsupported and timed-out errors as MEDIA_ERROR_UNKNOWN
     * with the specific code in extra, so these types share that what value.
     */
    public static final MediaPlayerErrorType TYPE_IO = registerErrorType(new MediaPlayerErrorType("ERROR_IO", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
    public static final MediaPlayerErrorType TYPE_MALFORMED = registerErrorType(new MediaPlayerErrorType("ERROR_MALFORMED", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED));
    public static final MediaPlayerErrorType TYPE_UNSUPPORTED = registerErrorType(new MediaPlayerErrorType("ERROR_UNSUPPORTED", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED));
    public static final MediaPlayerErrorType TYPE_TIMED_OUT = registerErrorType(new MediaPlayerErrorType("ERROR_TIMED_OUT", MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT));
    /**
     * Integer.MIN_VALUE is the extra for this type, matching the explicit case in get().
     */
    public static final MediaPlayerErrorType TYPE_MEDIA_ERROR_SYSTEM = registerErrorType(new MediaPlayerErrorType("MEDIA_ERROR_SYSTEM", MediaPlayer.MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE));

    /**
     * Shared instances whose What and Extra come from their type. get() returns these same
     * objects, so SERVER_DIED carries Extra 0 whatever extra was reported.
     */
    public static final MediaPlayerError UNKNOWN = new MediaPlayerError(TYPE_UNKNOWN);
    public static final MediaPlayerError SERVER_DIED = new MediaPlayerError(TYPE_SERVER_DIED);
    public static final MediaPlayerError NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = new MediaPlayerError(TYPE_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK);
    public static final MediaPlayerError IO = new MediaPlayerError(TYPE_IO);
    public static final MediaPlayerError MALFORMED = new MediaPlayerError(TYPE_MALFORMED);
    public static final MediaPlayerError UNSUPPORTED = new MediaPlayerError(TYPE_UNSUPPORTED);
    public static final MediaPlayerError TIMED_OUT = new MediaPlayerError(TYPE_TIMED_OUT);
    public static final MediaPlayerError LOW_LEVEL_SYSTEM_ERROR = new MediaPlayerError(TYPE_MEDIA_ERROR_SYSTEM);


    /**
     * Keyed by extra code. put replaces an existing entry, so a code listed in both enums keeps
     * the PvmfErrorExtras entry. Codes matched by an explicit case in get() never reach this
     * lookup.
     */
    private static final SparseArray<MediaPlayerError> EXTRA_MEDIA_PLAYER_ERRORS = new SparseArray<>();

    static {
        for (MediaErrorExtraCodes.MediaErrorExtras extra : MediaErrorExtraCodes.MediaErrorExtras.values()) {
            registerMediaPlayerError(extra.ErrorText, extra.ExtraCode);
        }
        for (PvmfErrorExtraCodes.PvmfErrorExtras extra : PvmfErrorExtraCodes.PvmfErrorExtras.values()) {
            registerMediaPlayerError(extra.ErrorText, extra.ExtraCode);

        }
    }

    public static final String TYPE_MEDIA_CODEC_ERROR = "MEDIA_CODEC_ERROR";

    /**
     * Creates a type and its error for one extra code under MEDIA_ERROR_UNKNOWN and caches the
     * error, so later get() calls with that extra return the same object.
     */
    private static MediaPlayerError registerMediaPlayerError(String typeName, int errorCode) {
        final MediaPlayerErrorType errorType = registerErrorType(new MediaPlayerErrorType(typeName, MediaPlayer.MEDIA_ERROR_UNKNOWN, errorCode));
        final MediaPlayerError err = new MediaPlayerError(errorType);
        EXTRA_MEDIA_PLAYER_ERRORS.put(errorCode, err);
        return err;
    }

    public final int What;
    public final int Extra;

    /**
     * For example, get(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO) returns IO, and
     * get(MEDIA_ERROR_SERVER_DIED, anything) returns SERVER_DIED. A what outside the three handled
     * codes falls through to a fresh TYPE_UNKNOWN error that keeps both raw codes. Every path
     * returns a non-null error.
     */
    public static MediaPlayerError get(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return SERVER_DIED;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                return NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    case 0:
                        return UNKNOWN;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        return IO;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        return MALFORMED;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        return UNSUPPORTED;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        return TIMED_OUT;
                    case Integer.MIN_VALUE:
                        return LOW_LEVEL_SYSTEM_ERROR;
                    default:
                        final MediaPlayerError mediaPlayerError = EXTRA_MEDIA_PLAYER_ERRORS.get(extra);

                        if (mediaPlayerError == null) {
                            // An uncached codec extra is registered the first time it is seen, so
                            // the table grows at runtime and each later report of that extra
                            // reuses the new instance.
                            if (MediaErrorExtraCodes.isMediaCodecErrorExtra(extra)) {
                                return registerMediaPlayerError(TYPE_MEDIA_CODEC_ERROR, extra);
                            }
                            // Any other unregistered extra under MEDIA_ERROR_UNKNOWN is reported
                            // as UNKNOWN, keeping the raw codes.
                            return new MediaPlayerError(TYPE_UNKNOWN, what, extra);
                        }

                        return mediaPlayerError;
                }
        }

        return new MediaPlayerError(TYPE_UNKNOWN, what, extra);
    }

    /**
     * Lets an error record codes that differ from its type's codes, as get() does for unrecognized
     * pairs.
     */
    protected MediaPlayerError(MediaPlayerErrorType type, int what, int extra) {
        super(type);

        What = what;
        Extra = extra;
    }

    protected MediaPlayerError(MediaPlayerErrorType type) {
        this(type, type.What, type.Extra);
    }

    @Override
    protected void toString(StringBuilder sb) {
        super.toString(sb);
        // Appends the raw codes after whatever the base class writes, so shared instances and
        // ad-hoc TYPE_UNKNOWN errors can be told apart by their codes.
        sb.append(", what: ").append(What).append(", extra: ").append(Extra);
    }
}
