/*
 * Checks LLFirebaseManager before LLFirebaseManagerInit. Logging an event leaves nothing under the
 * FirebaseAnalytics tag, and remote-config reads return the caller's default, 5 and "Hi", since no
 * fetch has run yet.
 */
package com.beldavel.LLFirebaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Its own class, so that its JVM holds a manager that was never initialized. */
@RunWith(RobolectricTestRunner.class)
public class LLFirebaseManagerBeforeInitTest {

    @Test
    public void beforeInitEventsAreDroppedAndReadsGiveTheCallersDefault() {
        LLFirebaseManager.LLFirebaseManagerLogEvent("start");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertEquals(5, LLFirebaseManager.LLFirebaseManagerGetRemoteConfigInt("lives", 5));
        assertEquals("Hi", LLFirebaseManager.LLFirebaseManagerFetchRemoteConfigString("title", "Hi"));
    }
}
