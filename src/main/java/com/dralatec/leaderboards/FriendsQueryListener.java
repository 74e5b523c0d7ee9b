/*
 * Bridges a FriendsStatesTask to the query client. It writes the task's provider and friend ids
 * into the request and hands the reply to the task's leaderboards object as a finished or failed
 * event.
 */
package com.dralatec.leaderboards;

import com.dralatec.highway.QueryClient;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendsQueryListener implements QueryClient.Listener {

    final FriendsStatesTask task;

    FriendsQueryListener(FriendsStatesTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(String message, HttpResponse response) {
        // A 403 response disables further queries before the failure event is posted.
        task.leaderboards.checkForbidden(response);
        task.leaderboards.postFailedEvent(task.providerId, message);
    }

    @Override
    public void onFinished(JSONObject response) {
        // The provider id is read from the reply, not the task; optInt gives 0 when it is absent.
        int providerId = response.optInt("providerId");
        JSONArray friendsStates = response.optJSONArray("friendsStates");
        task.leaderboards.postFinishedEvent(providerId, friendsStates);
    }

    @Override
    public void fillRequestData(JSONObject requestData) throws JSONException {
        requestData.put("providerId", task.providerId);
        requestData.put("friendsIds", new JSONArray(task.friendsIds));
    }
}
