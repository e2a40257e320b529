/*
 * Registers fake apps with Robolectric's ShadowPackageManager, so that intent resolution and the
 * package queries in tests and in the example find them.
 */
package com.beldavel;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** The device's part in tests and in the example: apps installed on it. */
public class Device {

    /** Installs an app whose activity packageName.Main takes the action, with a MIME type or a URI scheme. */
    public static void install(String packageName, String action, String type, String scheme) throws Exception {
        // Each app gets one activity named packageName + ".Main". That name is also the label
        // shown in the chooser's cells.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents only match filters that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null)
            filter.addDataType(type);
        if (scheme != null)
            filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Because the activity is added only if it is not already there, installing the same
        // package twice adds a second filter to the same activity.
        pm.addActivityIfNotPresent(component);
        pm.addIntentFilterForActivity(component, filter);
    }
}
