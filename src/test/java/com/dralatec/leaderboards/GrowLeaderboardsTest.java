/*
 * Drives friends' states fetches against a local MockWebServer and watches the shared bus for
 * started, finished and failed events. Each test queues server answers and starts a fetch. It then
 * reads events in order from a blocking queue fed by a subscriber, and checks what the server
 * received.
 */
package com.dralatec.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusProvider;
import com.dralatec.highway.QueryClient;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowLeaderboardsTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void started(FetchFriendsStatesStartedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void finished(FetchFriendsStatesFinishedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void failed(FetchFriendsStatesFailedEvent event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // server.url("") ends in a slash; it is stripped so that base plus
        // "/leaderboards/friendsStates" has exactly one.
        QueryClient.setBaseUrl(server.url("").toString().replaceAll("/$", ""));
        // The bus is the process-wide singleton, so the subscriber is removed in tearDown to keep
        // events from reaching later tests.
        BusProvider.getInstance().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        BusProvider.getInstance().unregister(subscriber);
        server.shutdown();
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Waits up to ten seconds; a timeout gives null, and an event of the wrong type throws
        // ClassCastException, so each call also asserts event order.
        return type.cast(events.poll(10, TimeUnit.SECONDS));
    }

    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    @Test
    public void fetchPostsTheAnswersWellFormedStates() throws Exception {
        // The answer names provider 2 and its second state lacks profileId; the test expects the
        // finished event to carry 2, not the requested 1, and to keep only the well-formed state.
        answer(200, "{\"providerId\": 2, \"friendsStates\": [{\"profileId\": \"p1\", "
                + "\"lastCompletedWorld\": \"w3\", \"records\": {\"s1\": 40}}, {\"records\": {}}]}");

        assertTrue(GrowLeaderboards.getInstance()
                .fetchFriendsStates(ProviderId.FACEBOOK, Arrays.asList("f1", "f2")));

        assertEquals(ProviderId.FACEBOOK, next(FetchFriendsStatesStartedEvent.class).getProviderId());
        FetchFriendsStatesFinishedEvent finished = next(FetchFriendsStatesFinishedEvent.class);
        assertEquals(ProviderId.GOOGLE, finished.getProviderId());
        assertEquals(1, finished.getFriendsStates().size());
        FriendState state = finished.getFriendsStates().get(0);
        assertEquals("p1", state.getProfileId());
        assertEquals("w3", state.getLastCompletedWorld());
        assertEquals(40.0, state.getRecords().get("s1"), 0);

        RecordedRequest request = server.takeRequest();
        assertEquals(FriendsStatesTask.PATH, request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // The request body carries the requested provider id and the friend ids as a JSON array in
        // their given order.
        assertEquals(ProviderId.FACEBOOK, body.getInt("providerId"));
        assertEquals("[\"f1\",\"f2\"]", body.getJSONArray("friendsIds").toString());
    }

    @Test
    public void absentStatesGiveAnEmptyList() throws Exception {
        // The answer has no friendsStates key at all.
        answer(200, "{\"providerId\": 3}");

        assertTrue(GrowLeaderboards.getInstance()
                .fetchFriendsStates(ProviderId.TWITTER, Arrays.asList("f1")));

        next(FetchFriendsStatesStartedEvent.class);
        assertTrue(next(FetchFriendsStatesFinishedEvent.class).getFriendsStates().isEmpty());
    }

    @Test
    public void forbiddenShutsItsInstanceDownWhileOtherErrorsFailOneFetch() throws Exception {
        // A fresh instance is used, so shutting it down leaves the shared singleton usable by
        // other tests.
        GrowLeaderboards leaderboards = new GrowLeaderboards();
        answer(500, "");
        // Answers are served in queue order: the first fetch meets 500, the second 403.
        answer(403, "");

        for (int i = 0; i < 2; i++) {
            assertTrue(leaderboards.fetchFriendsStates(ProviderId.GOOGLE, Arrays.asList("f1")));
            next(FetchFriendsStatesStartedEvent.class);
            FetchFriendsStatesFailedEvent failed = next(FetchFriendsStatesFailedEvent.class);
            assertEquals(ProviderId.GOOGLE, failed.getProviderId());
            // QueryClient's failure text includes the status, as in "Query failed with status
            // 500".
            assertTrue(failed.getErrorMessage().contains(i == 0 ? "500" : "403"));
        }

        // After the 403 this instance refuses new fetches: no event within half a second, and no
        // third request reaches the server.
        assertFalse(leaderboards.fetchFriendsStates(ProviderId.GOOGLE, Arrays.asList("f1")));
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void unknownProviderIsRefusedWithoutEvents() throws Exception {
        // 99 is none of the ProviderId values, and a refused fetch is expected to post nothing.
        assertFalse(GrowLeaderboards.getInstance().fetchFriendsStates(99, Arrays.asList("f1")));
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unreachableServerPostsFailedEvent() throws Exception {
        // With the server stopped, the post fails with an IOException, which QueryClient reports
        // as a failure with a null response.
        server.shutdown();

        assertTrue(GrowLeaderboards.getInstance()
                .fetchFriendsStates(ProviderId.FACEBOOK, Arrays.asList("f1")));

        next(FetchFriendsStatesStartedEvent.class);
        assertNotNull(next(FetchFriendsStatesFailedEvent.class).getErrorMessage());
    }
}
