/*
 * Immutable bus event for a failed friends' states fetch, holding the provider id and the error's
 * text, both set once in the constructor.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesFailedEvent {
    private final int providerId;
    private final String errorMessage;

    public FetchFriendsStatesFailedEvent(int providerId, String errorMessage) {
        this.providerId = providerId;
        this.errorMessage = errorMessage;
    }

    public int getProviderId() {
        return providerId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
