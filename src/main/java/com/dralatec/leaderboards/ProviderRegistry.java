/*
 * Accepts only the three ProviderId values; any other int, such as 99, is invalid.
 */
package com.dralatec.leaderboards;

class ProviderRegistry {

    boolean isValidProvider(int providerId) {
        return providerId == ProviderId.FACEBOOK || providerId == ProviderId.GOOGLE
                || providerId == ProviderId.TWITTER;
    }
}
