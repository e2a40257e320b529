/*
 * Tests LLSharingManagerShare against LLActivity: the chooser's start request, its message, and
 * how the result code LLActivity receives turns into callbacks. Results are fed straight to
 * LLActivity, so the chooser itself never runs here.
 */
package com.beldavel.LLSharingManager;

import android.app.Activity;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Its own class: the manager listens to the first LLActivity of its JVM, as in the game. */
@RunWith(RobolectricTestRunner.class)
public class LLSharingManagerTest {

    @Test
    public void shareOpensTheChooserWithTextAndLinkAndItsResultFiresShareOrDismiss() {
        LLActivity activity = Robolectric.setupActivity(LLActivity.class);
        List<String> calls = new ArrayList<>();
        ILLLibSetCallback share = args -> calls.add("share");
        ILLLibSetCallback open = args -> calls.add("open " + args[0]);
        ILLLibSetCallback dismiss = args -> calls.add("dismiss");
        LLSharingManager.LLSharingManagerInit();

        LLSharingManager.LLSharingManagerShare(share, open, dismiss, "Play with me", "http://kitten.gun");
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LLSharingActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(5200, chooser.requestCode);
        // The message is the text, then the platform line separator, then the link.
        assertEquals("Play with me" + System.lineSeparator() + "http://kitten.gun", chooser.intent.getStringExtra("message"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);

        // The byte overload decodes UTF-16 bytes, byte-order mark included, back to "Miau".
        LLSharingManager.LLSharingManagerShare(share, open, dismiss, "Miau".getBytes(StandardCharsets.UTF_16), "http://kitten.gun");
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Miau" + System.lineSeparator() + "http://kitten.gun", chooser.intent.getStringExtra("message"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        shadowOf(Looper.getMainLooper()).idle();
        // Each share fires "open" with true first, then share on RESULT_OK or dismiss on
        // RESULT_CANCELED, all checked after the main looper is idled.
        assertEquals(Arrays.asList("open true", "share", "open true", "dismiss"), calls);
    }
}
