/*
 * Loads an ad model in stages on a background runner. load starts a first HTTP request, and every
 * finished request lands in one shared callback. The callback stores the model, reruns failures up
 * to a limit, and starts a follow-up request for the first unit found in the model's sections.
 * Results reach the listener only through onNoAd or onError, and only while the weakly held
 * listener is alive.
 */
package ru.pelraro.android.mytarget.core;

import android.content.Context;

import java.lang.ref.WeakReference;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.async.AsyncRequest;
import ru.pelraro.android.mytarget.core.async.AsyncTaskRunner;
import ru.pelraro.android.mytarget.core.async.http.HttpRequest;
import ru.pelraro.android.mytarget.core.factories.AdAdapterFactory;
import ru.pelraro.android.mytarget.core.models.AdModel;
import ru.pelraro.android.mytarget.core.models.AdUnit;
import ru.pelraro.android.mytarget.core.models.sections.AdSection;

public final class AdAdapter {

    private AdSettings settings;

    private Context context;

    private AdModel adModel;

    /**
     * The request currently in flight, or null when idle; load starts a new one only while this is
     * null, and the callback compares results against it.
     */
    private HttpRequest request;

    /**
     * Held weakly, so the adapter does not keep the listener alive; a collected listener receives
     * nothing, and no follow-up request is started for it.
     */
    private WeakReference<AdAdapterListener> listenerRef;

    public interface AdAdapterListener {
        void onError(String message);

        void onNoAd();
    }

    public AdAdapter() {
        Tracer.i("AdAdapter created. Version: 4.1.1");
    }

    public void initialize(Context context, AdSettings settings) {
        Tracer.d("adapter initialize...");
        this.context = context.getApplicationContext();
        this.settings = settings;
        Tracer.d("adapter initialized");
    }

    public void setListener(AdAdapterListener listener) {
        this.listenerRef = null;
        if (listener != null) {
            this.listenerRef = new WeakReference<AdAdapterListener>(listener);
        }
    }

    public void load(boolean replace) {
        // A new load happens when replace is requested, no model exists, or the model has expired.
        // The old model is dropped first, so getAdModel returns null until a result arrives.
        if (replace || adModel == null || adModel.isExpired()) {
            adModel = null;
            // A request already running is left alone rather than duplicated, even when replace is
            // true.
            if (request == null) {
                request = AdAdapterFactory.create(settings, replace, null, null);
                request.setRequestListener(requestListener);
                AsyncTaskRunner.run(request, context);
            }
        } else {
            if (listenerRef != null) {
                AdAdapterListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onNoAd();
                }
            }
        }
    }

    public AdModel getAdModel() {
        return adModel;
    }

    private AsyncRequest.RequestListener requestListener = new AsyncRequest.RequestListener() {
        @Override
        public final void onRequestFinished(AsyncRequest request) {

            // Results from any request that is no longer the current one are ignored, so a
            // superseded request cannot overwrite the model.
            if (request != AdAdapter.this.request) {
                return;
            }

            HttpRequest httpRequest = (HttpRequest) request;

            AdAdapter.this.adModel = httpRequest.getResultModel();
            String message = httpRequest.getResultMessage();
            // Cleared before branching; each branch that continues work assigns a new or restored
            // request back.
            AdAdapter.this.request = null;

            if (request.isSuccess()) {
                request.setRequestListener(null);
                if (AdAdapter.this.listenerRef != null) {
                    AdAdapterListener listener = AdAdapter.this.listenerRef.get();
                    if (listener != null) {
                        // Takes the non-null unit from the first section that has one; with
                        // sections returning null and then U, U is chosen.
                        AdUnit unit = null;
                        if (AdAdapter.this.adModel != null) {
                            for (AdSection section : AdAdapter.this.adModel.getSections()) {
                                unit = section.getUnit();
                                if (unit != null) {
                                    break;
                                }
                            }
                        }
                        if (unit != null) {
                            // The chosen unit is then offered to the sections in order until one
                            // accepts it through selectUnit.
                            for (AdSection section : AdAdapter.this.adModel.getSections()) {
                                if (section.selectUnit(unit)) {
                                    break;
                                }
                            }
                            unit.prepare();
                            // The follow-up request carries the model and unit and reuses this
                            // same callback, so its completion returns here as the new current
                            // request.
                            AdAdapter.this.request = AdAdapterFactory.create(AdAdapter.this.settings,
                                    true, AdAdapter.this.adModel, unit);
                            AdAdapter.this.request.setRequestListener(AdAdapter.this.requestListener);
                            AsyncTaskRunner.run(AdAdapter.this.request, AdAdapter.this.context);
                        } else {
                            // With no unit, a present model means onNoAd, while a null model means
                            // onError with the request's result message.
                            if (AdAdapter.this.adModel != null) {
                                listener.onNoAd();
                            } else {
                                listener.onError(message);
                            }
                        }
                    }
                }
            } else {
                // A failed request is rerun while its retry count is below 3, with this callback
                // still attached.
                if (request.getRetryCount() < 3) {

                    // Restored as current because it was cleared above; otherwise the rerun's
                    // result would be dropped as stale.
                    AdAdapter.this.request = httpRequest;
                    AsyncTaskRunner.run(request, AdAdapter.this.context);

                } else {
                    // Once retries run out, the model and message from the last attempt are
                    // handled as in the success branch.
                    request.setRequestListener(null);
                    if (AdAdapter.this.listenerRef != null) {
                        AdAdapterListener listener = AdAdapter.this.listenerRef.get();
                        if (listener != null) {
                            AdUnit unit = null;
                            if (AdAdapter.this.adModel != null) {
                                for (AdSection section : AdAdapter.this.adModel.getSections()) {
                                    unit = section.getUnit();
                                    if (unit != null) {
                                        break;
                                    }
                                }
                            }
                            if (unit != null) {
                                for (AdSection section : AdAdapter.this.adModel.getSections()) {
                                    if (section.selectUnit(unit)) {
                                        break;
                                    }
                                }
                                unit.prepare();
                                AdAdapter.this.request = AdAdapterFactory.create(AdAdapter.this.settings,
                                        true, AdAdapter.this.adModel, unit);
                                AdAdapter.this.request.setRequestListener(AdAdapter.this.requestListener);
                                AsyncTaskRunner.run(AdAdapter.this.request, AdAdapter.this.context);
                            } else {
                                if (AdAdapter.this.adModel != null) {
                                    listener.onNoAd();
                                } else {
                                    listener.onError(message);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
