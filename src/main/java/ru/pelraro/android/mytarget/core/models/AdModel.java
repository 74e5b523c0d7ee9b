/*
 * Parses the slot's answer into sections in answer order and sets an expiry time from its ttl;
 * both ttl and sections are required keys.
 */
package ru.pelraro.android.mytarget.core.models;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.mytarget.core.models.sections.AdSection;

/**
 * The slot's answer: its sections, valid for the answer's ttl seconds.
 */
public final class AdModel {

    private final List<AdSection> sections = new ArrayList<AdSection>();

    private final long expiresAt;

    public AdModel(JSONObject answer) throws JSONException {
        // ttl seconds become milliseconds on the time-since-boot clock, which wall-clock changes
        // don't move: ttl 60 at 5,000 ms gives 65,000, and ttl 0 is expired at once.
        expiresAt = SystemClock.elapsedRealtime() + answer.getLong("ttl") * 1000;
        JSONArray jsonSections = answer.getJSONArray("sections");
        for (int i = 0; i < jsonSections.length(); i++) {
            sections.add(new AdSection(jsonSections.getJSONObject(i)));
        }
    }

    public List<AdSection> getSections() {
        return sections;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }
}
