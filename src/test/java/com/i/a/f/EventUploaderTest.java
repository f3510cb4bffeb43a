/*
 * Checks that EventUploader keeps its events through a failed upload and sends them oldest first
 * once the collector can be reached. The collector URL is read from a system property, so the test
 * points it at a missing path for one run and restores it before the next.
 */
package com.i.a.f;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CollectorServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventUploaderTest {

    @Test
    public void eventsAreUploadedInTimeOrderAndKeptWhileTheUploadFails() throws Exception {
        String base = StandInServer.start();
        EventUploader uploader = new EventUploader(RuntimeEnvironment.getApplication(), null, "test_events");
        long now = System.currentTimeMillis();
        // Each record's timestamp sits under the empty key, and the records are added out of time
        // order so the upload order can be tested.
        uploader.addEvent(new EventRecord("{\"type\":\"second\",\"\":" + (now - 1000) + "}"));
        uploader.addEvent(new EventRecord("{\"type\":\"third\",\"\":" + now + "}"));
        // 30L keeps the product in long arithmetic: 30 * 24 * 3600 * 1000 is 2,592,000,000, which
        // is past int's 2,147,483,647.
        uploader.addEvent(new EventRecord("{\"type\":\"first\",\"\":" + (now - 30L * 24 * 3600 * 1000) + "}"));
        int before = CollectorServer.received().size();

        String collector = System.getProperty("analytics.collector.url");
        System.setProperty("analytics.collector.url", base + "/nowhere");
        new UploadTask(uploader, true).run();
        System.setProperty("analytics.collector.url", collector);
        // The failed run keeps all three events, and nothing reaches the collector.
        assertEquals(3, uploader.getEvents(0).size());
        assertEquals(before, CollectorServer.received().size());

        new UploadTask(uploader, true).run();
        List<String> types = new ArrayList<String>();
        // Only events received after the earlier count are read, so anything the collector already
        // held is ignored.
        for (JsonObject event : CollectorServer.received().subList(before, CollectorServer.received().size())) {
            types.add(event.get("type").getAsString());
        }
        assertEquals(List.of("first", "second", "third"), types);
        // A successful upload leaves no stored events behind.
        assertEquals("", uploader.getStoredEvents());
    }
}
