/*
 * Runs AdAdapter against a MockWebServer with slot 7 and the server's /slot URL, counting onNoAd
 * calls and keeping the last error. Each test queues answers and calls load. It then idles
 * Robolectric's main looper until the listener has been reached, and checks the request paths and
 * counts.
 */
package ru.pelraro.android.mytarget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.mytarget.core.models.sections.AdSection;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

    private final MockWebServer server = new MockWebServer();
    private final AdAdapter adapter = new AdAdapter();
    private int noAdCalls;
    private String error;
    private final AdAdapter.AdAdapterListener listener = new AdAdapter.AdAdapterListener() {
        @Override
        public void onError(String message) {
            error = message;
        }

        @Override
        public void onNoAd() {
            noAdCalls++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        adapter.initialize(RuntimeEnvironment.getApplication(),
                new AdSettings(7, server.url("/slot").toString()));
        adapter.setListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    private String unit(String id) {
        // Builds a section with one unit whose URL points back at the server, such as "/u1".
        return "{\"units\": [{\"id\": \"" + id + "\", \"url\": \"" + server.url("/" + id) + "\"}]}";
    }

    /** Idles the main looper until the listener has been called this many times in all. */
    private void awaitCalls(int calls) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; an error counts as one call however
        // often it was set.
        for (int i = 0; i < 1000 && noAdCalls + (error == null ? 0 : 1) < calls; i++) {
            // Idling runs the onPostExecute callbacks that AsyncTaskRunner posts to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadSelectsAndLoadsEachUnitInTurn() throws Exception {
        // Three answers are consumed in order: the slot with two one-unit sections, then u1's one
        // banner, then u2's two.
        answer(200, "{\"ttl\": 60, \"sections\": [" + unit("u1") + ", " + unit("u2") + "]}");
        answer(200, "{\"banners\": [{\"id\": \"b1\"}]}");
        answer(200, "{\"banners\": [{\"id\": \"b2\"}, {\"id\": \"b3\"}]}");

        adapter.load(false);
        awaitCalls(1);

        assertEquals(1, noAdCalls);
        // Expected order is the slot request with slot=7, then each unit's banners request.
        assertEquals("/slot?slot=7", server.takeRequest().getPath());
        assertEquals("/u1", server.takeRequest().getPath());
        assertEquals("/u2", server.takeRequest().getPath());
        AdSection first = adapter.getAdModel().getSections().get(0);
        AdSection second = adapter.getAdModel().getSections().get(1);
        assertEquals("u1", first.getSelectedUnit().getId());
        assertEquals(1, first.getSelectedUnit().getBanners().length());
        assertEquals("u2", second.getSelectedUnit().getId());
        assertEquals(2, second.getSelectedUnit().getBanners().length());
    }

    @Test
    public void answerWithoutUnitsGivesNoAd() throws Exception {
        // The only section has no units, so no banners request should follow.
        answer(200, "{\"ttl\": 60, \"sections\": [{\"units\": []}]}");

        adapter.load(false);
        awaitCalls(1);

        assertEquals(1, noAdCalls);
        assertNull(error);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failingServerIsRetriedThenReportsTheError() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Four failures are queued but only three requests are expected, so the fourth answer
            // stays unused.
            answer(500, "");
        }

        adapter.load(false);
        awaitCalls(1);

        // The error text is HttpRequest's own message for a non-2xx status.
        assertEquals("HTTP 500 from " + server.url("/slot?slot=7"), error);
        assertEquals(3, server.getRequestCount());
        assertEquals(0, noAdCalls);
    }

    @Test
    public void unexpiredModelIsKeptUntilReplacedOrExpired() throws Exception {
        for (int i = 0; i < 3; i++) {
            answer(200, "{\"ttl\": 60, \"sections\": []}");
        }
        adapter.load(false);
        awaitCalls(1);

        // The model from the first load is unexpired, so this load is expected to report no ad at
        // once, with no new request and no looper idling.
        adapter.load(false);
        assertEquals(2, noAdCalls);
        assertEquals(1, server.getRequestCount());

        // true is expected to fetch a new answer despite the unexpired model.
        adapter.load(true);
        awaitCalls(3);
        assertEquals(2, server.getRequestCount());

        // Moves Robolectric's clock 61 seconds, past the 60-second ttl, so the next load finds the
        // model expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        adapter.load(false);
        awaitCalls(4);
        assertEquals(3, server.getRequestCount());
    }
}
