/*
 * Tests LLSharingActivity, the chooser, on its own by starting it with a "message" extra, and also
 * LLSharingOpenInstagramLink. The chooser should list only some of the installed apps, start the
 * tapped one with the text, and finish with OK after any return or with CANCELED after a
 * background tap.
 */
package com.beldavel.LLSharingManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beldavel.LLActivity.LLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTelephony;

import static com.beldavel.Device.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LLSharingActivityTest {

    private static LLSharingActivity openChooser() {
        // The chooser takes its text from the "message" extra, the same extra
        // LLSharingManagerShare fills.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LLSharingActivity.class).putExtra("message", "Meow");
        return Robolectric.buildActivity(LLSharingActivity.class, intent).setup().get();
    }

    private static String cell(LLSharingActivity chooser, int position) {
        // Has the adapter draw a cell so that its label, the resolved activity's name, can be
        // read.
        return ((TextView) chooser._gridView.getAdapter().getView(position, null, chooser._gridView)).getText().toString();
    }

    @Test
    public void chooserListsTheAllowedAppsAndATapStartsOneWithTheText() throws Exception {
        install("com.android.mms", Intent.ACTION_SEND, "text/plain", null);
        install("com.whatsapp", Intent.ACTION_SEND, "text/plain", null);
        install("com.example.notes", Intent.ACTION_SEND, "text/plain", null);
        // This app takes only VIEW on http, not SEND of text.
        install("com.viber.voip", Intent.ACTION_VIEW, null, "http");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");

        LLSharingActivity chooser = openChooser();
        // Only two of the three send-text apps are listed: the default SMS app and com.whatsapp.
        // The notes app is left out, so taking the intent is not enough to be listed.
        assertEquals(2, chooser._gridView.getAdapter().getCount());
        assertEquals("com.android.mms.Main", cell(chooser, 0));
        assertEquals("com.whatsapp.Main", cell(chooser, 1));

        chooser._gridView.performItemClick(null, 1, 1);
        IntentForResult app = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, app.intent.getAction());
        assertEquals("Meow", app.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The tapped app starts with request code 5201, while LLSharingManager starts the chooser
        // with 5200.
        assertEquals(5201, app.requestCode);
        shadowOf(chooser).receiveResult(app.intent, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        // Even a CANCELED return from the app finishes the chooser with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void aTapOnTheBackgroundClosesTheChooserCancelled() {
        LLSharingActivity chooser = openChooser();
        chooser.findViewById(R.id.sharingBackground).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void instagramLinkOpensTheAppWhenInstalledElseTheWebProfile() throws Exception {
        LLActivity activity = Robolectric.setupActivity(LLActivity.class);
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/kittengun/");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://instagram.com/kittengun", web.getDataString());
        assertNull(web.getPackage());

        install("com.instagram.android", Intent.ACTION_VIEW, null, "http");
        LLSharingManager.LLSharingOpenInstagramLink("https://www.instagram.com/kittengun");
        Intent app = shadowOf(activity).getNextStartedActivity();
        // With the app, the path gains "_u/" and the intent is pinned to the app's package. An
        // input without a trailing slash gives the same name.
        assertEquals("http://instagram.com/_u/kittengun", app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
    }
}
