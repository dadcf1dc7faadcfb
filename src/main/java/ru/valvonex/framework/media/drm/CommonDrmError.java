/*
 * Defines the DRM error kinds as PlayerError types, and a PlayerError subclass that can carry an
 * optional free-text detail. The detail is appended to the string form only when present. Shared
 * constant instances cover the common cases that carry no text.
 */
package ru.valvonex.framework.media.drm;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;

public class CommonDrmError extends PlayerError implements DrmError {
	public final static ErrorType TYPE_NOT_SUPPORTED = registerErrorType(new PlayerError.ErrorType("ERROR_DRM_NOT_SUPPORTED"));
	public final static ErrorType TYPE_SESSION = registerErrorType(new PlayerError.ErrorType("ERROR_DRM_SESSION_PROBLEM"));
	public final static ErrorType TYPE_EXCEPTION = registerErrorType(new PlayerError.ErrorType("ERROR_DRM_EXCEPTION"));
	public final static ErrorType TYPE_INIT_FAILED = registerErrorType(new PlayerError.ErrorType("ERROR_DRM_INIT_FAILED"));

	/**
	 * Shared instances without text. DrmInitializerTask returns SESSION for an empty session, and
	 * UNKNOWN reuses the inherited TYPE_UNKNOWN.
	 */
	public final static CommonDrmError NOT_SUPPORTED = new CommonDrmError(TYPE_NOT_SUPPORTED);
	public final static CommonDrmError SESSION = new CommonDrmError(TYPE_SESSION);
	public final static CommonDrmError UNKNOWN = new CommonDrmError(TYPE_UNKNOWN);
	
	public final String Text;
	
	public CommonDrmError(ErrorType type) {
        this(type, null);
    }
		
	public CommonDrmError(ErrorType type, String text) {
		super(type);
		Text = text;
	}

    @Override
    protected void toString(StringBuilder sb) {
        Assert.assertNotNull(sb);
        super.toString(sb);
        // Null text adds nothing, so the output then matches the plain PlayerError form.
        if (Text != null) {
            sb.append(", text = \"").append(Text).append("\"");
        }
    }

	@Override
	public String[] getLogFiles() {
		return null;
	}
}
