/*
 * Abstract MediaFormat subtype forwarding content type, tag and DRM flag unchanged to its parent.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseHls extends MediaFormat {
    protected BaseHls(final ContentFormat.ContentType contentType, final String tag, final boolean isDrm) {
        super(contentType, tag, isDrm);
    }
}
