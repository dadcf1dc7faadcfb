/*
 * Abstract MediaFormat base that fixes the constructor's third argument to true for every
 * subclass.
 */
package ru.valvonex.framework.model.value;

public abstract class BaseWidevine extends MediaFormat {

    protected BaseWidevine(ContentFormat.ContentType contentType, String suffix) {
        super(contentType, suffix, true);
    }

}
