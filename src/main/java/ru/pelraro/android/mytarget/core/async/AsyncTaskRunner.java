/*
 * Drives an AsyncRequest through a fresh AsyncTask: run goes in doInBackground on a worker thread,
 * then finish in onPostExecute on the main thread, so the listener sees the run's outcome already
 * stored.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;
import android.os.AsyncTask;

public final class AsyncTaskRunner {

    private AsyncTaskRunner() {
    }

    /**
     * Run the request's work off the main thread, then call its listener on the main thread.
     */
    public static void run(final AsyncRequest request, final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                request.run(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                request.finish();
            }
        }.execute();
    }
}
