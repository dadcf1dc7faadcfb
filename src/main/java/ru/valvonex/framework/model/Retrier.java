/*
 * Repeats a subclass's attempt until it yields a successful result, the attempt limit is reached,
 * or it is stopped, then reports the outcome through optional listeners. start does the blocking
 * work on the calling thread. startAsync and startInThread run it on a pool thread or a daemon
 * thread and share one flag, so only one background run is active at a time. The latest run's
 * attempt index, result, success flag and single error container stay readable through the
 * getters. Thrown exceptions are turned into error codes by the subclass's getErrorDetails.
 */
package ru.valvonex.framework.model;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.valvonex.framework.model.value.RetrierErrorDetails;
import ru.valvonex.framework.utils.L;

@SuppressWarnings("PMD.AccessorMethodGeneration")
public abstract class Retrier<Result, ErrorCode, ErrorCntnr extends Retrier.ErrorContainer<ErrorCode>> {
    private static final int DEFAULT_RETRY_ATTEMPTS = 2;

    private int mMaxAttempts = DEFAULT_RETRY_ATTEMPTS;

    /**
     * Zero-based index of the attempt in progress or last made; it is volatile because other
     * threads read it while a run is going on.
     */
    private volatile int mCurrentAttempt;
    private volatile Result mResult = null;
    /**
     * Created by a field initializer, so createErrorContainer runs before any subclass constructor
     * body and must not rely on subclass fields. The same container is reset and reused for every
     * attempt and every run.
     */
    private final ErrorCntnr mErrorContainer = createErrorContainer();
    private volatile boolean mIsSuccessful = false;
    private long mFirstAttemptDelay;
    private long mNextAttemptsDelay = 0;

    private final AtomicBoolean mIsAsyncTaskCalled = new AtomicBoolean(false);

    /**
     * stopTrying sets this and nothing shown clears it, so once a retrier is stopped, later start
     * calls make no attempts.
     */
    private volatile boolean mIsStopped = false;
    /**
     * Set by continueTrying so that a successful attempt does not end the loop; it is cleared
     * after the next attempt that does not end the loop.
     */
    private volatile boolean mIsContinue = false;

    public static interface ErrorContainer<ErrorCode> {

        void setNoError();

        void setUnknownError(String message);

        void setError(ErrorCode code);

        boolean hasError();

        ErrorCode getErrorCode();

        String getMessage();

        ErrorCode noErrorCode();

        ErrorCode unknownErrorCode();
    }

    public interface OnResultListener<Result> {

        @WorkerThread
        void onResult(@NonNull Result result);
    }

    public interface OnErrorListener<ErrorCntnr> {

        @WorkerThread
        void onError(@NonNull ErrorCntnr errorContainer);
    }

    public interface OnFinishListener<R extends Retrier<?, ?, ?>> {

        @WorkerThread
        void onFinish(R retrier);
    }

    public interface OnPostExecuteListener<Result, ErrorCntnr> {

        @MainThread
        void onResult(@NonNull Result result);

        @MainThread
        void onError(@NonNull ErrorCntnr errorContainer);
    }

    public interface OnPostExecuteResultListener<Result, ErrorCntnr> {

        @MainThread
        void onPostExecute(Result result, ErrorCntnr errorContainer);
    }

    public static abstract class BaseErrorContainer<ErrorCode> implements ErrorContainer<ErrorCode> {
        protected ErrorCode mError = noErrorCode();
        protected String mMessage;

        protected BaseErrorContainer() {
        }

        protected BaseErrorContainer(final String message) {
            this.mMessage = message;
        }

        @Override
        public boolean hasError() {
            // Both null and the no-error code count as no error, so a null mError never reports a
            // failure.
            return this.mError != null && this.mError != noErrorCode();
        }

        @Override
        public ErrorCode getErrorCode() {
            return this.mError;
        }

        @Override
        public String getMessage() {
            return this.mMessage;
        }

        @Override
        public void setNoError() {
            this.mError = noErrorCode();
            this.mMessage = null;
        }

        @Override
        public void setUnknownError(final String message) {
            this.mError = unknownErrorCode();
            this.mMessage = message;
        }

        @Override
        public void setError(final ErrorCode error) {
            this.mError = error;
            this.mMessage = null;
        }
    }

    private OnResultListener<Result> mOnResultListener;
    private OnErrorListener<ErrorCntnr> mOnErrorListener;
    private OnFinishListener<Retrier<Result, ErrorCode, ErrorCntnr>> mOnFinishListener;

    public Retrier() {
    }

    public Retrier(int maxAttempts) {
        mMaxAttempts = maxAttempts;
    }

    public Retrier(int maxAttempts, long firstAttemptDelay, long nextAttemptsDelay) {
        this(maxAttempts);
        mFirstAttemptDelay = firstAttemptDelay;
        mNextAttemptsDelay = nextAttemptsDelay;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnResultListener(OnResultListener<Result> onResultListener) {
        mOnResultListener = onResultListener;
        return this;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnErrorListener(OnErrorListener<ErrorCntnr> onErrorListener) {
        mOnErrorListener = onErrorListener;
        return this;
    }

    public Retrier<Result, ErrorCode, ErrorCntnr> setOnFinishListener(OnFinishListener<? extends Retrier<Result, ErrorCode, ErrorCntnr>> onFinishListener) {
        mOnFinishListener = (OnFinishListener<Retrier<Result, ErrorCode, ErrorCntnr>>) onFinishListener;
        return this;
    }

    @Nullable
    public Result start() {
        // An interrupted initial wait aborts before any attempt. The error listener gets an
        // unknown error, but the finish listener is not called and null is returned.
        if (mFirstAttemptDelay > 0) {
            try {
                Thread.sleep(mFirstAttemptDelay);
            } catch (InterruptedException e) {
                L.e(e);
                mErrorContainer.setUnknownError(e.getMessage());
                if(mOnErrorListener != null) {
                    mOnErrorListener.onError(mErrorContainer);
                }
                return null;
            }
        }

        for (int attempt = 0; attempt < mMaxAttempts && !mIsStopped; attempt++) {
            mCurrentAttempt = attempt;

            // Each attempt starts from a clean state, so an earlier attempt's error or result
            // cannot leak into this attempt's outcome.
            mErrorContainer.setNoError();
            mIsSuccessful = false;
            mResult = null;
            try {
                mResult = doTrying(mErrorContainer);
                // Success needs a non-null result, and a Boolean result must also be Boolean.TRUE.
                // An attempt that returns false is therefore retried just like one that returns
                // null.
                mIsSuccessful = mResult != null && (!(mResult instanceof Boolean) || Boolean.TRUE == mResult);
            } catch (Exception e) {
                L.e(e);

                RetrierErrorDetails errorDetails = getErrorDetails(e);
                // An exception the subclass does not recognize becomes an unknown error carrying
                // the exception message, and the loop goes on. A known error is stored as its
                // code. If its details ask for a break, the loop ends at once, skipping the delay
                // and the remaining attempts.
                if (errorDetails == null || !errorDetails.IsKnownError) {
                    mErrorContainer.setUnknownError(e.getMessage());
                } else {
                    mErrorContainer.setError((ErrorCode) errorDetails.ErrorCode);
                    if (errorDetails.BreakIsNeeded) {
                        break;
                    }
                }
            }

            // Example with three attempts: attempt 0 returns null, so the loop moves on; attempt 1
            // returns a value and ends the loop. If continueTrying was called, attempt 2 still
            // runs and its outcome is the one reported.
            if (mIsStopped || mIsSuccessful && !mIsContinue) {
                break;
            } else {
                mIsContinue = false;
            }

            // No wait follows the last attempt: with mMaxAttempts 2, the delay comes only after
            // attempt 0. An interrupted wait records an unknown error and stops retrying.
            if (mNextAttemptsDelay > 0 && attempt < mMaxAttempts - 1) {
                try {
                    Thread.sleep(mNextAttemptsDelay);
                } catch (InterruptedException e) {
                    L.e(e);
                    mErrorContainer.setUnknownError(e.getMessage());
                    break;
                }
            }
        }

        // At most one of the result and error listeners fires, chosen by the last attempt, and the
        // finish listener follows. All of them run on the thread executing start. The last result
        // is returned even when the run was unsuccessful, for example Boolean.FALSE.
        if (mIsSuccessful) {
            if (mOnResultListener != null) {
                mOnResultListener.onResult(mResult);
            }
        } else {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mErrorContainer);
            }
        }
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish(this);
        }

        return mResult;
    }

    private boolean startAsync(@Nullable final OnPostExecuteListener<Result, ErrorCntnr> postExecuteListener, @Nullable final OnPostExecuteResultListener<Result, ErrorCntnr> postExecuteResultListener) {
        boolean result = true;
        // compareAndSet lets only one background run start; a concurrent call returns false and
        // starts nothing. The flag is cleared in onPostExecute on the main thread after the
        // listeners run, so a listener that calls startAsync again gets false.
        if (result = mIsAsyncTaskCalled.compareAndSet(false, true)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    start();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (postExecuteListener != null) {
                        if (mIsSuccessful) {
                            postExecuteListener.onResult(mResult);
                        } else {
                            postExecuteListener.onError(mErrorContainer);
                        }
                    }
                    if (postExecuteResultListener != null) {
                        postExecuteResultListener.onPostExecute(mResult, mErrorContainer);
                    }
                    mIsAsyncTaskCalled.set(false);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return result;
    }

    public boolean startInThread() {
        boolean result;
        // Shares the busy flag with startAsync, so neither can start while the other is running.
        // The flag is cleared on the worker thread once start returns, which is after all
        // listeners have run.
        if (result = mIsAsyncTaskCalled.compareAndSet(false, true)) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    start();
                    mIsAsyncTaskCalled.set(false);
                }
            });
            // A daemon thread does not keep the JVM alive, so a run still in progress can be cut
            // off when the process exits.
            thread.setDaemon(true);
            thread.start();
        }
        return result;
    }

    public boolean startAsync(final OnPostExecuteResultListener<Result, ErrorCntnr> postExecuteResultListener) {
        return startAsync(null, postExecuteResultListener);
    }

    public boolean startAsync(final OnPostExecuteListener<Result, ErrorCntnr> postExecuteListener) {
        return startAsync(postExecuteListener, null);
    }

    public boolean startAsync() {
        return startAsync(null, null);
    }

    /**
     * Checked only between attempts: an attempt already running finishes, then the loop ends and
     * that attempt's outcome is reported.
     */
    public void stopTrying() {
        mIsStopped = true;
    }

    public void continueTrying() {
        mIsContinue = true;
    }

    public int getCurrentAttempt() {
        return mCurrentAttempt;
    }

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    @Nullable
    public Result getResult() {
        return mResult;
    }

    public ErrorCntnr getErrorContainer() {
        return mErrorContainer;
    }

    /**
     * Returns the attempt's result, or null for failure, and may record an error in the container.
     * A thrown exception is mapped through getErrorDetails.
     */
    @Nullable
    protected abstract Result doTrying(@NonNull ErrorCntnr errorContainer) throws Exception;

    protected abstract RetrierErrorDetails getErrorDetails(final Exception e);

    protected abstract ErrorCntnr createErrorContainer();

}
