/*
 * Plays Unity's part in one Robolectric run. It starts LLActivity, then calls the static methods
 * of LLActivity, LLFirebaseManager, LLSharingManager and LLTapjoyManager in the order a game
 * would, printing each call and every callback it gets back. Device installs fake apps. Shadow
 * objects supply taps, activity results and the main looper, whose queued work idle() runs between
 * steps. Everything happens on the one test thread, so each step sees the state the previous one
 * left behind.
 */
package com.beldavel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLInterfaces.ILLActivityListener;
import com.beldavel.LLFirebaseManager.LLFirebaseManager;
import com.beldavel.LLSharingManager.LLSharingActivity;
import com.beldavel.LLSharingManager.LLSharingManager;
import com.beldavel.LLSharingManager.R;
import com.beldavel.LLTapjoyManager.LLTapjoyManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part, under Robolectric: starts LLActivity as the game's activity and calls the
 * plug-ins' static methods as the game's C# scripts do, with callbacks that print what they
 * receive. It also plays the device (installed apps) and the user (taps). Run: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * Builds a callback that prints the given name and the arguments it receives, so each
     * callback's line in the output can be told apart from the others.
     */
    private static ILLLibSetCallback print(String name) {
        return args -> say("   <- " + name + " " + Arrays.toString(args));
    }

    /** Lets the main thread deliver what was posted to it. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the intent's data URI, followed by " in <package>" only when the intent is pinned to a
     * package, which shows whether a link went to an app or to any handler.
     */
    private static String describe(Intent intent) {
        return intent.getDataString() + (intent.getPackage() != null ? " in " + intent.getPackage() : "");
    }

    @Test
    public void game() throws Exception {
        // Sends Android Log output to stdout, so the plug-ins' debug lines and the
        // FirebaseAnalytics event lines print in between the example's own lines.
        ShadowLog.stream = System.out;
        // The JSON file plays the remote config server. The property has to point at it before
        // LLFirebaseManagerInit, so that init's fetch reads these three values.
        File server = File.createTempFile("remote-config", ".json");
        server.deleteOnExit();
        Files.write(server.toPath(), "{\"speed\": 2.5, \"sale\": true, \"greeting\": \"Meow\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, server.getPath());

        say("== LLActivity");
        // setup() takes the activity through create, start and resume, as a launch from Unity
        // would.
        ActivityController<LLActivity> game = Robolectric.buildActivity(LLActivity.class).setup();
        LLActivity activity = game.get();
        say("Unity started the game's activity: " + (LLActivity.getSelfInstance() == activity));
        say("-> LLActivitySetDebugEnable(true)");
        // Turns on LLCustomDebug, so the plug-ins' Log.d messages are no longer dropped from here
        // on.
        LLActivity.LLActivitySetDebugEnable(true);
        // Returns false from onActivityResult so that it never consumes a result, which leaves the
        // sharing results further down for the other listeners.
        ILLActivityListener listener = new ILLActivityListener() {
            @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { say("   listener: result " + requestCode); return false; }
            @Override public void onPause() { say("   listener: pause"); }
            @Override public void onResume() { say("   listener: resume"); }
            @Override public void onStop() { say("   listener: stop"); }
            @Override public void onDestroy() { say("   listener: destroy"); }
        };
        say("-> AddHandler(listener); the game pauses and resumes");
        activity.AddHandler(listener);
        game.pause().resume();
        // Removed right after the pause and resume, so the listener prints nothing during the
        // later lifecycle steps.
        activity.RemoveHandler(listener);

        say("-> LLActivitySetCallbackChangeVisibleState; the game goes to the background and comes back");
        LLActivity.LLActivitySetCallbackChangeVisibleState(print("visible"));
        // With an empty process list, the stop counts as going to the background, so the callback
        // prints false on stop and true on restart. With the default list it would stay silent, as
        // LLActivityTest shows.
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        game.pause().stop();
        idle();
        game.restart().resume();
        idle();

        say("-> LLActivityShowToast(\"Hello, kitten\")");
        LLActivity.LLActivityShowToast("Hello, kitten");
        say("   toast shown: " + ShadowToast.getTextOfLatestToast());

        say("-> LLActivityShowPopup(\"Quit\", \"Sure?\", false, [Yes, Later, No], callbacks); the user taps Later");
        // Labels and callbacks pair up by index. Index 0 goes to the positive button, 1 to the
        // neutral one and 2 to the negative one, so "Later" is the neutral button.
        LLActivity.LLActivityShowPopup("Quit", "Sure?", false, new String[] { "Yes", "Later", "No" },
                new ILLLibSetCallback[] { print("yes"), print("later"), print("no") });
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idles so that anything the click queued on the main looper, such as the "later"
        // callback, runs and prints before the next step.
        idle();

        say("== LLFirebaseManager (server values in " + server + ")");
        // Before init, reads give back the caller's default, here 1.
        say("-> LLFirebaseManagerGetRemoteConfigInt(\"speed\", 1) before init: " + LLFirebaseManager.LLFirebaseManagerGetRemoteConfigInt("speed", 1));
        say("-> LLFirebaseManagerInit(3600, true)");
        // 3600 is the cache time and true is developer mode, which fetches even inside the cache
        // time. Idling lets init's queued work finish before the reads below.
        LLFirebaseManager.LLFirebaseManagerInit(3600, true);
        idle();
        LLFirebaseManager.LLFirebaseManagerLogEvent("start");
        LLFirebaseManager.LLFirebaseManagerLogEvent("level", "forest");
        LLFirebaseManager.LLFirebaseManagerLogEventInt("score", 42);
        LLFirebaseManager.LLFirebaseManagerLogEventParams("shot", "{\"gun\": \"laser\", \"hits\": 3}");
        // The malformed JSON makes the manager drop this event, so only five of these six calls
        // log anything.
        LLFirebaseManager.LLFirebaseManagerLogEventParams("broken", "{gun");
        LLFirebaseManager.LLFirebaseManagerLogPurchase("gems", 1.99, "USD");
        // Int reads truncate, so 2.5 gives 2. The float read below gives 2.5.
        say("-> GetRemoteConfigInt(\"speed\", 1): " + LLFirebaseManager.LLFirebaseManagerGetRemoteConfigInt("speed", 1));
        say("-> GetRemoteConfigFloat(\"speed\", 1): " + LLFirebaseManager.LLFirebaseManagerGetRemoteConfigFloat("speed", 1));
        say("-> FetchRemoteConfigBool(\"sale\", false): " + LLFirebaseManager.LLFirebaseManagerFetchRemoteConfigBool("sale", false));
        say("-> FetchRemoteConfigString(\"greeting\", \"Hi\"): " + LLFirebaseManager.LLFirebaseManagerFetchRemoteConfigString("greeting", "Hi"));
        // The byte array holds the UTF-8 bytes of the string value, which are decoded back here to
        // print "Meow".
        say("-> FetchRemoteByteArray(\"greeting\", null): " + new String(LLFirebaseManager.LLFirebaseManagerFetchRemoteByteArray("greeting", null), StandardCharsets.UTF_8));
        // Gives the default 3. A read registers its default with FirebaseRemoteConfig, and that
        // default stays registered afterwards.
        say("-> GetRemoteConfigInt(\"lives\", 3), absent on the server: " + LLFirebaseManager.LLFirebaseManagerGetRemoteConfigInt("lives", 3));

        say("== LLSharingManager (installed: an SMS app, WhatsApp, a notes app)");
        // All three apps take ACTION_SEND with text/plain. The chooser still lists only the
        // default SMS app and com.whatsapp, so the notes app is missing from its grid.
        Device.install("com.android.mms", Intent.ACTION_SEND, "text/plain", null);
        Device.install("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        Device.install("com.example.notes", Intent.ACTION_SEND, "text/plain", null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // Called before the first share, in the same order LLSharingManagerTest uses.
        LLSharingManager.LLSharingManagerInit();
        say("-> LLSharingManagerShare(share, open, dismiss, \"Play with me\", \"http://kitten.gun\")");
        // The chooser's message becomes "Play with me", the platform line separator, then the
        // link.
        LLSharingManager.LLSharingManagerShare(print("share"), print("open"), print("dismiss"), "Play with me", "http://kitten.gun");
        idle();
        // Robolectric only records activity starts, so the chooser is built by hand from the
        // recorded intent on the next line.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LLSharingActivity chooser = Robolectric.buildActivity(LLSharingActivity.class, started.intent).setup().get();
        GridView grid = chooser.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getCount(); i++)
            say("   chooser lists " + ((Intent) grid.getItemAtPosition(i)).getComponent().getPackageName());
        say("   the user taps WhatsApp");
        // Position 1 is com.whatsapp, because the default SMS app takes position 0.
        grid.performItemClick(null, 1, 1);
        Intent whatsapp = shadowOf(chooser).getNextStartedActivity();
        // The shared text has its line break escaped, so it prints on one line.
        say("   started " + whatsapp.getComponent().getPackageName() + " with: " + whatsapp.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n"));
        // The app returns CANCELED, yet the chooser still finishes with RESULT_OK, because any
        // return from an app counts as shared.
        shadowOf(chooser).receiveResult(whatsapp, Activity.RESULT_CANCELED, null);
        // Hands the chooser's result code to LLActivity as the result of its request. That result
        // becomes the share callback, which prints after the "open true" that came first.
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), null);
        idle();

        say("-> LLSharingManagerShare(share, open, dismiss, UTF-16 bytes of \"Miau\", \"http://kitten.gun\"); the user taps the background");
        // The byte overload decodes the UTF-16 bytes, byte-order mark included, back to "Miau".
        LLSharingManager.LLSharingManagerShare(print("share"), print("open"), print("dismiss"), "Miau".getBytes(StandardCharsets.UTF_16), "http://kitten.gun");
        started = shadowOf(activity).getNextStartedActivityForResult();
        say("   the chooser opens with: " + started.intent.getStringExtra("message").replace("\n", "\\n"));
        chooser = Robolectric.buildActivity(LLSharingActivity.class, started.intent).setup().get();
        // A background tap finishes the chooser with RESULT_CANCELED, which turns into the dismiss
        // callback.
        chooser.findViewById(R.id.sharingBackground).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(), null);
        idle();

        say("-> LLSharingOpenInstagramLink(\"https://www.instagram.com/kittengun/\") without the app");
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/kittengun/");
        say("   opened " + describe(shadowOf(activity).getNextStartedActivity()));
        Device.install("com.instagram.android", Intent.ACTION_VIEW, null, "http");
        say("-> the same with the Instagram app installed");
        // With the app installed, the URI gains "_u/" and the intent is pinned to
        // com.instagram.android.
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/kittengun/");
        say("   opened " + describe(shadowOf(activity).getNextStartedActivity()));

        say("== LLTapjoyManager");
        // Sets the five Tapjoy callbacks, each printing under its own name.
        LLTapjoyManager.LLTapjoyManagerSetContentForPlacementCallbacks(print("initialized"), print("shown"), print("dismissed"), print("earned"), print("spent"));
        say("-> LLTapjoyManagerInit(\"kitten-app\", true, \"Offerwall\")");
        LLTapjoyManager.LLTapjoyManagerInit("kitten-app", true, "Offerwall");
        idle();
        say("-> LLTapjoyManagerShowContentForPlacement(); the user closes the offerwall");
        LLTapjoyManager.LLTapjoyManagerShowContentForPlacement();
        idle();
        LLTapjoyManager.LLTapjoyManagerLogEvent("shot", "weapons", "laser", "boss");
        LLTapjoyManager.LLTapjoyManagerLogEvent("shot", "weapons", "laser", "boss", 3);
        say("   the service credits 10 coins for a completed offer");
        Tapjoy.creditCurrency(10);
        say("-> LLTapjoyManagerSpendCurrency(4), then (7)");
        LLTapjoyManager.LLTapjoyManagerSpendCurrency(4);
        // With 10 credited, a first spend of 4 that succeeds leaves 6, so this spend of 7 asks for
        // more than is left.
        LLTapjoyManager.LLTapjoyManagerSpendCurrency(7);
        say("-> LLTapjoyManagerGetCurrencyBalance()");
        LLTapjoyManager.LLTapjoyManagerGetCurrencyBalance();
        idle();

        say("== the game stops");
        // Takes the activity through its final lifecycle steps, ending in destroy.
        game.pause().stop().destroy();
        idle();
    }
}
