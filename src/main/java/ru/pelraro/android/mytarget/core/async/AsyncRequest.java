/*
 * Base for background work driven in two steps from this package: run calls execute and records
 * the outcome, then finish hands the request to its listener. success is overwritten on every run
 * while retryCount only grows, so after n failed runs it reads n.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

/**
 * Work that runs off the main thread, and may be run again after it fails.
 */
public abstract class AsyncRequest {

    public interface RequestListener {
        void onRequestFinished(AsyncRequest request);
    }

    private RequestListener requestListener;

    private boolean success;

    private int retryCount;

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * @return how many runs of this request have failed
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * The work of one run, off the main thread.
     *
     * @return true if it succeeded
     */
    protected abstract boolean execute(Context context);

    void run(Context context) {
        success = execute(context);
        if (!success) {
            retryCount++;
        }
    }

    /**
     * Without a listener the outcome is simply dropped.
     */
    void finish() {
        if (requestListener != null) {
            requestListener.onRequestFinished(this);
        }
    }
}
