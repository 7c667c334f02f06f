// Stand-in for the riextensions remote-config SDK: only its listener interface is used; the values
// live in FirebaseRemoteConfigImpl.
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

public class RemoteConfig {

    /** Told when remote values have been fetched. */
    public interface RemoteConfigListener {
        void onRemoteConfigFetched();
    }
}
