/*
 * Tracks the poster URL currently wanted and the bitmap loaded for it. loadPoster swaps the URL
 * under a lock, clears the old bitmap and starts an asynchronous fetch. The fetch result is
 * applied only if its URL is still current, so a slow load for an older URL cannot overwrite a
 * newer poster, and the listener hears about changes to the stored bitmap.
 */
package ru.valvonex.framework.media.mediacontrol;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import ru.valvonex.framework.image.ImageFetcher;

public class PosterHolder {

	public interface OnPosterChangedListener {
		void onPosterChanged();
	}

	private final Object mLock = new Object();
	private volatile Bitmap mPosterBitmap;
	private volatile String mPosterUrlString;
	private volatile OnPosterChangedListener mPosterChangedListener;

	public Bitmap getPosterBitmap() {
		return mPosterBitmap;
	}

	public void setPosterChangedListener(OnPosterChangedListener listener) {
		mPosterChangedListener = listener;
	}

	/**
	 * @param url the url of the poster to load
	 * @return true if the url was changed
	 */
	public boolean loadPoster(final String url) {
		boolean urlChanged = false;
		synchronized (mLock) {
			// TextUtils.equals treats two nulls as equal, so passing the same URL again, or null
			// again, keeps the bitmap and starts no fetch.
			if (!TextUtils.equals(url, mPosterUrlString)) {
				mPosterBitmap = null;
				mPosterUrlString = url;
				urlChanged = true;
			}
		}
		// A null or empty URL only clears the bitmap.
		if (urlChanged && !TextUtils.isEmpty(url)) {
			ImageFetcher.getInstance().loadImage(url, new ImageFetcher.BaseCallback() {
				@Override
				protected void onTaskEnded(BitmapDrawable drawable, String uri) {
					final Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;
					boolean posterChanged = false;
					synchronized (mLock) {
						if (TextUtils.equals(url, mPosterUrlString)) {
							// Notifies when a bitmap arrives, or when a failed load leaves the
							// poster empty; a null result replacing an existing bitmap clears it
							// silently.
							posterChanged = bitmap != null || mPosterBitmap == null;
							mPosterBitmap = bitmap;
						}
					}
					if (posterChanged) {
						// Read once into a local so the null check and the call see the same
						// listener.
						final OnPosterChangedListener listener = mPosterChangedListener;
						if (listener != null) {
							listener.onPosterChanged();
						}
					}
				}
			});
		}
		return urlChanged;
	}
}
