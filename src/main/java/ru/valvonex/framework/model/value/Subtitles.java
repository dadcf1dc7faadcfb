/*
 * Offers two shared subtitle formats; fromName looks the name up through ContentFormat.fromName
 * and returns null unless the match is a Subtitles instance.
 */
package ru.valvonex.framework.model.value;

public class Subtitles extends ContentFormat
{
	public static final Subtitles SRT = new Subtitles(ContentType.SRT);
	public static final Subtitles WEBVTT = new Subtitles(ContentType.WEBVTT);

	protected Subtitles(ContentType contentType)
	{
		super(contentType, null);
	}

	public static Subtitles fromName(final String format)
	{
		final ContentFormat contentFormat = ContentFormat.fromName(format);

		return contentFormat instanceof Subtitles ? (Subtitles)contentFormat : null;
	}
}
