/*
 * Parses one friend's state from a JSON object into a required profile id, an optional last
 * completed world, and a map of score ids to record values.
 */
package com.dralatec.leaderboards;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's leaderboard state as the query server gives it.
 */
public class FriendState {
    private final String profileId;
    private final String lastCompletedWorld;
    private final Map<String, Double> records = new HashMap<String, Double>();

    /**
     * @throws JSONException if the required profileId is missing
     */
    public FriendState(JSONObject jsonState) throws JSONException {
        profileId = jsonState.getString("profileId");
        // An absent key yields null rather than an empty string.
        lastCompletedWorld = jsonState.optString("lastCompletedWorld", null);
        JSONObject jsonRecords = jsonState.optJSONObject("records");
        if (jsonRecords != null) {
            Iterator<String> scoreIds = jsonRecords.keys();
            while (scoreIds.hasNext()) {
                String scoreId = scoreIds.next();
                // Each value must be numeric: {"s1": 40} stores 40.0, while a non-numeric value
                // throws and the whole state fails.
                records.put(scoreId, jsonRecords.getDouble(scoreId));
            }
        }
    }

    public String getProfileId() {
        return profileId;
    }

    public String getLastCompletedWorld() {
        return lastCompletedWorld;
    }

    /**
     * @return score id to the friend's record for it
     */
    public Map<String, Double> getRecords() {
        // The live map is returned, so changes made by callers alter this state.
        return records;
    }
}
