/*
 * Lists quality levels, each with frame width and height and a display name taken from string
 * resources.
 */
package ru.valvonex.sdk;

import android.support.annotation.NonNull;

import com.zendevia.asyncmvp.core.Presenter;

public enum IviPlayerQuality {
	LOW     (512,  288,  R.string.quality_low),
	NORMAL	(768,  432,  R.string.quality_high),
	HIGH	(1024, 576,  R.string.quality_super_high),
	HD720	(1280, 720,  R.string.quality_hd_720),
	HD1080	(1920, 1080, R.string.quality_hd_1080),
	UHD4K	(3840, 2160, R.string.quality_ultra_hd_4k);

	public final int Width;
	public final int Height;
	@NonNull
	public final String Name;

	/**
	 * The name is read once, when the enum initializes, so Presenter must already hold an
	 * application context.
	 */
	private IviPlayerQuality(int width, int height, int nameResId) {
		Width = width;
		Height = height;
		Name = Presenter.getInst().getApplicationContext().getString(nameResId);
	}

	/**
	 * Pixel count; for example, HD720 gives 1280 × 720 = 921600.
	 */
	public int getSize() {
		return Width * Height;
	}

	@Override
	public String toString() {
		return Name;
	}
}
