/*
 * Loads a banner bitmap for a URI, first from a file in a "banners" disk cache directory and then
 * from the network if that file is missing or fails to decode. A bitmap fetched from the network
 * is written back to the cache as PNG on a background task, and the decoded bitmap is kept in a
 * volatile field. The static load method runs this on the thread pool and passes a non-null bitmap
 * to the listener on the main thread, while loadSync runs it on the calling thread.
 */
package ru.valvonex.framework.media.adv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.valvonex.framework.image.ImageCache;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class AdvBannerProvider {
	
	private static final String BANNERS_CACHE_DIR	= "banners";

	private static final int BANNER_QUALITY = 100;
	
	/**
	 * Written by the loading thread and read by other threads, so volatile makes the latest value
	 * visible; it stays null until loading ends or if both sources fail.
	 */
	private volatile Bitmap mBanner = null;

	/**
	 * Instances come only from load or loadSync.
	 */
	private AdvBannerProvider() {
		
	}

	/** Asynchronously load banner */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AdvBannerProvider load(final Context context, final String uri, final OnLoadListener listener) {
		final AdvBannerProvider provider = new AdvBannerProvider();
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				provider.loadBanner(context, uri);
				return provider.getBanner();
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (listener != null && bitmap != null) {
					listener.onLoad(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Returned before loading finishes, so getBanner may still be null here.
		return provider;
	}
	
	/** Synchronously load banner */
	public static AdvBannerProvider loadSync(final Context context, final String uri) {
		final AdvBannerProvider provider = new AdvBannerProvider();
		provider.loadBanner(context, uri);
		return provider;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadBanner(final Context context, final String uri) {
		final File cacheDir = ImageCache.getDiskCacheDir(context, BANNERS_CACHE_DIR);
		// Uri.encode turns the whole URI into one file name, for example "/" becomes "%2F", so
		// each URI maps to a single cache file.
		final File cacheFile = new File(cacheDir, Uri.encode(uri));
		
		// decodeFile returns null for an unreadable file, which sends control on to the network
		// fetch.
		mBanner = (cacheFile.exists()) ? BitmapFactory.decodeFile(cacheFile.getPath()) : null;
		if (mBanner == null) {
			L.i("Banner for uri \"", uri, "\" was not found in cache; trying to load from network...");
			mBanner = NetworkUtils.handleConnection(uri, new NetworkUtils.InputHandler<Bitmap>() {
				
				@Override
				public Bitmap handleInput(InputStream is) {
					return BitmapFactory.decodeStream(is);
				}
			});
			if (mBanner != null) {
				// The cache write runs on its own task, so even loadSync returns without waiting
				// for the disk.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						L.i("Banner for uri \"", uri, "\" was loaded from network; trying to save in cache...");
						OutputStream fos = null;
						try {
							fos = new BufferedOutputStream(new FileOutputStream(cacheFile));
							// PNG is lossless, so the quality value does not change the saved
							// file.
							mBanner.compress(Bitmap.CompressFormat.PNG, BANNER_QUALITY, fos);
							L.i("Banner for uri \"", uri, "\" was loaded from network and saved in cache");
						} catch (FileNotFoundException e) {
							L.e(e);
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {}
							}
						}
						return null;
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else {
			L.i("Banner for uri \"", uri, "\" was found in cache");
		}
	}
	
	public interface OnLoadListener {

		void onLoad(Bitmap bitmap);
	}	
	
	/**
	 * False while an asynchronous load is pending, after a failed load, or once the bitmap has
	 * been recycled.
	 */
	public boolean hasValidBanner() {
		return (mBanner != null && !mBanner.isRecycled() && mBanner.getWidth() > 0 && mBanner.getHeight() > 0);
	}
	
	public Bitmap getBanner() {
		return mBanner;
	}
}
