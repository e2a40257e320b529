/*
 * Tests LLFirebaseManager against a JSON file that stands in for the remote config server. serve()
 * writes the file and init() fetches it and drains the main looper. The reads then show the parsed
 * values, the caller's default for absent keys, and the cache-time rule. Analytics events are read
 * back from the FirebaseAnalytics log tag.
 */
package com.beldavel.LLFirebaseManager;

import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static com.beldavel.LLFirebaseManager.LLFirebaseManager.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LLFirebaseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File server;

    @Before
    public void setUp() throws IOException {
        // Starts an LLActivity before touching the manager, the same order the game and the
        // example follow.
        Robolectric.setupActivity(LLActivity.class);
        server = folder.newFile("remote-config.json");
        // Points remote config at this test's own file, so serve() decides what the next fetch
        // returns.
        System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, server.getPath());
    }

    private void serve(String json) throws IOException {
        Files.write(server.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void init(long cacheTime, boolean debug) {
        LLFirebaseManagerInit(cacheTime, debug);
        // Idles the main looper, so work that init queued there finishes before the test reads
        // values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void remoteConfigGivesTheServersValuesOnceFetchedAndTheCallersDefaultForAnAbsentKey() throws IOException {
        serve("{\"speed\": 2.9, \"slow\": \"-2.9\", \"sale\": true, \"hello\": \"Meow\"}");
        init(0, true);

        // Int reads truncate toward zero. The number 2.9 gives 2 and the string "-2.9" gives -2,
        // so numeric strings are parsed as well.
        assertEquals(2, LLFirebaseManagerGetRemoteConfigInt("speed", 1));
        assertEquals(-2, LLFirebaseManagerGetRemoteConfigInt("slow", 1));
        assertEquals(2.9f, LLFirebaseManagerGetRemoteConfigFloat("speed", 1f), 0f);
        assertTrue(LLFirebaseManagerFetchRemoteConfigBool("sale", false));
        assertEquals("Meow", LLFirebaseManagerFetchRemoteConfigString("hello", "Hi"));
        // The byte array holds the UTF-8 bytes of the string value.
        assertArrayEquals("Meow".getBytes(StandardCharsets.UTF_8), LLFirebaseManagerFetchRemoteByteArray("hello", null));

        // Keys absent from the server give back the caller's default, for ints, strings and byte
        // arrays alike.
        assertEquals(7, LLFirebaseManagerGetRemoteConfigInt("lives", 7));
        assertEquals("Hi", LLFirebaseManagerFetchRemoteConfigString("title", "Hi"));
        assertArrayEquals(new byte[] { 1 }, LLFirebaseManagerFetchRemoteByteArray("blob", new byte[] { 1 }));
    }

    @Test
    public void onlyDeveloperModeFetchesAgainWithinTheCacheTime() throws IOException {
        serve("{\"level\": 1}");
        init(0, false);
        serve("{\"level\": 2}");
        // Within 3600 seconds a non-developer init keeps level 1 even though the server now holds
        // 2. The developer-mode init on the next lines fetches anyway and gets 2.
        init(3600, false);
        assertEquals(1, LLFirebaseManagerGetRemoteConfigInt("level", 0));
        init(3600, true);
        assertEquals(2, LLFirebaseManagerGetRemoteConfigInt("level", 0));
    }

    @Test
    public void aDefaultGivenOnceStaysRegistered() {
        init(0, true);
        LLFirebaseManagerGetRemoteConfigInt("lives", 3);
        LLFirebaseManagerFetchRemoteConfigString("title", "Hi");
        // The 3 given to an earlier read comes back as a double with no default passed here, so
        // reads register their default.
        assertEquals(3.0, FirebaseRemoteConfig.getInstance().getDouble("lives"), 0);
    }

    @Test
    public void eventsAreLoggedInTheirFourFormsAndBadJsonDropsTheEvent() {
        init(0, true);
        LLFirebaseManagerLogEvent("start");
        LLFirebaseManagerLogEvent("level", "forest");
        LLFirebaseManagerLogEventInt("score", 42);
        LLFirebaseManagerLogEventParams("shot", "{\"gun\": \"laser\", \"hits\": 3}");
        LLFirebaseManagerLogEventParams("broken", "{gun");

        List<String> events = events();
        // Five calls give four events, because the malformed JSON drops its event.
        assertEquals(4, events.size());
        // An event without a value logs an empty Bundle. The single-value forms put their value
        // under the key "value".
        assertEquals("Logging event: start Bundle[{}]", events.get(0));
        assertEquals("Logging event: level Bundle[{value=forest}]", events.get(1));
        assertEquals("Logging event: score Bundle[{value=42}]", events.get(2));
        assertTrue(events.get(3), events.get(3).startsWith("Logging event: shot "));
        // Keys from the JSON are checked only for presence, since the order inside the Bundle's
        // text is not fixed.
        assertTrue(events.get(3), events.get(3).contains("gun=laser") && events.get(3).contains("hits=3"));
    }

    @Test
    public void logsThePurchase() {
        init(0, true);
        LLFirebaseManagerLogPurchase("gems", 1.99, "USD");

        String event = events().get(0);
        // A purchase is logged as ecommerce_purchase, carrying value, currency and ProductId.
        assertTrue(event, event.startsWith("Logging event: ecommerce_purchase "));
        assertTrue(event, event.contains("value=1.99") && event.contains("currency=USD") && event.contains("ProductId=gems"));
    }
}
