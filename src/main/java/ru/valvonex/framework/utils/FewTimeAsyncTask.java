/*
 * An AsyncTask that calls load on its background thread up to maxTime times, waiting period ms
 * after each failure. The first result is passed to onPostExecute, or null if every attempt fails
 * or maxTime is 0 or less.
 */
package ru.valvonex.framework.utils;

import android.os.AsyncTask;

public abstract class FewTimeAsyncTask<T> extends AsyncTask<Void, Void, T> {

    private int period;
    private int maxTime;

    public FewTimeAsyncTask(int period, int maxTime) {
        this.period = period;
        this.maxTime = maxTime;
    }

    @Override
    public T doInBackground(Void... params) {
        T resutl = null;
        for (int i = 0; i < this.maxTime; i++) {
            try {
                resutl = load();
                break;
            } catch (Exception e) {
                L.e(e);
                try {
                    // The wait also follows the last failed attempt; an interrupt is logged and
                    // the retries go on.
                    Thread.sleep(this.period);
                } catch (InterruptedException e1) {
                    L.e(e1);
                }
            }
        }
        return resutl;
    }

    public abstract T load() throws Exception;

    @Override
    public abstract void onPostExecute(T result);

}
