/*
 * Builds the two kinds of HttpRequest, the slot request for the settings URL and one unit's
 * banners request, each binding its own parse in an anonymous subclass.
 */
package ru.pelraro.android.mytarget.core.factories;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.mytarget.core.AdSettings;
import ru.pelraro.android.mytarget.core.async.http.HttpRequest;
import ru.pelraro.android.mytarget.core.models.AdModel;
import ru.pelraro.android.mytarget.core.models.AdUnit;

public final class AdAdapterFactory {

    private AdAdapterFactory() {
    }

    /**
     * With no unit, the slot request, whose result is the model parsed from its answer. With a
     * unit, the request for that unit, whose result is the given model with the unit's banners.
     */
    public static HttpRequest create(AdSettings settings, boolean replace, final AdModel model,
                                     final AdUnit unit) {
        if (unit == null) {
            // Adds the slot id as a query parameter: ".../slot" with slot 7 becomes
            // ".../slot?slot=7".
            String url = Uri.parse(settings.getUrl()).buildUpon()
                    .appendQueryParameter("slot", String.valueOf(settings.getSlotId())).toString();
            return new HttpRequest(url, replace) {
                @Override
                protected AdModel parse(JSONObject answer) throws JSONException {
                    return new AdModel(answer);
                }
            };
        }
        return new HttpRequest(unit.getUrl(), replace) {
            @Override
            protected AdModel parse(JSONObject answer) throws JSONException {
                // A missing banners array throws, which fails the run and leaves the unit's
                // banners as they were; on success the unit is updated in place and the caller's
                // model is returned as the result.
                unit.setBanners(answer.getJSONArray("banners"));
                return model;
            }
        };
    }
}
