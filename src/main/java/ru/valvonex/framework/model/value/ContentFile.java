/*
 * Playable file link that pairs a URL with a format name. The custom read hook rewrites .wvm URLs
 * to the widevine scheme, while format lookup and equality resolve the name through
 * ContentFormat's registry.
 */
package ru.valvonex.framework.model.value;

import android.text.TextUtils;

import ru.valvonex.framework.media.base.ContentFormatBased;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;

/**
 * Файл контента с указанием его формата
 */
public class ContentFile extends BaseValue implements CustomJsonable, ContentFormatBased {

	/**
	 * id линка
	 */
	private static final String ID = "id";
	@Value(jsonKey = ID)
	public int id;

	/**
	 * урл, по которому будет проигрываться контент
	 */
	private static final String URL = "url";
	@Value(jsonKey = URL)
	public String url;

	/**
	 * Формат файла
	 */
	private static final String CONTENT_FORMAT = "content_format";
	@Value(jsonKey = CONTENT_FORMAT)
	public String content_format;

	public ContentFile() {
	}

	public ContentFile(String url, String format) {
		this.url = url;
		this.content_format = format;
	}

	@Override
	public void read(JsonableReader s) {
		if (s.AllFields) return;
		// файлы .wvm открываются через схему widevine://
		if (this.url != null && this.url.contains(".wvm")) this.url = this.url.replace("http://", "widevine://");
	}

	@Override
	public void write(JsonableWriter s) {

	}

	@Override
	public String toString() {
		return content_format + "@" + url;
	}

	@Override
	public String getContentFormatName() {
		return content_format;
	}

	@Override
	public ContentFormat getContentFormat() {
		return ContentFormat.fromName(content_format);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ContentFile) {
			ContentFile file = (ContentFile)obj;
			// Formats compare by registered instance, so two unregistered names both map to null
			// and count as equal when the URLs match.
			return TextUtils.equals(url, file.url) && ContentFormat.fromName(content_format) == ContentFormat.fromName(file.content_format);
		}
		return false;
	}
}
