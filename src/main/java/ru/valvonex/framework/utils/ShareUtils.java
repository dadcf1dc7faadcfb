/*
 * Builds a chooser Intent that shares a plain-text message made from a content item's title and a
 * given link. For video items the title has the year appended, and the result is formatted into a
 * string resource together with the link.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.Intent;

import ru.valvonex.framework.R;
import ru.valvonex.framework.model.value.ShortContentInfo;

public class ShareUtils {
	public final static String G_SOURCE = "other";
    public final static String G_MEDIUM = "social";
    public final static String G_CAMPAIGN = "share_button_android";

	public final static long DEFAULT_TIMEOUT = 1000;

	/**
	 * Генерация Intent-a для отправки сообщения в social networks
	 * @param context        Context
	 * @param info contentInfo
     * @param tag ссылка на контент
	 * @return intent
	 */
	public static Intent makeShareIntent(final Context context, final ShortContentInfo info, final String tag) {
        // Null context or info is rejected with IllegalArgumentException; a null tag is passed
        // through into the message.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }
        if (info == null) {
            throw new IllegalArgumentException("contentInfo must not be null!");
        }
        // For a video with title T and year Y the shared title is "T, Y"; other content uses T
        // alone.
        final String title = info.isVideo ? info.title + ", " + info.year : info.title;
        final String message = context.getString(R.string.share_message_pattern, title, tag);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping in createChooser makes the system show an app picker titled by
        // R.string.share_title rather than opening a default app.
        return Intent.createChooser(intent, context.getString(R.string.share_title));
    }
	
}
