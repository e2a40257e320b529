/*
 * Checks LLTapjoyManager's start-up, activity stop and event forwarding, mostly by reading back
 * what the manager and the Tapjoy stub write to the Android log.
 */
package com.beldavel.LLTapjoyManager;

import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Its own class: the manager listens to the first LLActivity of its JVM, as in the game. The
 * offerwall is in LLTapjoyOfferwallTest, the currency in LLTapjoyCurrencyTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LLTapjoyManagerTest {

    /**
     * Message texts logged under the given tag, in the order they were written.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void initReportsTheConnectionPreloadsTheOfferwallAndTheStopReachesTapjoy() {
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        List<Object> connected = new ArrayList<>();
        // Only the first slot, which receives the connect result, is filled.
        LLTapjoyManager.LLTapjoyManagerSetContentForPlacementCallbacks(args -> connected.add(args[0]), null, null, null, null);
        LLActivity.LLActivitySetDebugEnable(true);

        LLTapjoyManager.LLTapjoyManagerInit("", false, "Offerwall");
        // Runs the connect answer the stub posts, so false is recorded before the second init,
        // whose non-empty app id connects.
        shadowOf(Looper.getMainLooper()).idle();
        LLTapjoyManager.LLTapjoyManagerInit("kitten-app", true, "Offerwall");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, true), connected);
        assertTrue(logs("LLTapjoyManager").contains("Offerwall request successful : Offerwall"));

        // Stopping the activity must reach Tapjoy.onActivityStop with that same activity, which
        // the stub logs by its toString.
        controller.pause().stop();
        assertTrue(logs("Tapjoy").contains("onActivityStop " + controller.get()));
    }

    @Test
    public void eventsGoToTapjoyCategoryFirst() {
        LLTapjoyManager.LLTapjoyManagerLogEvent("shot", "weapons", "laser", "boss");
        LLTapjoyManager.LLTapjoyManagerLogEvent("shot", "weapons", "laser", "boss", 3);
        // Tapjoy takes the category before the name, unlike the manager's calls; only the overload
        // with a value logs it.
        assertEquals(Arrays.asList(
                "trackEvent category: weapons, name: shot, p1: laser, p2: boss",
                "trackEvent category: weapons, name: shot, p1: laser, p2: boss, value: 3"), logs("Tapjoy"));
    }
}
