/*
 * Declares a list adapter that also takes focus changes, left, right and center directional-pad
 * presses, and a typed data array, and can return the next content item.
 */
package ru.valvonex.framework.view.widget;

import android.widget.BaseAdapter;

import ru.valvonex.framework.model.value.BaseContentInfo;

public abstract class BaseWatchElseAdapter<T> extends BaseAdapter {

	public final static String TAG = BaseWatchElseAdapter.class.getSimpleName();

	abstract public void setFocus();

	abstract public void removeFocus();

	abstract public boolean onDPadLeft();

	abstract public boolean onDPadRight();

	abstract public boolean onDPadCenter();

	abstract public void setData(T[] data);

	abstract public BaseContentInfo getNextVideo();
}
