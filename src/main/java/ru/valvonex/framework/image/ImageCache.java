/*
 * Keeps images at two levels that callers use separately. addBitmapToCache puts a drawable in the
 * memory LruCache and, unless told not to, writes it as a PNG file; getBitmapFromMemCache and
 * getFromDiscCache each read one level only, so a caller that misses in memory reads the disk and
 * caches the result itself. The memory cache counts itself as a holder of each
 * RecyclingBitmapDrawable, so a bitmap it still holds is not recycled. The single instance is made
 * on first use from the Presenter's application context.
 */
package ru.valvonex.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

/**
 * The images loaded so far: in memory, up to an eighth of the heap, and as PNG files in the
 * application's cache folder, each under the MD5 of its key.
 */
public final class ImageCache {
    private static final String DISK_CACHE_NAME = "images";

    private static ImageCache sInstance;

    private final LruCache<String, BitmapDrawable> mMemoryCache;
    private final File mDiskCacheDir;

    private ImageCache(final Context context) {
        // The budget is in kilobytes: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB, so
        // sizeOf must count in the same unit.
        mMemoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(final String key, final BitmapDrawable value) {
                final Bitmap bitmap = value.getBitmap();
                // Counts each entry in KB and never below 1: a 1000 x 1000 ARGB_8888 bitmap of
                // 4,000,000 bytes counts 3906.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(final boolean evicted, final String key, final BitmapDrawable oldValue, final BitmapDrawable newValue) {
                // LruCache calls this on eviction, removal and replacement under the same key, so
                // the drawable loses one cache hold and recycles if no view shows it any more.
                if (oldValue instanceof RecyclingBitmapDrawable)
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
            }
        };
        mDiskCacheDir = getDiskCacheDir(context, DISK_CACHE_NAME);
    }

    /**
     * Synchronized so that only one instance is made; the Presenter must exist before the first
     * call.
     */
    public static synchronized ImageCache getInstance() {
        if (sInstance == null)
            sInstance = new ImageCache(Presenter.getInst().getApplicationContext());
        return sInstance;
    }

    /** A folder of the application's cache, made when missing. */
    public static File getDiskCacheDir(final Context context, final String uniqueName) {
        final File dir = new File(context.getCacheDir(), uniqueName);
        // A failed mkdirs is only logged and the folder is returned anyway, so writes to it then
        // fail with an IOException and reads find no file.
        if (!dir.isDirectory() && !dir.mkdirs())
            L.e("Can't make ", dir);
        return dir;
    }

    public BitmapDrawable getBitmapFromMemCache(final String key) {
        return mMemoryCache.get(key);
    }

    /** The image kept on disk under the key, or null. */
    public Bitmap getFromDiscCache(final String key) {
        final File file = diskFile(key);
        // decodeFile gives null as well when the file is there but can't be decoded.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public boolean existsInDiskCache(final String key) {
        return diskFile(key).isFile();
    }

    public void addBitmapToMemCache(final String key, final BitmapDrawable drawable) {
        if (key == null || drawable == null)
            return;
        // Counted as cached before the put; if the key already held a drawable, entryRemoved
        // releases that one.
        if (drawable instanceof RecyclingBitmapDrawable)
            ((RecyclingBitmapDrawable) drawable).setIsCached(true);
        mMemoryCache.put(key, drawable);
    }

    public void addBitmapToCache(final String key, final BitmapDrawable drawable) {
        addBitmapToCache(key, drawable, true);
    }

    public void addBitmapToCache(final String key, final BitmapDrawable drawable, final boolean toDisk) {
        addBitmapToMemCache(key, drawable);
        // The disk copy is lossless PNG, since PNG ignores the quality value; an IOException is
        // only logged and the memory copy stays.
        if (toDisk && key != null && drawable != null && drawable.getBitmap() != null) {
            try (OutputStream out = new FileOutputStream(diskFile(key))) {
                drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (final IOException e) {
                L.e(e);
            }
        }
    }

    /** Removes the image kept on disk under the key. */
    public void deleteFromSD(final String key) {
        // delete is false when there is no file, which is only logged.
        if (!diskFile(key).delete())
            L.d("Nothing on disk for ", key);
    }

    private File diskFile(final String key) {
        // The file is named by the key's MD5, so a key of any form, a URL included, gives a valid
        // file name, and equal keys share one file.
        return new File(mDiskCacheDir, BaseUtils.getMd5Hash(key) + ".png");
    }
}
