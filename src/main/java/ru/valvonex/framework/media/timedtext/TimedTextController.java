/*
 * Drives subtitle display from a ticker. start picks a subtitle file, finds a parser for its
 * format and loads it on the AsyncTask thread pool. Each onTick asks the loaded TimedText for the
 * text at the current playback position. The listener hears only changes, plus a reset with
 * position -1 and null text on every start call. mLock guards the file, the parsed text and the
 * last text shown, because the load completes asynchronously while ticks read them. The listener
 * is held through a WeakReference, so the controller does not keep it alive.
 */
package ru.valvonex.framework.media.timedtext;

import android.text.TextUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

import ru.valvonex.framework.image.AsyncTask;
import ru.valvonex.framework.media.base.MediaPositionProvider;
import ru.valvonex.framework.media.base.Ticker;
import ru.valvonex.framework.model.value.Subtitles;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.utils.L;

public class TimedTextController implements Ticker.OnTickListener {
    @SuppressWarnings("WeakerAccess")
    public interface OnTimedTextListener {
        void onTimedText(long position, CharSequence text);
    }

    private final Object mLock = new Object();

    private final MediaPositionProvider mPositionProvider;
    private final Reference<OnTimedTextListener> mListenerRef;

    private volatile SubtitlesFile mSubtitlesFile = null;
    private volatile TimedText mTimedText = null;
    /**
     * Holds the last text sent to the listener, so a repeat of the same text is not sent again.
     */
    private volatile CharSequence mPrevText = null;

    public TimedTextController(final MediaPositionProvider positionProvider, final OnTimedTextListener listener) {
        Assert.assertNotNull(positionProvider);
        mPositionProvider = positionProvider;
        mListenerRef = new WeakReference<OnTimedTextListener>(listener);
    }

    private void fireListener(final long position, final CharSequence text) {
        final OnTimedTextListener listener = mListenerRef != null ? mListenerRef.get() : null;
        if (listener != null) {
            listener.onTimedText(position, text);
        }
    }

    public void start(final SubtitlesFile subtitlesFile) {
        try {
            synchronized (mLock) {
                // The new file is stored before the load starts, so onPostExecute can recognise
                // and drop a result that belongs to an earlier call.
                mSubtitlesFile = subtitlesFile;
                // The old text is cleared at once, so ticks report no text until the new file is
                // parsed.
                mTimedText = null;
                if (mPrevText != null) {
                    mPrevText = null;
                }

                if (subtitlesFile != null) {
                    final Subtitles subtitles = Subtitles.fromName(subtitlesFile.content_format);
                    if (subtitles != null) {
                        if (!TextUtils.isEmpty(subtitlesFile.url)) {
                            final TimedTextParser parser = TimedTextParserFactory.getParser(subtitles);
                            if (parser != null) {
                                //noinspection unchecked
                                new AsyncTask<Void, Void, TimedText>() {
                                    @Override
                                    protected TimedText doInBackground(Void... params) {
                                        // A null result from the loader leaves mTimedText null, so
                                        // ticks keep sending empty text.
                                        return new TimedTextLoader().load(subtitlesFile.url, parser);
                                    }

                                    @Override
                                    protected void onPostExecute(TimedText result) {
                                        // Ignore results for subtitles that were replaced meanwhile
                                        synchronized (mLock) {
                                            if (mSubtitlesFile == subtitlesFile) {
                                                mTimedText = result;
                                            }
                                        }
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                L.e("Parser for subtitles format \"", subtitlesFile.content_format, "\" not found!");
                            }
                        } else {
                            L.e("Url for subtitles format \"", subtitlesFile.content_format, "\" is empty!");
                        }
                    } else {
                        L.e("Unknown subtitles format \"", subtitlesFile.content_format, "\"!");
                    }
                } else {
                    L.d("Subtitles are absent");
                }
            }
        } finally {
            // The reset is sent after the lock is released and runs even if the setup above
            // throws, so the listener is told to clear the old text.
            fireListener(-1L, null);
        }
    }

    @Override
    public void onTick() {
        long position = -1L;
        CharSequence text = null;

        boolean needUpdate = false;
        try {
            synchronized (mLock) {
                if (mTimedText != null) {
                    position = mPositionProvider.getCurrentPosition();
                    text = mTimedText.getAt(position);
                    // Only a change is reported: moving within one cue, or between positions with
                    // no cue (both null), sends nothing.
                    if (!TextUtils.equals(mPrevText, text)) {
                        needUpdate = true;
                        mPrevText = text;
                    }
                } else {
                    // While no TimedText is loaded, every tick fires the listener with position -1
                    // and null text, not just the first tick.
                    needUpdate = true;
                    mPrevText = null;
                }
            }
        } finally {
            if (needUpdate) {
                // Fired after the lock is released, so the listener's work does not hold up start
                // or the storing of a load result.
                fireListener(position, text);
            }
        }
    }
}
