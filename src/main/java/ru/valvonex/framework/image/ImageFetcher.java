/*
 * Singleton image loader built on ImageResizer. It downloads through NetworkUtils and passes the
 * stream and callback to ImageResizer.decodeSampledBitmapFromStream. A separate single-thread
 * queue moves disk-cached images into the memory cache, newest request first, with one pending
 * task per URL. loadSync tries memory, then disk, then network, and caches what it finds. The
 * callback classes add helper tracking, post-processing cached under its own key, and delivery to
 * a weakly held ImageView.
 */
package ru.valvonex.framework.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.image.ImageWorker.AsyncHelper;
import ru.valvonex.framework.utils.NetworkUtils;

public class ImageFetcher extends ImageResizer
{

	/**
	 * Колбек, который сообщает загрузчику требуемый размер и параметры декодирования изображения, чтобы он мог корректно его
	 * компрессировать, а также получает декодированное изображение.
	 */
	public interface ImageFetcherCallback
	{
		Point getReqSize();

		boolean compressToRecommendedSize();

		void onImageLoadingEnded(BitmapDrawable drawable, String url, boolean fromMemCahce);

		void onImageLoadingFailed(Throwable exception);
		
		void setAsyncHelper(AsyncHelper asyncHelper);
		
		AsyncHelper getAsyncHelper();
		
		BitmapFactory.Options getOptions();
	}
	
	/**
	 * Clears its AsyncHelper on success or failure before calling onTaskEnded; a failure reports a
	 * null drawable and a null URL. By default it gives no options, no requested size and no
	 * compression.
	 */
	public static abstract class BaseCallback implements ImageFetcherCallback
	{
		private AsyncHelper mAsyncHelper;

		@Override
		public void onImageLoadingEnded(BitmapDrawable drawable, String url, boolean fromMemCahce)
		{
			mAsyncHelper = null;
			onTaskEnded(drawable, url);
		}
		
		protected abstract void onTaskEnded(BitmapDrawable drawable, String url);

		@Override
		public void onImageLoadingFailed(Throwable exception)
		{
			mAsyncHelper = null;
			onTaskEnded(null, null);
		}

		@Override
		public AsyncHelper getAsyncHelper()
		{
			return mAsyncHelper;
		}

		@Override
		public void setAsyncHelper(AsyncHelper asyncHelper)
		{
			mAsyncHelper = asyncHelper;
		}

		@Override
		public BitmapFactory.Options getOptions()
		{
			return null;
		}

		@Override
		public Point getReqSize()
		{
			return null;
		}

		@Override
		public boolean compressToRecommendedSize()
		{
			return false;
		}
	}
	
	private static final Object sInstanceLock = new Object();
	private static volatile ImageFetcher sInstance = null;

	/**
	 * One worker takes tasks from a PriorityBlockingQueue ordered by PrefetchRunnable.compareTo,
	 * so the most recently queued request runs next.
	 */
	private static final Executor PREFETCH_EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
	/**
	 * Maps each URL to its queued task and is guarded by synchronizing on the map itself.
	 */
	private static final Map<String, Runnable> PREFETCHING_TASKS = new HashMap<String, Runnable>();

	public static void tryLoadFromDisk(final Resources resources, final String url)
	{
		// URLs already in the memory cache are skipped. Otherwise any queued task for the same URL
		// is removed and a new one is queued, so a repeated request moves ahead with a newer
		// timestamp.
		if (ImageCache.getInstance().getBitmapFromMemCache(url) == null)
		{
			synchronized (PREFETCHING_TASKS)
			{
				((ThreadPoolExecutor)PREFETCH_EXECUTOR).remove(PREFETCHING_TASKS.remove(url));
				PrefetchRunnable task = new PrefetchRunnable(resources, url);
				PREFETCHING_TASKS.put(url, task);
				PREFETCH_EXECUTOR.execute(task);
			}
		}
	}
	
	public static void cancelPendingPrefetches()
	{
		((ThreadPoolExecutor)PREFETCH_EXECUTOR).getQueue().clear();
	}
	
	public void prefetchImage(String url)
	{
		loadImage(url, null);
	}

	private static class PrefetchRunnable implements Runnable, Comparable<PrefetchRunnable>
	{	
		private final String mUrl;
		private final Resources mResources;
		private final long mCreateTime;
		
		private PrefetchRunnable(Resources resources, String url)
		{
			mCreateTime = System.currentTimeMillis();
			mUrl = url;
			mResources = resources;
		}
		
		@Override
		public int compareTo(@NonNull PrefetchRunnable another)
		{
			// A later creation time sorts first. A task made at 2000 ms compared with one made at
			// 1000 ms returns -1, so it runs first.
			return mCreateTime > another.mCreateTime? -1 : (mCreateTime == another.mCreateTime? 0 : 1);
		}
		
		@Override
		public void run()
		{
			synchronized (PREFETCHING_TASKS)
			{
				// Removing its map entry first means a new request for this URL queues a fresh
				// task instead of targeting this running one.
				PREFETCHING_TASKS.remove(mUrl);
			}
			
			// Rechecked because the memory cache may have been filled while the task waited.
			if (ImageCache.getInstance().getBitmapFromMemCache(mUrl) == null)
			{
				Bitmap bitmap = ImageCache.getInstance().getFromDiscCache(mUrl);
				if (bitmap != null)
				{
					ImageCache.getInstance().addBitmapToMemCache(mUrl, new BitmapDrawable(mResources, bitmap));
				}
			}
		}
	}

	public static synchronized ImageFetcher getInstance()
	{
		if (sInstance == null)
		{
			synchronized (sInstanceLock)
			{
				if (sInstance == null)
				{
					// Created on first use with the Presenter's application context.
					sInstance = new ImageFetcher(Presenter.getInst().getApplicationContext());
				}
			}
		}
		return sInstance;
	}

	public void close()
	{
		// Dropping the instance makes the next getInstance build a new fetcher.
		setExitTasksEarly(true);
		sInstance = null;
	}

	private ImageFetcher(Context context)
	{
		super(context);
	}

	@Override
	protected Bitmap processBitmap(String url, ImageFetcherCallback callback)
	{
		return load(url, callback);
	}

	/**
	 * Performs network I/O and decoding on the calling thread.
	 */
	public Bitmap load(String urlString, final ImageFetcherCallback callback)
	{
		return NetworkUtils.handleConnection(urlString, new NetworkUtils.InputHandler<Bitmap>()
		{
			@Override
			public Bitmap handleInput(InputStream input) throws IOException
			{
				return ImageResizer.decodeSampledBitmapFromStream(input, callback);
			}
		});
	}

	public Bitmap loadSync(final String bitmapUrl)
	{
		// Blocking lookup: memory, then disk, then network with a no-op callback. Any result, even
		// one taken from memory, is stored again through addBitmapToCache.
		BitmapDrawable cachedResult = ImageCache.getInstance().getBitmapFromMemCache(bitmapUrl);
		Bitmap resultBitmap;
		if (cachedResult != null)
		{
			resultBitmap = cachedResult.getBitmap();
		}
		else
		{
			resultBitmap = ImageCache.getInstance().getFromDiscCache(bitmapUrl);
		}
		
		if (resultBitmap == null)
		{
			resultBitmap = load(bitmapUrl, new EmptyCallback());
		}

		if (resultBitmap != null)
		{
			ImageCache.getInstance().addBitmapToCache(bitmapUrl, new BitmapDrawable(resultBitmap));
		}

		return resultBitmap;
	}
	
	private static class EmptyCallback extends BaseCallback
	{
		@Override
		protected void onTaskEnded(BitmapDrawable drawable, String url)
		{
		}
	}

	/**
	 * Post-processes a loaded image and caches the result under provideCacheKey rather than the
	 * source URL.
	 */
	public abstract static class ImageProcessorCallback extends BaseCallback
	{
		private final Resources mResources;
		
		public ImageProcessorCallback(Resources resources)
		{
			mResources = resources;
		}
		
		@Override
		protected final void onTaskEnded(BitmapDrawable bitmapDrawable, final String url)
		{
			// A cached processed image is reused. Otherwise processImage runs on
			// AsyncTask.THREAD_POOL_EXECUTOR and onTaskFinished is called on that worker, with
			// null if processing returned null.
			final String processedImageKey = provideCacheKey();
			BitmapDrawable cachedResult = ImageCache.getInstance().getBitmapFromMemCache(processedImageKey);
			if (cachedResult != null)
			{
				onTaskFinished(cachedResult, url);
			}
			else
			{
				if (bitmapDrawable != null)
				{
					final BitmapDrawable bitmap = bitmapDrawable; 
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
					{
						@Override
						public void run()
						{
							BitmapDrawable processedImage = processImage(bitmap);
							if (processedImage != null)
							{
								ImageCache.getInstance().addBitmapToCache(processedImageKey, processedImage);
							}
							ImageProcessorCallback.this.onTaskFinished(processedImage, url);
						}
					});
				}
				else
				{
					onTaskFinished(null, url);
				}
			}
		}

		/**
		 * Returns true when a result was delivered now (memory hit) or will be delivered later
		 * (disk hit). Returns false when neither cache holds the key, so the caller must load the
		 * source. A disk entry that fails to decode is deleted and reported as null.
		 */
		public boolean tryLoadProcessedImage(final String url)
		{
			final String processedImageKey = provideCacheKey();
			boolean result = true;
			BitmapDrawable cachedResult = ImageCache.getInstance().getBitmapFromMemCache(processedImageKey);
			if (cachedResult != null)
			{
				onTaskFinished(cachedResult, url);
			}
			else if (ImageCache.getInstance().existsInDiskCache(processedImageKey))
			{
				AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
				{
					@Override
					public void run()
					{
						Bitmap bitmap = ImageCache.getInstance().getFromDiscCache(processedImageKey);
						if (bitmap != null)
						{
							BitmapDrawable markerDrawable = new BitmapDrawable(mResources, bitmap);
							ImageCache.getInstance().addBitmapToCache(processedImageKey, markerDrawable);
							ImageProcessorCallback.this.onTaskFinished(markerDrawable, url);
						}
						else
						{
							ImageCache.getInstance().deleteFromSD(processedImageKey);
							ImageProcessorCallback.this.onTaskFinished(null, url);
						}
					}
				});
			}
			else
			{
				result = false;
			}
			return result;
		}

		protected abstract String provideCacheKey();

		protected abstract BitmapDrawable processImage(BitmapDrawable bitmapDrawable);

		protected abstract void onTaskFinished(BitmapDrawable drawable, String url);
	}

	/**
	 * Holds the ImageView weakly, so a pending load does not keep it alive.
	 */
	public static class ApplyImageToViewCallback extends BaseCallback
	{
		private Reference<ImageView> mImageViewReference;

		public ApplyImageToViewCallback(final ImageView imageView)
		{
			mImageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onTaskEnded(BitmapDrawable drawable, String url)
		{
			if (drawable != null && mImageViewReference != null)
			{
				ImageView imageView = mImageViewReference.get();
				if (imageView != null)
				{
					imageView.setImageDrawable(drawable);
				}
			}
			// Clearing the reference makes the callback one-shot; later results, and any failure,
			// leave the view unchanged.
			mImageViewReference = null;
		}
	}
}
