// Stand-in for the riextensions ad SDK (interstitial, native and rewarded-video ads). There is no ad
// network here: no ad is ever loaded, loading or ready, and load, cache and show requests are only
// recorded, so the game takes its "no ad" paths.
package com.taltavik.riextensions.admanager;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    /** Placement names in the order they were asked for. */
    public static final List<String> loadRequests = new ArrayList<String>();
    public static final List<String> cacheRequests = new ArrayList<String>();
    public static final List<String> showRequests = new ArrayList<String>();

    /** False after disableAds (bought ad removal), true after enableAds. */
    public static boolean adsEnabled = true;

    /** The listener ad events would be sent to; no event is ever sent, as no ad shows. */
    public static AdManagerEvents listener;

    public static void loadAd(String placement) {
        loadRequests.add(placement);
    }

    public static void cacheAd(String placement) {
        cacheRequests.add(placement);
    }

    public static void showAd(String placement) {
        showRequests.add(placement);
    }

    public static boolean isAdLoaded(String placement) {
        return false;
    }

    public static boolean isAdReady(String placement) {
        return false;
    }

    public static boolean isAdLoading(String placement) {
        return false;
    }

    public static void disableAds() {
        adsEnabled = false;
    }

    public static void enableAds() {
        adsEnabled = true;
    }

    public static void setListener(AdManagerEvents adListener) {
        listener = adListener;
    }
}
