// Stand-in for the riextensions Firebase remote config. No server is asked: it holds no values
// unless a test sets one with setValue, and the listener is called only by fetch, when values are
// held.
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfigImpl {

    private static final Map<String, String> values = new HashMap<String, String>();
    private static RemoteConfig.RemoteConfigListener listener;

    /** The fetched value of key, or null when none is held. */
    public static String getValue(String key) {
        return values.get(key);
    }

    public static void setListener(RemoteConfig.RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
    }

    /** Holds value for key, as if a fetch had brought it. */
    public static void setValue(String key, String value) {
        values.put(key, value);
    }

    /** Completes a fetch: the listener is told only when some value is held. */
    public static void fetch() {
        if (!values.isEmpty() && listener != null)
            listener.onRemoteConfigFetched();
    }

    /** Drops every held value. */
    public static void clear() {
        values.clear();
    }
}
