// Stand-in for the riextensions asset-bundle download manager. There is no asset-bundle server
// here, so an update check never downloads anything; checks are counted.
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

public class AssetDownloadManager {

    /** How many update checks were asked for, and whether the last one was forced. */
    public static int updateChecks;
    public static boolean lastCheckForced;

    public static void checkForUpdates(boolean force) {
        updateChecks++;
        lastCheckForced = force;
        System.out.println("[assets] update check" + (force ? " (forced)" : "") + ": no bundle server, nothing to download");
    }
}
