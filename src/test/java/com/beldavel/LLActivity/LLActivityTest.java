/*
 * Robolectric tests of LLActivity as the game's activity. It is what the launcher starts and what
 * getSelfInstance returns. It forwards lifecycle steps and results to its listeners, reports going
 * to the background and coming back through a callback, gates its debug log, and shows toasts and
 * popups from static calls. Listeners and callbacks append to the seen list, and each test
 * compares that whole list, so order and count both count.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LLActivityTest {

    private final List<String> seen = new ArrayList<>();

    private ILLActivityListener listener(final String name, final boolean consume) {
        return new ILLActivityListener() {
            // Returns the consume flag it was given, which lets a test decide whether this
            // listener stops the listeners after it.
            @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { seen.add(name + " result " + requestCode); return consume; }
            @Override public void onPause() { seen.add(name + " pause"); }
            @Override public void onResume() { seen.add(name + " resume"); }
            @Override public void onStop() { seen.add(name + " stop"); }
            @Override public void onDestroy() { seen.add(name + " destroy"); }
        };
    }

    @Test
    public void startsFromTheLauncherAsTheGamesActivity() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LLActivity activity = Robolectric.buildActivity(LLActivity.class, launch).setup().get();
        assertEquals(LLActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, LLActivity.getSelfInstance());
    }

    @Test
    public void lifecycleReachesEachListenerUntilDestroyClearsThem() {
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        LLActivity activity = controller.get();
        ILLActivityListener removed = listener("b", false);
        activity.AddHandler(listener("a", false));
        activity.AddHandler(removed);
        activity.RemoveHandler(removed);

        controller.pause().resume().pause().stop().destroy();
        // Arrives after destroy and adds no entry, which shows that destroy cleared the listeners.
        activity.onActivityResult(1, Activity.RESULT_OK, null);

        // "b" never appears, because it was removed before the first lifecycle step.
        assertEquals(Arrays.asList("a pause", "a resume", "a pause", "a stop", "a destroy"), seen);
    }

    @Test
    public void aConsumedResultStopsTheOtherListenersExceptForRequest5000() {
        LLActivity activity = Robolectric.setupActivity(LLActivity.class);
        activity.AddHandler(listener("a", true));
        activity.AddHandler(listener("b", false));

        // "a" consumes request 1, so "b" never sees it.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        // Request 5000 reaches "b" as well, even though "a" consumed it too.
        activity.onActivityResult(5000, Activity.RESULT_OK, null);

        assertEquals(Arrays.asList("a result 1", "a result 5000", "b result 5000"), seen);
    }

    @Test
    public void visibleStateIsFalseOnAStopInTheBackgroundAndTrueOnTheRestart() {
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        LLActivity.LLActivitySetCallbackChangeVisibleState(args -> seen.add("visible " + args[0]));

        // With the default process list, a full stop and restart fire no visibility callback.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), seen);

        ActivityManager am = controller.get().getSystemService(ActivityManager.class);
        // An empty process list makes the stop count as going to the background, so the next round
        // gives false on stop and true on restart.
        shadowOf(am).setProcesses(Collections.emptyList());
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("visible false", "visible true"), seen);
    }

    @Test
    public void debugSwitchTurnsTheLogOnAndOff() {
        LLActivity.LLActivitySetDebugEnable(true);
        Robolectric.setupActivity(LLActivity.class);
        LLActivity.LLActivitySetDebugEnable(false);
        Robolectric.setupActivity(LLActivity.class);

        // Only the first setup, with the log switched on, logs "Start LLActivity", so the count is
        // 1 and not 2.
        assertEquals(1, ShadowLog.getLogsForTag("LLActivity").stream().filter(log -> log.msg.equals("Start LLActivity")).count());
    }

    @Test
    public void showsAToast() {
        Robolectric.setupActivity(LLActivity.class);
        LLActivity.LLActivityShowToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupButtonsGoByIndexAndEachClickFiresItsOwnCallback() {
        Robolectric.setupActivity(LLActivity.class);
        ILLLibSetCallback[] callbacks = { args -> seen.add("yes"), args -> seen.add("later"), args -> seen.add("no") };
        // The empty second label leaves the neutral button hidden. The fourth label has no button
        // to go to, and the three callbacks pair with the first three labels.
        LLActivity.LLActivityShowPopup("Quit", "Sure?", false, new String[] { "Yes", "", "No", "Extra" }, callbacks);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sure?", shadowOf(dialog).getMessage());
        assertEquals("Quit", shadowOf(dialog).getTitle());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking No and then Yes records "no", "yes", which shows each button fires the callback
        // at its own index, checked after the main looper is idled.
        assertEquals(Arrays.asList("no", "yes"), seen);
    }
}
