package ru.valvonex.framework.media.base;

import java.util.Collection;
import java.util.Comparator;

import ru.valvonex.framework.model.value.ContentFormat;

/**
 * A collection of content format classes that also supplies a comparator over ContentFormatBased
 * objects.
 */
public interface ContentFormatPriority <F extends ContentFormat> extends Collection<Class<F>> {
	public Comparator<ContentFormatBased> getComparator();
}
