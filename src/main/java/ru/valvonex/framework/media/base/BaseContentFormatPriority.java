/*
 * Keeps format classes in priority order, where a lower index means a higher priority. The
 * comparator sorts items by the index of their format's class. Two media formats of the same class
 * are ordered by their `Quality` instead.
 */
package ru.valvonex.framework.media.base;

import java.util.Comparator;
import java.util.LinkedList;

import junit.framework.Assert;

import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.MediaFormat;

class BaseContentFormatPriority<F extends ContentFormat> extends LinkedList<Class<F>> implements ContentFormatPriority<F> {
	@Override
	public Comparator<ContentFormatBased> getComparator() {
		return COMPARATOR;
	}

	public final Comparator<ContentFormatBased> COMPARATOR = new Comparator<ContentFormatBased>() {
		@Override
		public int compare(ContentFormatBased lhs, ContentFormatBased rhs) {
			int result = 0;
			ContentFormat lhsFormat = lhs.getContentFormat();
			ContentFormat rhsFormat = rhs.getContentFormat();
			Assert.assertNotNull(lhsFormat);
			Assert.assertNotNull(rhsFormat);
			// The same format instance compares equal without any lookup.
			if (lhsFormat != rhsFormat) {
				Class<? extends ContentFormat> lhsClass = lhsFormat.getClass();
				Class<? extends ContentFormat> rhsClass = rhsFormat.getClass();
				int lhsIndex = indexOf(lhsClass);
				int rhsIndex = indexOf(rhsClass);
				// Both classes must be present in this list; the lookup matches the exact runtime
				// class.
				Assert.assertTrue(lhsIndex >= 0);
				Assert.assertTrue(rhsIndex >= 0);
				if (lhsClass == rhsClass && (lhsFormat instanceof MediaFormat) && (rhsFormat instanceof MediaFormat)) {
					result = ((MediaFormat) lhsFormat).Quality.compareTo(((MediaFormat) rhsFormat).Quality);
				} else {
					// E.g. indices 0 and 2 give -2, so the left item sorts first.
					result = lhsIndex - rhsIndex;
				}
			}
			return result;
		}
	};
}
