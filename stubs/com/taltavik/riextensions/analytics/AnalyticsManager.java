// Stand-in for the riextensions analytics SDK: events are not sent anywhere, they are printed to
// standard output and kept in memory in the order they were logged.
package com.taltavik.riextensions.analytics;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsManager {

    /** Every event logged so far, as "name {key=value, ...}". */
    public static final List<String> loggedEvents = new ArrayList<String>();

    /** True once the app has reported its exit. */
    public static boolean exited;

    public static void logEvent(String eventName, DictionaryKeyValue parameters, boolean timed) {
        String entry = eventName + " " + (parameters == null ? "{}" : parameters.toString()) + (timed ? " (timed)" : "");
        loggedEvents.add(entry);
        System.out.println("[analytics] " + entry);
    }

    public static void onExit() {
        exited = true;
        System.out.println("[analytics] exit");
    }
}
