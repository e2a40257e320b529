/*
 * Balance and spending live only in this JVM's static fields, starting from 0 each run, while the
 * service keeps them per user.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy offerwall service, which no registry here serves and which is not
 * rebuilt. It answers connect, content requests and the content's dismissal after the call has
 * returned, posted to the main Looper, as the service does over the network. It keeps the
 * currency balance, from 0, as the service does.
 */
public class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static final String CURRENCY = "coins";

    private static boolean connected;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static int balance;
    /** The balance last answered, less what was spent since: what the balance has grown beyond is earned. */
    private static int answeredBalance;

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Succeeds for a non-empty app id and fails for an empty one. */
    public static void connect(Context context, String appId, Hashtable<String, Object> flags, TJConnectListener listener) {
        post(() -> {
            connected = appId != null && !appId.isEmpty();
            if (connected)
                listener.onConnectSuccess();
            else
                listener.onConnectFailure();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Only logs; the Tapjoy SDK uses start and stop to track the session.
     */
    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop " + activity);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    /**
     * Only logs the event; the SDK reports it to Tapjoy's service.
     */
    public static void trackEvent(String category, String name, String parameter1, String parameter2) {
        Log.i(TAG, "trackEvent category: " + category + ", name: " + name + ", p1: " + parameter1 + ", p2: " + parameter2);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) {
        Log.i(TAG, "trackEvent category: " + category + ", name: " + name + ", p1: " + parameter1 + ", p2: " + parameter2 + ", value: " + value);
    }

    /**
     * Answers before returning, on the caller's thread, while the service answers after a network
     * round trip.
     */
    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (amount > balance) {
            listener.onSpendCurrencyResponseFailure("Balance too low: " + balance);
            return;
        }
        balance -= amount;
        answeredBalance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY, balance);
    }

    /** Tells the earned-currency listener first when the balance has grown since it was last answered. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (balance > answeredBalance && earnedCurrencyListener != null)
            earnedCurrencyListener.onEarnedCurrency(CURRENCY, balance - answeredBalance);
        answeredBalance = balance;
        listener.onGetCurrencyBalanceResponse(CURRENCY, balance);
    }

    /** Not a Tapjoy call: stands for the service crediting the user for a completed offer. */
    public static void creditCurrency(int amount) {
        balance += amount;
    }
}
