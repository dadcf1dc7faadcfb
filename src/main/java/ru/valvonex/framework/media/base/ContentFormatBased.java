package ru.valvonex.framework.media.base;

import ru.valvonex.framework.model.value.ContentFormat;

/**
 * Gives access to an object's content format and the format's name.
 */
public interface ContentFormatBased {
	public String getContentFormatName();
	public ContentFormat getContentFormat();
}
