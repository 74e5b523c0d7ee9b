/*
 * One ad unit of a section: a required id and URL, a one-way prepared flag, and a banners array
 * that stays null until setBanners stores one.
 */
package ru.pelraro.android.mytarget.core.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdUnit {

    private final String id;

    private final String url;

    private boolean prepared;

    private JSONArray banners;

    public AdUnit(JSONObject jsonUnit) throws JSONException {
        id = jsonUnit.getString("id");
        url = jsonUnit.getString("url");
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Marks the unit as taken for loading, whether or not its banners then load.
     */
    public void prepare() {
        // Nothing clears the flag, so once prepared, a unit is never again returned by
        // AdSection.getUnit.
        prepared = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * @return the banners, or null before they are loaded
     */
    public JSONArray getBanners() {
        return banners;
    }

    public void setBanners(JSONArray banners) {
        this.banners = banners;
    }
}
