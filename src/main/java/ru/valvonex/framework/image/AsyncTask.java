package ru.valvonex.framework.image;

/**
 * The platform's AsyncTask, under the name the framework's tasks use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
