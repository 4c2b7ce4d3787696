package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK: the versions Maven Central serves lack
 * onStartSession(Context, String). It holds only the three calls the app makes and logs each one;
 * nothing is sent anywhere.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * Logs the start of an analytics session.
     *
     * @param context
     * @param apiKey
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "onStartSession");
    }

    /**
     * Logs the end of an analytics session.
     *
     * @param context
     */
    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    /**
     * Logs an event.
     *
     * @param eventId
     */
    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent " + eventId);
    }

}
