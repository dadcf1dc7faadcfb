package ru.valvonex.framework.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that recycles its bitmap once it has been shown and is neither shown nor held
 * by the memory cache any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int mDisplayCount;
    private int mCacheCount;
    /**
     * A bitmap never shown is never recycled, so a freshly cached image survives until its first
     * display.
     */
    private boolean mHasBeenDisplayed;

    public RecyclingBitmapDrawable(final Resources resources, final Bitmap bitmap) {
        super(resources, bitmap);
    }

    /** Called when a view starts or stops showing this drawable. */
    public void setIsDisplayed(final boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayCount++;
                mHasBeenDisplayed = true;
            } else {
                mDisplayCount--;
            }
        }
        // checkState is itself synchronized and runs after every change of either count.
        checkState();
    }

    /** Called when the memory cache takes or drops this drawable. */
    void setIsCached(final boolean isCached) {
        synchronized (this) {
            mCacheCount += isCached ? 1 : -1;
        }
        checkState();
    }

    private synchronized void checkState() {
        final Bitmap bitmap = getBitmap();
        // Counts may fall below 0, and <= 0 treats that as released. A recycled bitmap can't be
        // drawn again; the isRecycled test makes it recycle once only.
        if (mDisplayCount <= 0 && mCacheCount <= 0 && mHasBeenDisplayed && bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
