package com.dralatec.leaderboards;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.QueryClient;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes an application level API to query user's friends leaderboards updates.
 */
public class GrowLeaderboards {
    private static final String TAG = "DRALATEC GrowLeaderboards";
    /**
     * Once queryDisabled is true it stays true for this instance. Only disableQuery writes it, and
     * nothing resets it.
     */
    private volatile boolean queryDisabled = false;

    private static GrowLeaderboards instance;
    /**
     * This stays null when dependencies are missing. In that case the constructor also disables
     * query, so canStart fails before registry is used.
     */
    private ProviderRegistry registry;

    public GrowLeaderboards() {
        registry = null;
        DralatecUtils.LogDebug(TAG, "Grow Leaderboards is initializing...");
        // A missing dependency does not throw. It leaves the instance usable but permanently
        // disabled, so every fetch returns false.
        if (!checkDependencies()) {
            disableQuery();
        }
    }

    /**
     * Initialize the registry and make sure all dependencies are available.
     *
     * @return true If all required dependencies are available, false otherwise
     */
    private boolean checkDependencies() {
        DralatecUtils.LogDebug(TAG, "Checking Query dependencies...");
        if (QueryClient.hasDependencies()) {
            DralatecUtils
                    .LogDebug(TAG, "All dependencies have been located, Query will be initialized");
            registry = new ProviderRegistry();
            return true;
        } else {
            DralatecUtils
                    .LogError(TAG, "Unable to find all dependencies for Query, Query will be disabled!");
            return false;
        }
    }

    /**
     * Prevent the use of Grow Leaderboards, this should be called when a 403 is returned from the Query Platform.
     */
    private void disableQuery() {
        DralatecUtils.LogDebug(TAG, "Shutting Query down!");
        queryDisabled = true;
    }

    /**
     * Check if the received response indicates that the application is not allowed to use Query,
     * and if so disable it.
     *
     * @param response The Web service response to check
     * @return true if the response indicated the need to disable the service else false
     */
    boolean checkForbidden(HttpResponse response) {
        // A null response keeps status at -1, so it never counts as forbidden.
        int status = -1;
        if (response != null) {
            status = response.getStatusLine().getStatusCode();
        }

        // Only 403 shuts the service down. Other error codes just fail the current request and
        // leave later queries allowed.
        if (status == 403) {
            DralatecUtils.LogError(TAG, "This application is not allowed use Query, shutting down Query!");
            disableQuery();
            return true;
        }
        return false;
    }

    /**
     * Return the singleton instance.
     */
    public static GrowLeaderboards getInstance() {
        // Locking on the class ensures only one instance is constructed, even with concurrent
        // first calls.
        synchronized (GrowLeaderboards.class) {
            if (instance == null) {
                instance = new GrowLeaderboards();
            }
        }
        return instance;
    }

    /**
     * Send event that signals that the process of query is starting
     *
     * @param providerId The type of provider to start fetching for - one of the types in ProviderId
     */
    private void postStartedEvent(int providerId) {
        DralatecUtils.LogDebug(TAG, "Query friends states started for " + providerId);
        BusProvider.getInstance()
                .post(new FetchFriendsStatesStartedEvent(providerId));
    }

    /**
     * Send event that signals that an error occurred during query
     *
     * @param providerId   The type of provider that was used to start fetching for - one of the types in
     *                     ProviderId
     * @param errorMessage Error message associated with the error
     */
    void postFailedEvent(int providerId, String errorMessage) {
        DralatecUtils
                .LogDebug(TAG, "Query friends states failed for " + providerId + ": " + errorMessage);
        BusProvider.getInstance()
                .post(new FetchFriendsStatesFailedEvent(providerId, errorMessage));
    }

    /**
     * Send event that signals that query process has finished
     *
     * @param providerId    The type of provider that was used to start fetching for - one of the types in
     *                      ProviderId
     * @param friendsStates The result of the query - A list of friend states. An empty list indicated that
     *                      there was no resulting data
     */
    void postFinishedEvent(int providerId, JSONArray friendsStates) {
        DralatecUtils.LogDebug(TAG, "Query friends states finished for " + providerId);
        // The finished event always carries a non-null list. A null array yields an empty list
        // rather than no event.
        List<FriendState> states = new ArrayList<FriendState>();

        if (friendsStates != null) {
            for (int i = 0; i < friendsStates.length(); i++) {
                JSONObject jsonState = null;
                try {
                    jsonState = friendsStates.getJSONObject(i);
                    FriendState state = new FriendState(jsonState);
                    states.add(state);
                } catch (JSONException e) {
                    // A malformed entry is logged and skipped. The rest are still delivered, so
                    // the list can be shorter than the server array.
                    DralatecUtils
                            .LogError(TAG, "Unable to parse user from the server: " + e.getLocalizedMessage());
                }
            }
        }
        BusProvider.getInstance().post(new FetchFriendsStatesFinishedEvent(providerId, states));
    }

    /**
     * Check if the query service can be used.
     *
     * @return Return true if the query service can be used, false if the query service has been
     * disabled
     */
    private synchronized boolean canStart() {
        // This reads the flag that checkForbidden may set from a worker thread after a 403.
        if (queryDisabled) {
            DralatecUtils.LogError(TAG, "Unable to start operation, since query is disabled");
            return false;
        }
        return true;
    }

    /**
     * Get updates states for a list of given friends based on the user ids retrieved from the
     * provider. <br/> Results for the operation will be sent using one of the following events:
     * {@link FetchFriendsStatesStartedEvent}, {@link FetchFriendsStatesFailedEvent},
     * {@link FetchFriendsStatesFinishedEvent}
     *
     * @param providerId The type of provider to start fetching for - one of the types in ProviderId
     *                   associated with the friends. If the value given is invalid, this method
     *                   will fail.
     * @param friendsIds A list of ids that represent friends.
     * @return boolean true if the action could be executed, false otherwise
     */
    public synchronized boolean fetchFriendsStates(int providerId, List<String> friendsIds) {

        if (canStart() == false) {
            return false;
        }

        // This is safe to dereference here because canStart already returned false whenever
        // dependency checking left registry null.
        if (!registry.isValidProvider(providerId)) {
            DralatecUtils.LogError(TAG, "Unable to start fetch friends' state query, " +
                    "since provider: " + providerId + " is not valid");
            return false;
        }

        // The started event is posted before the worker thread exists. Calls rejected above post
        // no events at all.
        postStartedEvent(providerId);

        // Every accepted call starts its own thread. Concurrent calls for the same provider are
        // not merged.
        Runnable fetchRunnable = new FriendsStatesTask(this, providerId, friendsIds);
        Thread fetchThread = new Thread(fetchRunnable);
        fetchThread.start();

        return true;
    }
}
