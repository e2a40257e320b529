/*
 * Starts the share flow and opens profile links for a host running on LLActivity, through static
 * entry points on one instance. The first use of any entry point creates that instance, which adds
 * its activity listener to LLActivity. A share stores three callback proxies, invokes the open
 * proxy, then launches LLSharingActivity with the text and link joined by a line separator. When a
 * result for request code 5200 reaches the listener, RESULT_OK invokes the share proxy and
 * RESULT_CANCELED the dismiss proxy. openInstagramLink tries the Instagram app first and otherwise
 * builds a web URL from the link's last path segment.
 */
package com.beldavel.LLSharingManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLActivity.util.LLCustomDebug;
import com.beldavel.LLActivity.util.LLInterfaces;
import com.beldavel.LLActivity.util.BeldaVelCallbackProxy;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class LLSharingManager
{
    // region Private Properties
    private static final String TAG = "LLSharingManager";
    /**
     * Replaced on every share, so only the most recent share's callbacks hear about a result.
     */
    private BeldaVelCallbackProxy _callbackShare;
    private BeldaVelCallbackProxy _callbackOpen;
    private BeldaVelCallbackProxy _callbackDismiss;
    private boolean _wasPaused;
    // endregion

    // region ILLActivityListener Properties
    private LLInterfaces.ILLActivityListener _activityListener = new LLInterfaces.ILLActivityListener()
    {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // 5200 is the request code share launches the picker with; any result code other than
            // OK or CANCELED invokes neither proxy, and every request code returns false.
            if (requestCode == 5200)
            {
                if (resultCode == Activity.RESULT_OK)
                    _callbackShare.OnCallback("");
                else if (resultCode == Activity.RESULT_CANCELED)
                    _callbackDismiss.OnCallback("");
            }

            return false;
        }

        @Override
        public void onPause()
        {
            _wasPaused = true;
        }

        @Override
        public void onResume()
        {
        }

        @Override
        public void onStop()
        {
        }

        @Override
        public void onDestroy()
        {
        }
    };
    // endregion

    // region Core Methods
    private static LLSharingManager getInstance()
    {
        return LLSharingManager.Singleton.getInstance();
    }

    private LLSharingManager()
    {
        LLCustomDebug.logDebug(TAG, "Start LLSharingManager");
        // Needs LLActivity.selfInstance to exist already; because the instance is built once, the
        // listener is added once.
        LLActivity.selfInstance.AddHandler(_activityListener);
    }

    private void initialize()
    {
        LLCustomDebug.logDebug(TAG, "LLSharingManager initialize");
    }

    private void share(ILLLibSetCallback callbackShare, ILLLibSetCallback callbackOpen, ILLLibSetCallback callbackDismiss, String text, String link)
    {
        // Fresh proxies on each call overwrite those of any earlier share.
        _callbackShare = new BeldaVelCallbackProxy(callbackShare, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackOpen = new BeldaVelCallbackProxy(callbackOpen, BeldaVelCallbackProxy.HandlerMode.SaveThread);
        _callbackDismiss = new BeldaVelCallbackProxy(callbackDismiss, BeldaVelCallbackProxy.HandlerMode.SaveThread);


        _callbackOpen.OnCallback(true);
        // Text "Hi" and link "url" become "Hi", a line separator, then "url"; a null text or link
        // shows up as the word null.
        String finalText = text + System.lineSeparator() + link;
        Intent intent = new Intent(getCurrentActivity(), LLSharingActivity.class);
        intent.putExtra("message", finalText);

        // Cleared before launch so a tap from an earlier share does not count as a selection for
        // this one.
        LLSharingActivity._isAppSelected = false;
        getCurrentActivity().startActivityForResult(intent, 5200);

    }

    private void share(ILLLibSetCallback callbackShare, ILLLibSetCallback callbackOpen, ILLLibSetCallback callbackDismiss, byte[] text, String link)
    {
        // Decodes the bytes as UTF-16, taking byte order from a leading byte order mark and
        // big-endian without one, then hands the text to the string overload.
        String decodedText = new String(text, StandardCharsets.UTF_16);
        share(callbackShare, callbackOpen, callbackDismiss, decodedText, link);
    }

    private void openInstagramLink(String url)
    {
        // Prefer the Instagram app, fall back to the web profile
        Intent intent = getInstagramIntent(url);

        // Falls back to a plain view intent when no activity resolves the app-specific one.
        if (!isInstagramIntentAvailable(getCurrentActivity(), intent))
        {
            if (url.endsWith("/"))
                url = url.substring(0, url.length() - 1);

            intent = new Intent(Intent.ACTION_VIEW);
            String username = url.substring(url.lastIndexOf("/") + 1);
            intent.setData(Uri.parse("http://instagram.com/" + username));
        }

        getCurrentActivity().startActivity(intent);
    }
    // endregion

    // region Private Methods
    private boolean isInstagramIntentAvailable(Context ctx, Intent intent)
    {
        PackageManager packManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that can take an implicit view intent.
        List<ResolveInfo> resolvedActivities = packManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolvedActivities.size() > 0)
            return true;

        return false;
    }

    // This method to get instagram intent
    private Intent getInstagramIntent(String url)
    {
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String username = url.substring(url.lastIndexOf("/")  + 1);

        intent.setData(Uri.parse("http://instagram.com/_u/" + username));
        intent.setPackage("com.instagram.android");

        return intent;
    }
    // endregion

    // region Helper Methods
    private Activity getCurrentActivity()
    {
        // Reads LLActivity's static selfInstance on every call, so share and openInstagramLink
        // start from whichever activity it holds at that moment.
        return LLActivity.selfInstance;
    }
    // endregion

    // region Getters & Setters
    public LLInterfaces.ILLActivityListener getActivityListener()
    {
        // Returns the same listener the constructor added to LLActivity.
        return _activityListener;
    }
    // endregion

    // region Interface Methods
    public static void LLSharingManagerShare(ILLLibSetCallback callbackShare, ILLLibSetCallback callbackOpen, ILLLibSetCallback callbackDismiss, String text, String link)
    {
        getInstance().share(callbackShare, callbackOpen, callbackDismiss, text, link);
    }

    public static void LLSharingManagerShare(ILLLibSetCallback callbackShare, ILLLibSetCallback callbackOpen, ILLLibSetCallback callbackDismiss, byte[] text, String link)
    {
        getInstance().share(callbackShare, callbackOpen, callbackDismiss, text, link);
    }

    public static void LLSharingOpenInstagramLink(String link)
    {
        getInstance().openInstagramLink(link);
    }

    public static void LLSharingManagerInit()
    {
        // initialize only logs; registering the listener already happened when getInstance first
        // built the instance.
        getInstance().initialize();
    }
    // endregion

    // region Singleton Class
    private static class Singleton
    {
        private static final LLSharingManager instance = new LLSharingManager();

        private static LLSharingManager getInstance()
        {
            return instance;
        }
    }
    // endregion
}
