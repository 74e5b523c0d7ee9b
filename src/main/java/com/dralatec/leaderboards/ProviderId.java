/*
 * Integer provider ids, 1 to 3, which requests, answers and events carry as plain ints.
 */
package com.dralatec.leaderboards;

/**
 * The social providers whose friends can be queried.
 */
public final class ProviderId {
    public static final int FACEBOOK = 1;
    public static final int GOOGLE = 2;
    public static final int TWITTER = 3;

    private ProviderId() {
    }
}
