/*
 * Wraps Firebase Analytics and Remote Config behind static entry points that all go through one
 * instance, created the first time any entry point runs. LLFirebaseManagerInit must run first. It
 * binds analytics to the current LLActivity, applies Remote Config settings and starts an
 * asynchronous fetch whose values are activated only if the fetch succeeds. Event logging methods
 * build a Bundle and do nothing while analytics is unset, so events sent before init are dropped.
 * Remote Config getters record each caller's default in one shared map and push the whole map as
 * defaults before reading the key, so a key with no fetched value returns the default passed in.
 */
package com.beldavel.LLFirebaseManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LLFirebaseManager
{
    // region Private Properties
    private static final String TAG = "LLFirebaseManager";

    /**
     * Null until initialize runs; every analytics method checks it and skips the event while it is
     * null.
     */
    private FirebaseAnalytics _firebaseAnalytics;
    private FirebaseRemoteConfig _firebaseRemoteConfig;
    /**
     * Collects the default for every key any getter has been asked for; since each setDefaults
     * call passes this whole map, earlier keys keep their defaults, and asking again for the same
     * key replaces its old default.
     */
    private Map<String, Object> _remoteSettingsDefaultValues;
    /**
     * Seconds a cached fetch may age before fetch goes back to the server; forced to 0 when
     * developer mode is on.
     */
    private long _cacheExpiration;
    // endregion

    // region ILLActivityListener Properties
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener()
    {
        // Every lifecycle hook is empty and the result hook returns false, so this manager
        // consumes no activity results.
        @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
        @Override public void onPause() { }
        @Override public void onResume() { }
        @Override public void onStop() { }
        @Override public void onDestroy() { }
    };
    // endregion

    // region Constructor
    private static LLFirebaseManager getInstance()
    {
        // The nested holder class loads on first use, so the single instance is built then, once,
        // with the JVM's class initialization guarding against concurrent creation.
        return LLFirebaseManager.Singleton.getInstance();
    }

    private LLFirebaseManager()
    {
        LLCustomDebug.logDebug(TAG, "Start LLFirebaseManager");
    }
    // endregion

    // region Initialize Methods
    private void initialize(long cacheExpiration, boolean debug)
    {
        // Uses LLActivity.selfInstance as the context, so init needs that activity to be set
        // already; the same activity also scopes the fetch listeners below.
        _firebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());

        //initialize remote config
        _firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A fresh map on each init, so defaults recorded before a second init are forgotten until
        // their getters run again.
        _remoteSettingsDefaultValues = new HashMap<String, Object>();

        //Set developer mode
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(debug).build();
        _firebaseRemoteConfig.setConfigSettings(configSettings);

        // Stored as given, then overridden to 0 when developer mode is on; init(3600, true) always
        // fetches from the server, while init(3600, false) may reuse a fetch less than an hour
        // old.
        _cacheExpiration = cacheExpiration;

        LLCustomDebug.logDebug(TAG, "LLFirebaseManager initialize debug: " + debug + ", token: " + FirebaseInstanceId.getInstance().getToken());

        //fetch
        if (_firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
            _cacheExpiration = 0;

        // The fetch is asynchronous, so getters called before it completes see previously
        // activated values or defaults; activity-scoped listeners are removed if that activity
        // stops first.
        _firebaseRemoteConfig.fetch(_cacheExpiration).addOnCompleteListener(getCurrentActivity(), new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                // Only a successful fetch is activated; after a failure the values that were
                // already active stay in use and the failure listener only logs.
                if (task.isSuccessful())
                {
                    _firebaseRemoteConfig.activateFetched();
                    LLCustomDebug.logDebug(TAG, "Fetching Successful");
                }
            }
        }).addOnFailureListener(getCurrentActivity(), new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                LLCustomDebug.logDebug(TAG, "Fetching Failed : " + e);
            }
        });
    }
    // endregion

    // region Analytics Methods
    private void logEvent(String name)
    {
        // Each logEvent overload checks this, so calls made before initialize are ignored rather
        // than throwing.
        if (_firebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            _firebaseAnalytics.logEvent(name, bundle);
        }
    }

    private void logEvent(String name, String value)
    {
        if (_firebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            // The single value is sent under the parameter name "value"; the int overload below
            // uses the same name.
            bundle.putString("value", value);
            _firebaseAnalytics.logEvent(name, bundle);
        }
    }

    private void logEvent(String name, int value)
    {
        if (_firebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("value", value);
            _firebaseAnalytics.logEvent(name, bundle);
        }
    }

    /**
     * Expects a flat JSON object; {"level":"3","mode":"hard"} is sent as string parameters level=3
     * and mode=hard, while text that is not a JSON object logs a message and drops the whole
     * event.
     */
    private void logEventParams(String name, String jsonValues)
    {
        if (_firebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            HashMap<String, String> values;

            try
            {
                values = jsonToMap(jsonValues);
            }
            catch (JSONException e)
            {
                LLCustomDebug.logDebug(TAG, "logEventParams: Error on json reading for : " + name);
                return;
            }

            // Every parameter is put as a string, including values that were numbers in the JSON.
            for (Map.Entry<String, String> entry : values.entrySet())
            {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            LLCustomDebug.logDebug(TAG, "logEvent: " + name);
            _firebaseAnalytics.logEvent(name, bundle);
        }
    }

    private void logPurchase(String productId, double revenue, String currency)
    {
        if (_firebaseAnalytics != null)
        {
            Bundle bundle = new Bundle();
            // Revenue goes under "value" and the currency code under "currency", next to a custom
            // ProductId parameter, all in a fixed ecommerce_purchase event.
            bundle.putDouble("value", revenue);
            bundle.putString("currency", currency);
            bundle.putString("ProductId", productId);
            _firebaseAnalytics.logEvent("ecommerce_purchase", bundle);
        }
    }
    // endregion

    // region RemoteConfig Methods
    private double getRemoteConfigDouble(String key, double defaultValue)
    {
        // Starts at the caller's default, which is returned unchanged when Remote Config is not
        // initialized.
        double result = defaultValue;

        if (_firebaseRemoteConfig != null)
        {
            // Registering and pushing the default right before the read makes getDouble return it
            // when no fetched value exists for the key.
            _remoteSettingsDefaultValues.put(key, defaultValue);
            _firebaseRemoteConfig.setDefaults(_remoteSettingsDefaultValues);
            result = _firebaseRemoteConfig.getDouble(key);

            LLCustomDebug.logDebug(TAG, "Get RemoteConfig String : " + key + " , value : " + result);
        }
        else
        {
            LLCustomDebug.logDebug(TAG, "Failed to get Remote Config Value, Firebase is not initialized");
        }

        return result;
    }

    private String getRemoteConfigString(String key, String defaultValue)
    {
        // A null default is replaced with the empty string before it is recorded as a default or
        // returned.
        String result = defaultValue == null ? "" : defaultValue;

        if (_firebaseRemoteConfig != null)
        {
            _remoteSettingsDefaultValues.put(key, result);
            _firebaseRemoteConfig.setDefaults(_remoteSettingsDefaultValues);
            result = _firebaseRemoteConfig.getString(key);

            LLCustomDebug.logDebug(TAG, "Get RemoteConfig String : " + key + " , result : " + result);
        }
        else
        {
            LLCustomDebug.logDebug(TAG, "Failed to get Remote Config Value, Firebase is not initialized");
        }

        return result;
    }

    private Boolean getRemoteConfigBool(String key, Boolean defaultValue)
    {
        Boolean result = defaultValue;

        if (_firebaseRemoteConfig != null)
        {
            _remoteSettingsDefaultValues.put(key, defaultValue);
            _firebaseRemoteConfig.setDefaults(_remoteSettingsDefaultValues);
            result = _firebaseRemoteConfig.getBoolean(key);

            LLCustomDebug.logDebug(TAG, "Get RemoteConfig String : " + key + " , value : " + result);
        }
        else
        {
            LLCustomDebug.logDebug(TAG, "Failed to get Remote Config Value, Firebase is not initialized");
        }

        return result;
    }

    private byte[] getRemoteConfigByteArray(String key, byte[] defaultValue)
    {
        byte[] result = defaultValue;

        if (_firebaseRemoteConfig != null)
        {
            // The byte array default goes into the same shared map as every other getter's
            // defaults, keyed by its name.
            _remoteSettingsDefaultValues.put(key, defaultValue);
            _firebaseRemoteConfig.setDefaults(_remoteSettingsDefaultValues);
            result = _firebaseRemoteConfig.getByteArray(key);

            LLCustomDebug.logDebug(TAG, "Get RemoteConfig String : " + key + " , value : " + result);
        }
        else
        {
            LLCustomDebug.logDebug(TAG, "Failed to get Remote Config Value, Firebase is not initialized");
        }

        return result;
    }
    // endregion

    // region Helper Methods
    private static HashMap<String, String> jsonToMap(String json) throws JSONException
    {
        // Reads top-level keys only; getString turns non-string values into text, so {"n":5}
        // yields n -> "5".
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while (keys.hasNext())
        {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }

        return map;
    }
    // endregion

    // region Helper Methods
    private Activity getCurrentActivity()
    {
        // Reads LLActivity's static selfInstance on every call rather than keeping a reference.
        return LLActivity.selfInstance;
    }
    // endregion

    // region Getters & Setters
    public LLInterfaces.ILLActivityListener getActivityListener()
    {
        return _activityListener;
    }
    // endregion

    // region Interface Methods
    public static void LLFirebaseManagerInit(long cacheTime, boolean debug)
    {
        // Each call reruns initialization, which resets the defaults map and starts a new fetch.
        getInstance().initialize(cacheTime, debug);
    }

    public static void LLFirebaseManagerLogEvent(String name)
    {
        getInstance().logEvent(name);
    }

    public static void LLFirebaseManagerLogEvent(String name, String value)
    {
        getInstance().logEvent(name, value);
    }

    public static void LLFirebaseManagerLogEventInt(String name, int value)
    {
        getInstance().logEvent(name, value);
    }

    public static void LLFirebaseManagerLogEventParams(String name, String values)
    {
        getInstance().logEventParams(name, values);
    }

    public static void LLFirebaseManagerLogPurchase(String productId, double revenue, String currency)
    {
        getInstance().logPurchase(productId, revenue, currency);
    }

    public static int LLFirebaseManagerGetRemoteConfigInt(String key, int defaultValue)
    {
        // Int and float both read through the double getter; the int cast truncates toward zero,
        // so a remote 2.9 gives 2 and -2.9 gives -2.
        return (int) getInstance().getRemoteConfigDouble(key, defaultValue);
    }

    public static float LLFirebaseManagerGetRemoteConfigFloat(String key, float defaultValue)
    {
        return (float) getInstance().getRemoteConfigDouble(key, defaultValue);
    }

    public static byte[] LLFirebaseManagerFetchRemoteByteArray(String key, byte[] defaultValue)
    {
        return getInstance().getRemoteConfigByteArray(key, defaultValue);
    }

    public static boolean LLFirebaseManagerFetchRemoteConfigBool(String key, boolean defaultValue)
    {
        // The boxed Boolean from the private getter is unboxed here.
        return getInstance().getRemoteConfigBool(key, defaultValue);
    }

    public static String LLFirebaseManagerFetchRemoteConfigString(String key, String defaultValue)
    {
        return getInstance().getRemoteConfigString(key, defaultValue);
    }
    // endregion

    // region Singleton Class
    private static class Singleton
    {
        /**
         * Built when this holder class is first touched, which happens inside the first
         * getInstance call.
         */
        private static final LLFirebaseManager instance = new LLFirebaseManager();

        private static LLFirebaseManager getInstance()
        {
            return instance;
        }
    }
    // endregion
}
