package ru.valvonex.framework.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valvonex.framework.image.ImageFetcher.ImageFetcherCallback;
import ru.valvonex.framework.image.ImageFetcher.ImageProcessorCallback;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap for a callback. It
 * handles things like using a memory and disk cache and running the work in a background thread.
 */
public abstract class ImageWorker {

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "AsyncImageView #" + mCount.getAndIncrement());

            // Workers run one priority step below the main thread, but never below MIN_PRIORITY.
            int priority = Looper.getMainLooper().getThread().getPriority();
            if (priority - 1 >= Thread.MIN_PRIORITY) {
                priority = priority - 1;
            }
            thread.setPriority(priority);

            return thread;
        }
    };

    private static final int CORE_POOL_SIZE = 5;

    /**
     * One pool of five threads is shared by every ImageWorker instance.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);

    private Bitmap mLoadingBitmap;
    private final ImageCache mImageCache;
    private boolean mExitTasksEarly = false;
    protected boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    protected Resources mResources;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
        mImageCache = ImageCache.getInstance();
        setInDensity(context);
    }

    public void setInDensity(final Context context) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
    }

    /**
     * Load an image specified by the data parameter (override {@link ImageWorker#processBitmap(String, ImageFetcherCallback)} to define the
     * processing logic). A memory and disk cache will be used. If the image is found in the memory cache, it is set immediately,
     * otherwise an {@link AsyncTask} will be created to asynchronously load the bitmap.
     *
     * @param data  The URL of the image to download.
     * @param callback a callback
     */
    public void loadImage(final String data, final ImageFetcherCallback callback) {
        loadImage(data, null, callback);
    }

    public void loadImage(int resId, final ImageFetcherCallback callback) {
        // Decodes synchronously on the calling thread; the callback is not invoked when decoding
        // yields null.
        final Bitmap bitmap = BitmapFactory.decodeResource(mResources, resId);
        if (bitmap != null) {
            final BitmapDrawable value = new RecyclingBitmapDrawable(mResources, bitmap);
            callback.onImageLoadingEnded(value, String.valueOf(resId), false);
        }
    }

    /**
     * Load an image specified by the data parameter (override
     * {@link ImageWorker#processBitmap(String, ImageFetcherCallback)} to define the processing logic). A memory
     * and disk cache will be used. If the image is found in the memory cache, it is set immediately,
     * otherwise an {@link AsyncTask} will be created to asynchronously load the bitmap.
     *
     * @param url
     *            - The URL of the image to download.
     * @param previewUrl - The URL of the preview to download.
     * @param callback relates to ImageView
     */
    public void loadImage(final String url, final String previewUrl,
            final ImageFetcherCallback callback) {
        if (url == null) {
            return;
        }

        // A processor callback that reports success has handled the image itself, so no cache
        // lookup or load follows.
        if (callback instanceof ImageProcessorCallback) {
            final ImageProcessorCallback imageProcessorCallback = (ImageFetcher.ImageProcessorCallback) callback;

            if (imageProcessorCallback.tryLoadProcessedImage(url)) {
                return;
            }
        }

        // Without a callback the image is only fetched toward the disk cache; nothing is
        // delivered.
        if (callback == null) {
            ImageFetcher.tryLoadFromDisk(mResources, url);
        } else {
            final BitmapDrawable value = mImageCache.getBitmapFromMemCache(url);

            if (value != null) {
                // Bitmap found in memory cache
                callback.onImageLoadingEnded(value, url, true);
                // Clearing the helper marks that no task is running for this callback, so later
                // cancelPotentialWork calls find nothing to cancel.
                callback.setAsyncHelper(null);
            } else {
                if (!TextUtils.isEmpty(previewUrl)) {
                    final BitmapDrawable previewImage = mImageCache
                            .getBitmapFromMemCache(previewUrl);
                    if (previewImage != null) {
                        // The preview is delivered under the full url, then the full image is
                        // still loaded and replaces it.
                        callback.onImageLoadingEnded(previewImage, url,
                                true);
                    }
                }
                load(url, callback);
            }
        }
    }

    private void load(String url, ImageFetcherCallback callback) {
        // Skips starting a task when the same url is already in progress for this callback.
        if (cancelPotentialWork(url, callback)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(callback);
            final AsyncHelper helper = new AsyncHelper(task);
            // The helper must be set before execution, because the task checks that the callback
            // still points to it before doing work.
            callback.setAsyncHelper(helper);
            task.executeOnExecutor(EXECUTOR, url);
        }
    }

    /**
     * Clears the placeholder bitmap; the given bitmap is not used.
     *
     * @param bitmap
     */
    public void setLoadingImage(Bitmap bitmap) {
        mLoadingBitmap = null;
    }

    /**
     * Clears the placeholder bitmap; the given resource is not used.
     *
     * @param resId
     */
    public void setLoadingImage(int resId) {
        mLoadingBitmap = null;
    }

    /**
     * Subclasses should override this to define any processing work that must happen to produce the final bitmap. This will be executed in a
     * background thread and be long running. For example, you could resize a large bitmap here, or pull down an image from the network.
     *
     * @param data The data to identify which image to process, as provided by {@link ImageWorker#loadImage(String, ImageFetcherCallback)}
     * @return The processed bitmap
     */
    protected abstract Bitmap processBitmap(String data, final ImageFetcherCallback reqSizeProvider);

    public void setExitTasksEarly(final boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpausing wakes tasks waiting on the pause lock so they can see the exit flag and stop.
        setPauseWork(false);
    }

    /**
     * Returns the {@link ImageWorker}'s assigned cache.
     *
     * @return The {@link ImageWorker}'s cache implementation.
     */
    protected ImageCache getImageCache() {
        return mImageCache;
    }

    public static void cancelWork(final ImageFetcherCallback fetcherCallback) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(fetcherCallback);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in progress on this image view. Returns false if the
     * download in progress deals with the same url. The download is not stopped in that case.
     */
    public static boolean cancelPotentialWork(String url, ImageFetcherCallback fetcherCallback) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(fetcherCallback);

        if (bitmapWorkerTask != null) {
            final String bitmapUrl = bitmapWorkerTask.mUrl;
            // TextUtils.equals treats two nulls as equal. A queued task whose doInBackground has
            // not yet set mUrl has a null url, so it is cancelled for any non-null url.
            if (!TextUtils.equals(bitmapUrl, url)) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        return true;
    }

    /**
     * @param fetcherCallback Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageFetcherCallback fetcherCallback) {
        if (fetcherCallback != null) {
            final AsyncHelper helper = fetcherCallback.getAsyncHelper();
            if (helper != null) {
                // The reference is weak, so this may return null once the task has been collected.
                return helper.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
        private String mUrl;
        private final ImageFetcherCallback mFetcherCallback;

        public BitmapWorkerTask(ImageFetcherCallback fetcherCallback) {
            mFetcherCallback = fetcherCallback;
        }

        /**
         * Background processing.
         */
        @Override
        @SuppressWarnings("deprecation")
        protected BitmapDrawable doInBackground(String... params) {
            // mUrl is only set here, on the worker thread, after the task has started.
            mUrl = params[0];
            Bitmap bitmap = null;
            BitmapDrawable drawable = null;
            boolean putToDiskCache = false;

            // Wait here if work is paused and the task is not cancelled
            synchronized (mPauseWorkLock) {
                // An interrupted wait is ignored, and the loop re-checks the pause and cancel
                // state.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            try {
                // If the image cache is available and this task has not been
                // cancelled by another
                // thread and the ImageView that was originally bound to this
                // task is still bound back
                // to this task and our "exit early" flag is not set then try
                // and fetch the bitmap from
                // the cache
                if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
                        && !mExitTasksEarly) {
                    bitmap = mImageCache.getFromDiscCache(mUrl);
                }
                // If the bitmap was not found in the cache and this task has
                // not been cancelled by
                // another thread and the ImageView that was originally bound
                // to this task is still
                // bound back to this task and our "exit early" flag is not set,
                // then call the main
                // process method (as implemented by a subclass)

                if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                        && !mExitTasksEarly) {
                    bitmap = processBitmap(params[0], getAttachedImageView());
                    // Only freshly processed bitmaps are written to disk; bitmaps read from the
                    // disk cache are not written back.
                    putToDiskCache = true;
                }

                // If the bitmap was processed and the image cache is available, then add the processed
                // bitmap to the cache for future use. Note we don't check if the task was cancelled
                // here, if it was, and the thread is still running, we may as well add the processed
                // bitmap to our cache as it might be used again in the future
                if (bitmap == null) {
                    return drawable;
                }
                drawable = new RecyclingBitmapDrawable(mResources, bitmap);
            } catch (Throwable e) {
                Log.e("ImageWorker", "image load from server error", e);
                return drawable;
            }

            // A caching failure is logged separately so the decoded drawable is still returned.
            try {
                if (mImageCache != null) {
                    mImageCache.addBitmapToCache(mUrl, drawable, putToDiskCache);
                }
            } catch (Throwable e) {
                Log.e("ImageWorker", "image load from server error", e);
            }

            return drawable;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            // if cancel was called on this task or the "exit early" flag is set then we're done
            if (isCancelled() || mExitTasksEarly) {
                value = null;
            }

            final ImageFetcherCallback imageView = getAttachedImageView();
            if (imageView != null) {
                if (value != null) {
                    imageView.onImageLoadingEnded(value, mUrl, false);
                } else {
                    // Both cancellation and load failure reach the callback as a failure with
                    // null.
                    imageView.onImageLoadingFailed(null);
                }
                // Runs only when still attached, so a newer task's helper is never cleared by an
                // older task.
                imageView.setAsyncHelper(null);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            super.onCancelled();
            synchronized (mPauseWorkLock) {
                // Wakes any thread waiting while paused so that it can observe the cancellation.
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still points to this task as well.
         * Returns null otherwise.
         */
        private ImageFetcherCallback getAttachedImageView() {
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(mFetcherCallback);

            if (this == bitmapWorkerTask) {
                return mFetcherCallback;
            }

            return null;
        }
    }

    /**
     * Holds a weak reference to the task that loads an image for a callback.
     */
    static public class AsyncHelper {
        /**
         * A weak reference, so the callback does not keep a finished or abandoned task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncHelper(BitmapWorkerTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Pause any ongoing background work. This can be used as a temporary measure to improve performance. For example background work could be paused
     * when a ListView or GridView is being scrolled using a {@link android.widget.AbsListView.OnScrollListener} to keep scrolling smooth.
     * <p>
     * If work is paused, be sure setPauseWork(false) is called again before your fragment or activity is destroyed (for example during
     * {@link android.app.Activity#onPause()}), or there is a risk the background thread will never finish.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Waiting tasks are woken only on unpause; pausing just sets the flag that tasks
                // check before they start work.
                mPauseWorkLock.notifyAll();
            }
        }
    }
}
