package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (a service that can't be had here): it only writes the
 * events to the log when logging is enabled.
 */
public final class FlurryAgent {

    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
    }

    /**
     * Unlike Flurry, this records and sends nothing.
     */
    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEnabled) {
            Log.i("FlurryAgent", eventId + " " + parameters);
        }
    }
}
