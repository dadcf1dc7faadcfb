/*
 * A player error for DRM failures that carries a numeric error code. toString adds the code to the
 * built text, and getLogFiles supplies no files, returning null.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmError;

/**
 * Wrapper for Widevine DRM error types.
 */
public class WidevineDrmError extends PlayerError implements DrmError {
    public static final ErrorType TYPE_RIGHTS_INSTALL_FAILED
            = registerErrorType(new ErrorType("ERROR_RIGHTS_INSTALL_FAILED"));

    /**
     * Vendor-specific code kept alongside the error type; it is only used in toString.
     */
    private final int ErrorCode;

    public WidevineDrmError(ErrorType errorType, int errorCode) {
        super(errorType);
        ErrorCode = errorCode;
    }

    @Override
    protected void toString(StringBuilder sb) {
        super.toString(sb);
        sb.append(", errorCode: ")
                .append(ErrorCode);
    }

    @Override
    public String[] getLogFiles() {
        return null;
    }
}
