/*
 * Immutable value describing one localization offered to SDK users: optional code, language and
 * name, a non-empty quality array and an optional forced timed-text track.
 */
package ru.valvonex.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import junit.framework.Assert;

import org.apache.commons.lang3.ArrayUtils;

public final class IviPlayerLocalization {
	@Nullable
	public final String LangCode;
	@Nullable
	public final String Lang;
	@Nullable
	public final String Name;
	@NonNull
	public final IviPlayerQuality[] Qualities;
	@Nullable
	public final IviPlayerTimedText ForcedTimedText;

	IviPlayerLocalization(@Nullable String langCode, @Nullable String lang, @Nullable String name,
						  @NonNull IviPlayerQuality[] qualities, @Nullable IviPlayerTimedText timedText) {
		// Construction fails the assertion when qualities is empty or null, because
		// ArrayUtils.isEmpty is true for both.
		Assert.assertFalse("ArrayUtils.isEmpty(qualities) : 4028818A545C3CC801545D3E6C6F0001", ArrayUtils.isEmpty(qualities));
		LangCode = langCode;
		Lang = lang;
		Name = name;
		Qualities = qualities;
		ForcedTimedText = timedText;
	}

	@Override
	public String toString() {
		// Shows only the language, which may be null.
		return Lang;
	}
}
