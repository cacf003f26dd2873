/*
 * Checks StatService's reading journal. Each start with an eventAction extra records an article id
 * with a depth, and a start without one flushes the journal to the server. The posted journal
 * keeps only the greatest depth per article, and after a 201 reply the journal is emptied. With
 * anonymous tracking off, the service stops itself and sends nothing.
 */
package de.garvitor.auszeit.android.services;

import static de.garvitor.auszeit.android.TestSupport.await;
import static de.garvitor.auszeit.android.TestSupport.idleFor;
import static de.garvitor.auszeit.android.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.garvitor.auszeit.android.ServerTest;
import de.garvitor.auszeit.android.applications.AuszeitApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest extends ServerTest {

    /**
     * Builds the event JSON by hand; a null id sends an intent without the extra, which is the
     * start that flushes.
     */
    private static void send(StatService service, String id, int depth) {
        Intent intent = new Intent();
        if (id != null) {
            intent.putExtra("eventAction", "{\"id\":\"" + id + "\",\"d\":" + depth + "}");
        }
        service.onStartCommand(intent, 0, 1);
    }

    private static String journal(int index) throws Exception {
        return new JSONObject(server.journals().get(index)).getJSONArray("journal").toString();
    }

    @Test
    public void flushPostsGreatestDepthPerArticleAndEmptiesJournalOn201() throws Exception {
        StatService service = Robolectric.buildService(StatService.class).create().get();
        AtomicInteger answered = new AtomicInteger();
        // Counts finished requests of the app's request queue, so the test waits for exactly one
        // post and then for a second.
        AuszeitApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> answered.incrementAndGet());
        // The server's journal list may already hold posts from earlier tests, so indexes are
        // counted from here.
        int before = server.journals().size();
        send(service, "a1", 3);
        send(service, "a2", 1);
        // a1 arrives three times with depths 3, 7 and 2; the post keeps 7, and a1 stays ahead of
        // a2 in first-seen order.
        send(service, "a1", 7);
        send(service, "a1", 2);
        send(service, null, 0);
        await(() -> answered.get() == 1);

        assertEquals(before + 1, server.journals().size());
        assertEquals("[{\"id\":\"a1\",\"d\":7},{\"id\":\"a2\",\"d\":1}]", journal(before));
        JSONObject posted = new JSONObject(server.journals().get(before));
        assertEquals("Android", posted.getString("osName"));

        // The second post holds only a3, showing the earlier entries were cleared once the first
        // post was answered.
        send(service, "a3", 2);
        send(service, null, 0);
        await(() -> answered.get() == 2);
        assertEquals("[{\"id\":\"a3\",\"d\":2}]", journal(before + 1));
    }

    @Test
    public void trackingOffStopsWithoutSending() {
        prefs().edit().putBoolean("anonymousTracking", false).apply();
        StatService service = Robolectric.buildService(StatService.class).create().get();
        int before = server.journals().size();
        send(service, "a1", 2);
        send(service, null, 0);
        // Gives a possible post half a second to arrive before asserting that none was made.
        idleFor(500);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(before, server.journals().size());
    }
}
