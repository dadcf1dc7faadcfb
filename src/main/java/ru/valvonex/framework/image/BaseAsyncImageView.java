/*
 * Abstract LinearLayout that shows an image loaded asynchronously by ImageFetcher, acting as that
 * loader's callback. setUrl and setResId clear the current drawable and request a load.
 * onImageLoadingEnded applies the result only if the URL still matches, fading it in when nothing
 * was shown before. setImageDrawable passes the drawable's bitmap to setImageBitmap, which records
 * it, toggles the progress bar and redraws. Subclasses draw in imageOnDraw. The image and
 * viewProgress fields are used without null checks, so they must be assigned before drawing or
 * setting a bitmap.
 */
package ru.valvonex.framework.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ru.valvonex.framework.image.ImageFetcher.ImageFetcherCallback;
import ru.valvonex.framework.image.ImageWorker.AsyncHelper;

public abstract class BaseAsyncImageView extends LinearLayout implements ImageFetcherCallback
{

	/**
	 * URL of the current request; load results for any other URL are ignored.
	 */
	protected String mUrl;
	/**
	 * A value of 0 means there is no fallback resource.
	 */
	protected int mDefaultResId = 0;
	protected Image image;
	protected ProgressBar viewProgress;
	protected Drawable mDrawable;
	protected BitmapFactory.Options mOptions;
	/**
	 * Only IMAGE_SOURCE_BITMAP makes setDefaultImage show mDefaultBitmap; any other value shows
	 * nothing.
	 */
	protected int mImageSource;
	/**
	 * Bitmap currently shown, assigned only in setImageBitmap. Null makes setUrl reload and makes
	 * a network result fade in.
	 */
	protected Bitmap bitmap;
	protected Bitmap mDefaultBitmap;
	protected boolean mPaused;
	protected Rect rect = new Rect();

	protected static final int IMAGE_SOURCE_UNKNOWN = -1;
	protected static final int IMAGE_SOURCE_BITMAP = 2;
	
	/**
	 * Only RecyclingBitmapDrawable instances are notified; null and other drawables are ignored.
	 */
	static void notifyDrawable(Drawable drawable, boolean isDisplayed) 
	{
		if (drawable instanceof RecyclingBitmapDrawable) 
		{
            ((RecyclingBitmapDrawable)drawable).setIsDisplayed(isDisplayed);
		}
	}
	
	public BaseAsyncImageView(Context context)
	{
		super(context);
	}
	
	public BaseAsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BaseAsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * The old drawable is marked hidden before the new one is marked shown, so passing the same
	 * drawable again leaves it shown.
	 */
	public void setImageDrawable(Drawable drawable)
	{
		notifyDrawable(mDrawable, false);
		notifyDrawable(drawable, true);
		mDrawable = drawable;
		setImageBitmap(getBitmap());
	}
	
	protected void initializeDefaultValues()
	{
		mImageSource = IMAGE_SOURCE_UNKNOWN;
		mPaused = false;
	}
	
	/**
	 * Clearing first keeps the previous picture from staying on screen while the resource loads.
	 */
	public void setResId(int resId)
	{
		setImageDrawable(null);
		ImageFetcher.getInstance().loadImage(resId, this);
	}
	
	public void setUrl(String url, final int defaultResId)
	{
		// Work is skipped only when the same non-null URL already has a bitmap. For example, a
		// second setUrl("a", r) after "a" has loaded does nothing.
		if (bitmap == null || url == null || !url.equals(mUrl))
		{
			mUrl = url;
			mDefaultResId = defaultResId;
			// With an empty URL the resource load starts and the branch below still runs, clearing
			// bitmap and applying the default bitmap if one is set.
			if (TextUtils.isEmpty(mUrl) && mDefaultResId != 0)
			{
				setResId(mDefaultResId);
			}
			if (TextUtils.isEmpty(mUrl))
			{
				bitmap = null;
				setDefaultImage();
			}
			else
			{
				// This leaves bitmap null, so the result fades in unless onImageLoadingEnded
				// reports a memory-cache hit.
				setImageDrawable(null);
				ImageFetcher.getInstance().loadImage(mUrl, this);
			}
		}
	}

	/**
	 * The default bitmap is shown only while no loaded bitmap is present.
	 */
	public void setDefaultImageBitmap(Bitmap bitmap)
	{
		mImageSource = IMAGE_SOURCE_BITMAP;
		mDefaultBitmap = bitmap;
		setDefaultImage();
	}
	
	protected void setDefaultImage()
	{
		if (bitmap == null)
		{
			switch (mImageSource)
			{
			case IMAGE_SOURCE_BITMAP:
				setImageBitmap(mDefaultBitmap);
				break;

			default:
				break;
			}
		}
	}
	
	public Drawable getDrawable()
	{
		return mDrawable;
	}
	
	public Bitmap getBitmap()
	{
		// Any non-null drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		return mDrawable == null? null : ((BitmapDrawable)mDrawable).getBitmap();
	}

	
	public void setOptions(BitmapFactory.Options options)
	{
		mOptions = options;
	}
	
	@Override
	public BitmapFactory.Options getOptions()
	{
		return mOptions;
	}
	
	@Override
	public void onImageLoadingEnded(BitmapDrawable drawable, String url, boolean fromMemCache)
	{
		// A result for an earlier URL is dropped, which matters when the view was given a new URL
		// while loading.
		if (mUrl != null && mUrl.equals(url))
		{
			if (fromMemCache || bitmap != null)
			{
				setImageDrawable(drawable);
			}
			else
			{
				fadeIn(drawable);
			}
		}
	}

	@Override
	public void onImageLoadingFailed(Throwable exception)
	{
		// With no fallback resource, a failure leaves the view as it is.
		if (mDefaultResId != 0)
		{
			setResId(mDefaultResId);
		}
	}

	public void fadeIn(Drawable drawable)
	{
		image.fadeIn(drawable);
	}

	private AsyncHelper async;

	@Override
	public void setAsyncHelper(AsyncHelper asyncHelper)
	{
		async = asyncHelper;
	}

	@Override
	public AsyncHelper getAsyncHelper()
	{
		return async;
	}

	@Override
	public Point getReqSize()
	{
		// Returns 0 by 0 until the view has been laid out.
		return new Point(getWidth(), getHeight());
	}
	
	private boolean mCompressToRecommendedSize = true;
	
	@Override
	public boolean compressToRecommendedSize()
	{
		return mCompressToRecommendedSize;
	}

	public void setCompressToRecommendedSize(boolean compress)
	{
		mCompressToRecommendedSize = compress;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Only the image child and a visible progress bar are drawn; other children are skipped.
		drawChild(canvas, image, getDrawingTime());
		if (viewProgress.getVisibility() == View.VISIBLE)
		{
			drawChild(canvas, viewProgress, getDrawingTime());
		}
	}

	/**
	 * Child view whose drawing is handed to imageOnDraw with a bold default typeface. Its fade
	 * animates alpha from 0 to 1 over 200 ms.
	 */
	protected class Image extends View
	{
		public static final int FADE_ANIMATION_DURATION = 200;
		
		private Drawable drawable;
		Typeface mBoldTypeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		private final Animation mAnim = new AlphaAnimation(0f, 1f);
		private final Runnable mClearRun;
		
		public Image(Context context)
		{
			super(context);
			mAnim.setDuration(FADE_ANIMATION_DURATION);
			mAnim.setInterpolator(new AccelerateInterpolator());

			mClearRun = new Runnable()
			{
				@Override
				public void run()
				{
					clearAnimation();
				}
			};
		}

		public void fadeIn(Drawable d)
		{
			drawable = d;
			// View has no setImageDrawable, so this calls the enclosing view's method. Posting
			// clearAnimation after the duration removes the finished animation.
			setImageDrawable(drawable);
			
			startAnimation(mAnim);
			postDelayed(mClearRun, FADE_ANIMATION_DURATION);
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			imageOnDraw(canvas, mBoldTypeFace);
		}

	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	protected void setImageBitmap(Bitmap bm)
	{
		bitmap = bm;
		if (bitmap != null)
		{
			// A real bitmap hides the progress bar. A null one shows it only if isNeedShowProgress
			// returns true.
			rect = null;
			viewProgress.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewProgress.setVisibility(isNeedShowProgress() ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
		image.invalidate();
	}

	/**
	 * Subclasses return true to show the progress bar while no bitmap is set.
	 */
	protected boolean isNeedShowProgress()
	{
		return false;
	}
	
	protected abstract void imageOnDraw(Canvas canvas, Typeface boldTypeFace);

	/**
	 * On first use this creates options with dithering and scaling. With inScaled, a bitmap marked
	 * 160 dpi decodes at twice its size on a 320 dpi screen.
	 */
	public void setInDensity(int inDensity) 
	{
		if (mOptions == null)
		{
			mOptions = new BitmapFactory.Options();
			mOptions.inDither = true;
			mOptions.inScaled = true;
		}
		
		mOptions.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
			
		mOptions.inDensity = inDensity;		
	}
	
	/**
	 * Only the URL and fallback resource are saved, so restoring reissues setUrl and loads the
	 * image again.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);
		ss.url = mUrl;
		ss.res = mDefaultResId;

		return ss;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// The state must be a SavedState, or this cast throws ClassCastException.
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		setUrl(ss.url, ss.res);
	}

	protected static class SavedState extends BaseSavedState
	{
		String url;
		int res;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel in)
		{
			super(in);
			url = in.readString();
			res = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			// The fields are written in the same order the parcel constructor reads them: url,
			// then res.
			super.writeToParcel(out, flags);
			out.writeString(url);
			out.writeInt(res);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}

	/**
	 * Centres every child by its measured size, and only when the bounds change. For example, a 40
	 * by 20 child in a 100 by 60 view is placed at left 30, top 20.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed)
		{
			int _h = (b - t) / 2;
			int _w = (r - l) / 2;
			View view;
			int _hv, _wv;
			for (int i = 0; i < getChildCount(); i++)
			{
				view = getChildAt(i);
				_hv = _h - view.getMeasuredHeight() / 2;
				_wv = _w - view.getMeasuredWidth() / 2;
				view.layout(_wv, _hv, _wv + view.getMeasuredWidth(), _hv + view.getMeasuredHeight());
			}
		}

	}

}
