/*
 * Abstract MediaFormat subtype that passes content type, tag and DRM flag straight to its parent.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseDash extends MediaFormat {

    protected BaseDash(final ContentFormat.ContentType contentType, final String tag, final boolean isDrm) {
        super(contentType, tag, isDrm);
    }
}
