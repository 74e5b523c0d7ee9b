/*
 * Bus event marking a friends' states fetch as begun, carrying only the provider id.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesStartedEvent {
    private final int providerId;

    public FetchFriendsStatesStartedEvent(int providerId) {
        this.providerId = providerId;
    }

    public int getProviderId() {
        return providerId;
    }
}
