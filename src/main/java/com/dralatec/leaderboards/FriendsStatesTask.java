/*
 * Carries one fetch's leaderboards instance, provider id and friend ids, and when run posts a
 * query to PATH through QueryClient with a FriendsQueryListener built over this task; send blocks,
 * so run belongs on a worker thread.
 */
package com.dralatec.leaderboards;

import com.dralatec.highway.QueryClient;

import java.util.List;

/**
 * Runs one friends' states query on the thread that GrowLeaderboards starts for it.
 */
class FriendsStatesTask implements Runnable {
    static final String PATH = "/leaderboards/friendsStates";

    final GrowLeaderboards leaderboards;
    final int providerId;
    final List<String> friendsIds;

    FriendsStatesTask(GrowLeaderboards leaderboards, int providerId, List<String> friendsIds) {
        this.leaderboards = leaderboards;
        this.providerId = providerId;
        this.friendsIds = friendsIds;
    }

    @Override
    public void run() {
        QueryClient.send(PATH, new FriendsQueryListener(this));
    }
}
