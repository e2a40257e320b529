/*
 * Checks that LLTapjoyManager shows its placement both when asked before the content has loaded
 * and at once after, and that each dismissal reports the balance through the third callback.
 */
package com.beldavel.LLTapjoyManager;

import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LLTapjoyOfferwallTest {

    @Test
    public void offerwallShowsOnceReadyOrAtOnceWhenLoadedAndItsDismissalGivesTheBalanceOnce() {
        Robolectric.setupActivity(LLActivity.class);
        List<String> calls = new ArrayList<>();
        LLTapjoyManager.LLTapjoyManagerSetContentForPlacementCallbacks(args -> calls.add("init " + args[0]),
                args -> calls.add("show " + args[0] + " " + args[1]), args -> calls.add("dismiss " + args[0]), null, null);
        LLActivity.LLActivitySetDebugEnable(true);

        LLTapjoyManager.LLTapjoyManagerInit("kitten-app", false, "Offerwall");
        // Asked before the Looper has run, so nothing has loaded yet: the manager logs offerwall
        // is not loaded and still shows it once the content is ready.
        LLTapjoyManager.LLTapjoyManagerShowContentForPlacement();
        shadowOf(Looper.getMainLooper()).idle();
        // Now loaded, so this shows at once and logs show offerwall.
        LLTapjoyManager.LLTapjoyManagerShowContentForPlacement();
        shadowOf(Looper.getMainLooper()).idle();

        // dismiss 0 is the stub's balance, never credited in this JVM; each show gives exactly one
        // dismiss.
        assertEquals(Arrays.asList("init true", "show Offerwall true", "dismiss 0", "show Offerwall true", "dismiss 0"), calls);
        assertEquals(Arrays.asList("offerwall is not loaded", "show offerwall"), ShadowLog.getLogsForTag("LLTapjoyManager").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("offerwall is") || msg.equals("show offerwall")).collect(Collectors.toList()));
    }
}
