/*
 * Describes one subtitles file read from JSON, resolves its format through Subtitles.fromName and
 * sorts files by description.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.NonNull;

public class SubtitlesFile extends ContentFile implements Comparable<SubtitlesFile>
{
	private static final String DESCRIPTION = "description";
	private static final String LANG = "lang";
	private static final String LANG_SHORT_NAME = "lang_short_name";

	@Value(jsonKey = DESCRIPTION)
	public String description;

	@Value(jsonKey = LANG)
	public String lang;

	@Value(jsonKey = LANG_SHORT_NAME)
	public String lang_short_name;

	@Override
	public Subtitles getContentFormat()
	{
		return Subtitles.fromName(content_format);
	}

	@Override
	public int compareTo(@NonNull final SubtitlesFile another)
	{
		// A null description sorts after any non-null one and two nulls compare equal; otherwise
		// descriptions use natural String order.
		return description == null ? another.description == null ? 0 : 1 : (another.description == null ? -1 : description.compareTo(another.description));
	}
}
