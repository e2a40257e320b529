/*
 * Drives LLTapjoyManager's currency calls against the Tapjoy stub's balance and checks, in order,
 * what reaches the spent and earned callbacks; the other three callback slots stay null.
 */
package com.beldavel.LLTapjoyManager;

import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Its own class: the balance is the service's, kept for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class LLTapjoyCurrencyTest {

    @Test
    public void spendingAndBalanceRequestsReportTheBalanceAndWhatWasEarned() {
        Robolectric.setupActivity(LLActivity.class);
        List<String> calls = new ArrayList<>();
        LLTapjoyManager.LLTapjoyManagerSetContentForPlacementCallbacks(null, null, null,
                args -> calls.add("earned " + args[0]), args -> calls.add("spent " + args[0]));
        LLTapjoyManager.LLTapjoyManagerInit("kitten-app", false, "Offerwall");

        Tapjoy.creditCurrency(10);
        LLTapjoyManager.LLTapjoyManagerSpendCurrency(4);
        LLTapjoyManager.LLTapjoyManagerSpendCurrency(7);
        LLTapjoyManager.LLTapjoyManagerGetCurrencyBalance();
        LLTapjoyManager.LLTapjoyManagerGetCurrencyBalance();
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: 10 is credited, and spending 4 leaves 6. Spending 7 exceeds 6 and is expected as
        // spent 0. The first query sees 6 against an answered -4 and reports 10 earned, and the
        // second finds nothing new.
        assertEquals(Arrays.asList("spent 6", "spent 0", "earned 10"), calls);
    }
}
