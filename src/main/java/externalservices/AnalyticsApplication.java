package externalservices;

import android.app.Application;
import android.util.Log;

/**
 * The app's Application. No analytics service can be had here, so this writes each screen, event
 * and exception, with the screen it belongs to, to the Android log under the tag "Analytics".
 */
public class AnalyticsApplication extends Application {
    private static final String TAG = "Analytics";
    /**
     * Null until startAnalyticsService runs, so anything logged before that shows the screen as
     * "null".
     */
    private String screen;

    public void startAnalyticsService(String screenName) {
        screen = screenName;
        Log.i(TAG, "Screen: " + screen);
    }

    public void sendAnalyticsEvent(String category, String action) {
        Log.i(TAG, screen + " event: " + category + ", " + action);
    }

    /**
     * The label is a String or a number.
     */
    public void sendAnalyticsEvent(String category, String action, Object label) {
        // The label goes through string concatenation, so a number such as 3 logs as "3".
        Log.i(TAG, screen + " event: " + category + ", " + action + ", " + label);
    }

    public void sendException(Exception exception, String where, boolean fatal) {
        Log.i(TAG, screen + " exception in " + where + (fatal ? " (fatal): " : ": ") + exception);
    }
}
