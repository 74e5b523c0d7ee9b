/*
 * Bus event for a finished friends' states fetch, holding the provider id and the parsed states;
 * the list is stored and returned as given, without a copy.
 */
package com.dralatec.leaderboards.events;

import com.dralatec.leaderboards.FriendState;

import java.util.List;

public class FetchFriendsStatesFinishedEvent {
    private final int providerId;
    private final List<FriendState> friendsStates;

    public FetchFriendsStatesFinishedEvent(int providerId, List<FriendState> friendsStates) {
        this.providerId = providerId;
        this.friendsStates = friendsStates;
    }

    public int getProviderId() {
        return providerId;
    }

    public List<FriendState> getFriendsStates() {
        return friendsStates;
    }
}
