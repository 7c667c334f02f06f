// Stand-in for the riextensions ad SDK's callback interface: the events an ad network reports to
// the game (Game implements it). The AdManager stand-in never shows an ad, so it never calls these.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public interface AdManagerEvents {

    void onAdClicked();

    void onPromoEvent();

    void onAdShown();

    void onRewardedVideoFinished();

    void onVideoSkipped();

    void onReturnFromAd();

    void onAdDownloadEvent(String eventType);

    void onPromoDataReceived(DictionaryKeyValue dataMap);

    void onAdFailedToShow();

    void onAdDownloadFailed(String eventType);
}
