/*
 * Acts as the game's static hub. At startup it sets up fonts, audio volume tables, managers and ad
 * state, and it builds view objects from numeric view ids. Its single instance receives ad-network
 * and remote-config callbacks. initializeApp runs first: it creates the instance, registers it as
 * the remote-config and ad listener, and calls initializeGame, while initManagers separately loads
 * profile, store, wallet and level data and decides whether ads are off. View changes go through
 * changeViewWithAds, which disposes the current view and stores pendingViewId, then either loads
 * the next view at once or shows an interstitial, after which onReturnFromAd passes pendingViewId
 * to ChangeViewOnThread.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle.AssetDownloadManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game implements AdManagerEvents, RemoteConfig.RemoteConfigListener
{

    /**
     * Both thresholds are set by parseInterstitialThreshold and read by shouldShowInterstitial; -1
     * in either one means interstitials are never held back.
     */
    public static int interstitialLevelThreshold = -1;
    public static  int interstitialCountThreshold = -1;

    public static int defaultCooldownSeconds = 50;

    /**
     * Keys are audio paths with backslashes turned into forward slashes and newlines, tabs and
     * spaces removed; values are volume multipliers read by getAudioVolume.
     */
    public static JSONObject audioVolumeMapping;
    /**
     * Written by the background thread in downloadAssetBundles and read later by the runnable it
     * posts to the render thread.
     */
    public static String bundleDownloadResponse;
    /**
     * Set from the ads-removed purchase in initManagers and forced true there for locked, promo or
     * non-release builds; checked before every interstitial placement in changeViewWithAds.
     */
    public static boolean adsDisabled = false;
    /**
     * When true, rewarded videos are refused outright, and initManagers turns ads off;
     * initializeApp sets it for promo builds.
     */
    public static boolean adsLocked = false;
    /**
     * Promo builds send shop ids 515, 517 and 518 to shop 519, lock ads and clear
     * GameFont.separator.
     */
    public static boolean isPromoBuild = false;
    /** Alternate rules for the revive and side-mission screens (tripled revive cost, ad first, no last stat row). */
    public static boolean alternateMode = false;
    public static boolean isTestMode = false;
    public static boolean isNetworkChecked = false;
    public static boolean isAdShownOnce = false;

    public static GameView gameView;

    public static float gameSpeed = 1f;

    /**
     * Set just before a rewarded video is shown; onRewardedVideoFinished grants it and sets it
     * back to null.
     */
    public static String pendingRewardId = null;

	/**
	 * When false, initializeApp loads the audio table from a local json file and enables the debug
	 * console, and initManagers turns ads off.
	 */
	public static boolean isReleaseMode = true;
    
    /**
     * Only one listener is held at a time; each rewarded request replaces it, including with null
     * from showRewardedVideo.
     */
    public static AdEventListener adEventListener = null;

    public static boolean isAdShowing = false;
    public static boolean isInitialized = false;

    public static float volumeStep = 0.2f;
    public static float maxDistance = 10000;
    public static float scaleLimit = 100;
    public static float defaultScale = 1.0f; // Defaults to 1

    public static GameFont secondaryFont;
    public static GameFont primaryFont;

    public static GameFont accentFont;
    public static boolean isLoaded = false;

    public static Game instance;
    /**
     * Stored by changeViewWithAds before any interstitial so that onReturnFromAd can go on to the
     * requested view; -1 until the first call.
     */
    public static int pendingViewId = -1;
    /**
     * Instance state set when a reward finishes and cleared by onReturnFromAd, so the return sound
     * plays once per completed video.
     */
    public boolean returnedFromAd = false;

    /**
     * Refuses silently when ads are locked and cancels through the listener when there is no
     * network. Otherwise it shows whichever of the two video placements is ready and requests the
     * other one, so the next call can find one loaded.
     */
    public static void showRewardedVideoWithListener(String rewardId, AdEventListener listener, String adPlacement) {
        if(adsLocked)
        {
            return;
        }
        Game.adEventListener = listener;
        // hasNetworkConnection returns false on desktop, so on desktop this path always ends in
        // onVideoCancelled and the message.
        if (!Game.hasNetworkConnection()) {
            if (Game.adEventListener != null) {
                Game.adEventListener.onVideoCancelled();
            }
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showMessage("No Internet Connection.", "Please Connect to Internet");
            return;
        }


        // Set only after the network check, so a cancelled request keeps whatever reward id was
        // already pending.
        Game.pendingRewardId = rewardId;
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("place",adPlacement + "");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        // Example: with video1 ready, video1 is shown and video2 is cached; on the next call, if
        // video1 is not yet reloaded, video2 is shown and video1 is cached.
        if (AdManager.isAdReady("video1")) {
            Debug.log("//**  Showing video1 for reward = " + rewardId);
            AdManager.showAd("video1");
            AdManager.cacheAd("video2");

        } else if (AdManager.isAdReady("video2")) {
            Debug.log("//** Showing video2");
            AdManager.showAd("video2");
            AdManager.cacheAd("video1");

        } else {
            // With nothing ready, video1 is requested for later, and the listener gets
            // onVideoUnavailable rather than onVideoCancelled.
            Debug.log("NO VIDEO DOWNLOAD");
            AdManager.cacheAd("video1");
            PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime.");
            if (Game.adEventListener != null)
                Game.adEventListener.onVideoUnavailable();
        }
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onPromoEvent() {
        PromoAnimationManager_Client.instance.handlePromoEvent();
    }

    @Override
    public void onAdShown() {
        Debug.print("onadshown", (short)1);

    }

    @Override
    public void onRemoteConfigFetched() {

        try {
            long start = System.currentTimeMillis();


            parseInterstitialThreshold(FirebaseRemoteConfigImpl.getValue("interstitialThresh"));
            JSONObject audio = new JSONObject(FirebaseRemoteConfigImpl.getValue("audioVolumeMapping"));
            JSONArray propertyKeys = audio.names();
            System.out.println("AudioJSON " + audio);
            for (int i = 0; i < propertyKeys.length(); i++) {
                String key = propertyKeys.getString(i);
                float value = (float)audio.getDouble(key);
                // Example: a remote key "sfx\\Big Hit.ogg" is stored as "sfx/BigHit.ogg".
                key = (key.replace('\\', '/')).replaceAll("[\\n\\t ]", "");
                audioVolumeMapping.put(key, value);
            }

            long end = System.currentTimeMillis();
            long time = end - start;
            System.out.println("PROCESS = "+time);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Expects "count-level". For example, "3-5" sets count 3 and level 5, and "4" sets count 4 but
     * leaves the level unchanged. Null or blank input changes nothing.
     */
    public static void parseInterstitialThreshold(String str) {
        try {
            if (str == null) return;
            if (str.trim().isEmpty()) return;
            // Checked before splitting because "-1".split("-") gives an empty first part, which
            // parseInt would reject.
            if (str.trim().equalsIgnoreCase("-1")) {
                interstitialCountThreshold = -1;
                interstitialLevelThreshold = -1;
                return;
            }
            String[] values = (((str.trim().split("-"))));
            // The count is assigned before the level is parsed, so input like "3-x" sets count 3,
            // and the failure is caught with the level left unchanged.
            interstitialCountThreshold = Integer.parseInt(values[0].trim());
            if (values.length > 1) {
                interstitialLevelThreshold = Integer.parseInt(values[1].trim());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Grants the pending reward once a rewarded video has been watched
    @Override
    public void onRewardedVideoFinished() {
        // The listener hears of completion before the reward is granted, and the sound's try block
        // keeps a sound error from blocking the grant.
        if (Game.adEventListener != null) {
            Game.adEventListener.onVideoCompleted();
            try {
                SoundManager.playSound(222, 1f, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        returnedFromAd = true;

        // The reward is granted even when no listener was given, as in showRewardedVideo, since
        // only pendingRewardId is checked.
        if (Game.pendingRewardId != null) {
            PlayerProfile.grantReward(Game.pendingRewardId);
            Game.pendingRewardId = null;
        }
        Game.adEventListener = null;

    }

    @Override
    public void onVideoSkipped() {
        Debug.log("//** User Skipped Video");
        if (Game.adEventListener != null) {
            Game.adEventListener.onVideoCancelled();
        }
    }

    @Override
    public void onReturnFromAd() {

        GameGDX.instance.platform.refreshScreen();

        if (returnedFromAd) {
            SoundManager.playSound(153, false);
            returnedFromAd = false;
        }

        Debug.print("onReturnFromAdEvent ", (short)1);
        ChangeViewOnThread.changeView(pendingViewId);
    }

    @Override
    public void onAdDownloadEvent(String eventType) {
        Debug.log("onAdDownloadEvent(" + eventType + ")");
        GameView currentView = GameManager.currentView;
        // currentView is null while changeViewWithAds is between disposing one view and loading
        // the next, so the event is dropped then.
        if (currentView != null)
            currentView.onAdDownloadEvent(eventType);
    }

    @Override
    public void onPromoDataReceived(DictionaryKeyValue dataMap) {
        PromoAnimationManager_Client.instance.handlePromoData(dataMap);
    }

    @Override
    public void onAdFailedToShow() {

    }

    @Override
    public void onAdDownloadFailed(String errorCode) {
        GameView currentView = GameManager.currentView;
        if (currentView != null)
            currentView.onAdDownloadFailed(errorCode);
        Debug.log("onAdDownloadFailed(" + errorCode + ")");
    }

    /**
     * Returns false only when both thresholds are set, the current level is in area "1", and the
     * level has either too few plays or too low a number. Example with count 3 and level 5: area
     * "1", level "4", played 10 times gives false, and level "6" played 3 times gives true. Any
     * exception, such as a non-numeric level number, gives true.
     */
    public static boolean shouldShowInterstitial() {
        try {
            if (interstitialLevelThreshold == -1 || interstitialCountThreshold == -1)
                return true;
            Level level = LevelInfo.getCurrentLevel();
            if (level == null) return true;
            if (!level.getAreaId().equalsIgnoreCase("1")) return true;
            if (level.timesPlayed >= interstitialCountThreshold && Integer.parseInt(level.getLevelNumber()) >= interstitialLevelThreshold)
                return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Records the current and target ids on StackOfViewsEntered before delegating to the current
     * view's goToView; requires a non-null current view.
     */
    public static void pushView(int viewId) {
        PlatformService.setCursorPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        StackOfViewsEntered.push(GameManager.currentView.viewId, viewId);
        GameManager.currentView.goToView(viewId);
    }

    /**
     * Sets currentViewId before building the view. An id with no case leaves
     * GameManager.currentView as it was, which is null when called from changeViewWithAds.
     */
    public static void loadView(int viewId) {
        GameManager.currentViewId = viewId;
        switch (viewId) {
            case 516:
                GameManager.currentView = new ViewSplash();
                break;
            case 508:
                GameManager.currentView = new ViewMenu();
                break;
            // Ids 526 to 529 share one crate view, which receives the id to tell them apart.
            case 526:
            case 527:
            case 528:
            case 529:
                GameManager.currentView = new ViewCrateSelect(viewId);
                break;
            case 540:
                GameManager.currentView = new ViewTitle();
                break;
            case 504:
                GameManager.currentView = new ViewHelp();
                break;
            case 505:
                GameManager.currentView = new ViewLevelSelect();
                break;
            case 506:
                // Falls back to level select when no current level is set, since the story view is
                // built for a level.
                if(LevelInfo.getCurrentLevel() == null){
                    GameManager.currentView = new ViewLevelSelect();
                }else {
                    GameManager.currentView = ViewStory.createView();
                }
                break;
            case 515:
            case 517:
            case 518:
                if(isPromoBuild)
                {
                    GameManager.currentView = new ViewShop(519);
                }else {
                    GameManager.currentView = new ViewShop(viewId);
                }
                break;
            case 519:
                GameManager.currentView = new ViewShop(519);
                break;
            case 502:
                GameManager.currentView = new ViewCredits();
                break;
            case 509:
                GameManager.currentView = new ViewCharacterSelect();
                break;
            case 12121:
                GameManager.currentView = new ViewSkinSelect();
            break;
            case 524:
                GameManager.currentView = new ViewGunTry();
                break;
            case 523:
                GameManager.currentView = new ViewControlsMapping();
                break;
            case 525:
                GameManager.currentView = new ViewOpenCrate();
                break;
            case 514:
            {
                // The survival flag is set before the view is constructed, so the constructor sees
                // it.
                ViewSurvival.isSurvivalMode = true;
                GameManager.currentView = new ViewSurvival();
                break;
            }
            case 500:
                GameManager.currentView = new ViewGameplay();
                break;
            case 999:
                GameManager.currentView = new ViewDownloader();
                break;
            case 530:
                GameManager.currentView = new HtmlSupportView();
                break;
        }

        // Every view except the splash view (516) triggers a platform screen refresh.
        if (viewId != 516)GameGDX.instance.platform.refreshScreen();
    }

    public static void changeViewWithAds(int nextViewId) {
        // Tears down the current view in a fixed order: it closes the first open promo animation,
        // detaches the current view, disposes the registered lists and then deallocates. It
        // requires a non-null current view. The next view is then loaded directly, or after an ad
        // through onReturnFromAd.
        if(PromoAnimationManager_Client.instance.promoAnimations.size() > 0)
        {
            PromoAnimationManager_Client.instance.promoAnimations.get(0).close();
        }
        GameView currentView = GameManager.currentView;
        GameManager.currentView = null;
        ListsToDisposeLists.disposeAll();
        currentView.deallocate();
        pendingViewId = nextViewId;

        if (!GameManager.adsEnabled) {
            loadView(nextViewId);
            return;
        }

        if (!Game.shouldShowInterstitial()) {
            loadView(nextViewId);
            return;
        }

        // Show an interstitial between views when one is ready, otherwise switch right away
        if (currentView instanceof ViewGameplay && nextViewId == 505) {
            if (!adsDisabled && AdManager.isAdReady("start")) {
                AdManager.showAd("start");
            } else if (!adsDisabled && AdManager.isAdReady("middle")) {
                AdManager.showAd("middle");
            } else {
                loadView(nextViewId);
            }
            AssetDownloadManager.checkForUpdates(false);
        } else if (nextViewId == 500) {
            if (!adsDisabled && AdManager.isAdReady("start")) {
                AdManager.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
            } else if (adsDisabled || AdManager.isAdLoading("start") || AdManager.isAdLoading("middle") || AdManager.isAdReady("middle")) {
                loadView(nextViewId);
            } else {
                AdManager.cacheAd("middle");
                loadView(nextViewId);
            }
        } else
        {
            loadView(nextViewId);
        }
    }


    public static void incrementAchievement(String achID, int incrementBy) {
        GPGS.incrementAchievement(achID, incrementBy);
    }

    public static void submitScore(String leaderboardId, int score) {
        GPGS.submitScore(leaderboardId, score);
    }

    public static void showRewardedVideo(String rewardId, String adPlacement) {
        Game.showRewardedVideoWithListener(rewardId, null, adPlacement);
    }


    /**
     * Always false on desktop, whatever the real connection.
     */
    public static boolean hasNetworkConnection() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            return false;


        return com.taltavik.riextensions.utilities.Utility.isNetworkAvailable();
    }

    /**
     * The stored list has the form "name,version|name,version", and only the first field of each
     * entry is used; for example, "a,1|b,2" requests "a.zip|b.zip". Nothing runs unless the list
     * exists and the extracted-bundles folder is present.
     */
    public static void downloadAssetBundles() {
        bundleDownloadResponse = null;
        String preloadedBundleData = Storage.get("preloaded_assets_bundles", null);

        boolean isPreloadedDataAvailable = preloadedBundleData != null;

        if (!isPreloadedDataAvailable || !Gdx.files.local("assets_bundles_extracted").exists())
            return;

        String[] preloadedBundles = Utility.splitRegex(preloadedBundleData, "\\|");
        String bundlesToDownload = "";

        if (preloadedBundles.length > 0) {

            for (int k = 0; k < preloadedBundles.length; k++) {
                String[] tmp = Utility.splitRegex(preloadedBundles[k], ",");

                if (k != preloadedBundles.length - 1) {
                    bundlesToDownload += tmp[0] + ".zip" + "|";
                } else {
                    bundlesToDownload += tmp[0] + ".zip";
                }
            }
        }

        final String finalBundlesToDownload = bundlesToDownload;
        // The request runs on a new thread; Gdx.app.postRunnable moves the version comparison back
        // to the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String params = "";
                if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                    params += "&packageName=com.example.dungeon2D" + "&appVersion=" + 0;
                else
                    params += com.taltavik.riextensions.utilities.Utility.toUrlParameters(com.taltavik.riextensions.utilities.Utility.getDeviceParameters());


                params += "&bundleName=" + finalBundlesToDownload;

                bundleDownloadResponse = PlatformService.getResponse("http://remote-assets.example/RemoteAssets/getAssetBundle.php", params + "&initialize=true");


                // Reloads and resplits the stored list on this thread so it can build bundleNames,
                // the bare names matched by position to the response.
                String preloadedBundleData = Storage.get("preloaded_assets_bundles", null);

                boolean isPreloadedDataAvailable = preloadedBundleData != null;

                if (!isPreloadedDataAvailable || !Gdx.files.local("assets_bundles_extracted").exists())
                    return;

                final String[] preloadedBundles = Utility.split(preloadedBundleData, "|", new ArrayList());
                final String[] bundleNames = new String[preloadedBundles.length];

                if (preloadedBundles.length > 0) {
                    for (int k = 0; k < preloadedBundles.length; k++) {
                        String[] tmp = Utility.split(preloadedBundles[k], ",", new ArrayList());
                        bundleNames[k] = tmp[0];
                    }
                }

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {

                        // A null or empty response, the literal "null" or "Bundle Name not
                        // defined" (any case) leaves installed bundles untouched.
                        if (bundleDownloadResponse == null || bundleDownloadResponse.equalsIgnoreCase("Bundle Name not defined") || bundleDownloadResponse.equalsIgnoreCase("") || bundleDownloadResponse.equalsIgnoreCase("null"))
                            return;

                        bundleDownloadResponse = bundleDownloadResponse.trim();
                        String[] bundleGroup = Utility.splitRegex(bundleDownloadResponse, ",");

                        for (int i = 0; i < bundleNames.length; i++) {

                            if (AssetsBundleManager.installedBundles.contains(bundleNames[i])) {

                                String currentZipId;
                                // The i-th comma-separated id in the response is paired with the
                                // i-th stored bundle. A missing id becomes "", so an installed
                                // bundle with any other version is removed.
                                if (i < bundleGroup.length) {
                                    currentZipId = bundleGroup[i];
                                } else {
                                    currentZipId = "";
                                }

                                if (!AssetsBundleManager.installedBundles.getVersion(bundleNames[i]).equals(currentZipId)) {
                                    AssetsBundleManager.installedBundles.remove(bundleNames[i]);
                                }
                            }
                        }


                    }
                });
            }
        }).start();


    }

    public static void initializeGame() {
        // Creates the shared instance and sets up input mapping, items and GUI asset caching;
        // gameSpeed is reset to 1 and any pending ad listener is cleared.
        instance = new Game();

        InputToGameMapper.initialize(true);
        ItemBuilder.initialize();
        GuiViewAssetCacher.cacheAssets();
        gameSpeed = 1;
        adEventListener = null;
    }

    static public void initManagers() {
        // Asset bundle checking starts first; ItemBuilder.buildItems runs only after the profile,
        // store, wallet, inventory and level setup calls above it.
        downloadAssetBundles();
        PlatformService.initialize();
        AchievementsStorageClass.load();
        PlayerRankInfo.load();
        IAPManager.initialize();
        InformationCenter.initialize();
        PlayerProfile.load();
        InformationCenter.loadInformation();
        GunSlotAndEquip.initLists();
        PlayerProfile.initialize();
        StoreConstants.initialize();
        PlayerWallet.load();
        PlayerInventory.load();
        StackOfViewsEntered.initialize();
        GunSlotAndEquip.loadGunSlots();
        StaminaRecharger.initialize();
        SkillsTracker.initialize();
        CommonLootCrateBuilder.initialize();
        RareLootCrateBuilder.initialize();


        CollisionManager.initLayers();
        LevelInfo.initialize(1);

        ItemBuilder.buildItems();

        // adsDisabled starts from the purchase state and is then forced true for locked, promo or
        // non-release builds.
        adsDisabled = IAPManager.isAdsRemoved();

        if(adsLocked || isPromoBuild || !isReleaseMode)
        {
            adsDisabled = true;
        }

        if (adsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }

        Debug.print("disable Ads:" + adsDisabled, (short)1);

        // "start" and "nativeAd1" are requested only when ads stay enabled.
        if (!adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }

    }

    public static void unlockAchievement(String achID) {
        GPGS.unlockAchievement(achID);
    }

    public static boolean isVideoAdReady() {
        // True if any one of three video placements is ready.
        return AdManager.isAdReady("video1") || AdManager.isAdReady("video2") || AdManager.isAdReady("video3");
    }

    public static void playMenuSound() {
        SoundManager.playSound(157, false);
    }

    public static void setAudioVolume(int position, float volume) {
        // No-op while sound is off in the player profile; otherwise both channels get the same
        // volume.
        if (!PlayerProfile.isSoundEnabled()) {
            return;
        }
        PlatformService.setVolume(volume, volume, position);
    }

    /**
     * Normalizes the path like the table keys, so "sfx\\hit.ogg" is looked up as "sfx/hit.ogg".
     * Returns 1 when the table is null, the key is absent or the value cannot be read as a number.
     */
    public static float getAudioVolume(String audioPath) {
        try {
            String key = (audioPath.replace('\\', '/')).replaceAll("[\\n\\t ]", "");
            if (audioVolumeMapping == null) return 1;
            if (!audioVolumeMapping.has(key)) return 1;
            return  (float)audioVolumeMapping.getDouble(key);
        } catch (Exception ex) {
            return 1;
        }
    }

    public static void setAudioPanVolume(int position, float volumeLeft, float volumeRight) {
        if (!PlayerProfile.isSoundEnabled()) {
            return;
        }
        PlatformService.setVolume(volumeLeft, volumeRight, position);
    }

    // values: position in seconds, left volume and an optional right volume
    public static void parseAndSetAudioVolume(String[] values) {
        // Example: ["1.5", "0.8"] sets position 1500 and 0.8 on both sides, and a third value sets
        // the right side alone. Fewer than two values or non-numeric text throws, uncaught here.
        float position = Float.parseFloat(values[0]);
        float volumeLeft = Float.parseFloat(values[1]);
        setAudioPanVolume((int) (position * 1000.0F), volumeLeft, values.length == 3 ? Float.parseFloat(values[2]) : volumeLeft);
    }

    public static void initializeApp() {
        // Thresholds start at -1 so interstitials are not held back until remote config supplies a
        // value.
        instance = new Game();

        interstitialLevelThreshold = -1;
        interstitialCountThreshold = -1;

        if (!Game.isReleaseMode) {
            try {
                Game.audioVolumeMapping = new JSONObject(LoadResources.readTextFile("audioVolumeMapping.json"));
                JSONArray propertyKeys = Game.audioVolumeMapping.names();
                // Normalized keys are added alongside the originals in the same object, so both
                // spellings resolve.
                for (int i = 0; i < propertyKeys.length(); i++) {
                    String key = propertyKeys.getString(i);
                    float value = (float)Game.audioVolumeMapping.getDouble(key);
                    key = (key.replace('\\', '/')).replaceAll("[\\n\\t ]", "");
                    Game.audioVolumeMapping.put(key, value);
                }
            } catch (Exception ex) {
                System.out.println("audioVolumeMapping.json is missing or there is an error in it...");
                ex.printStackTrace();
            }
        } else {
            audioVolumeMapping = new JSONObject();
        }

        FirebaseRemoteConfigImpl.setListener(instance);

        if (Game.isPromoBuild)
        {
            GameFont.separator = "";
            Game.adsLocked = true;
        }
        ListsToDisposeLists.enabled = false;

        Selector.initialize();
        if (!isReleaseMode)
            Debug.enableConsole();

        try {
            // The fonts without a field here are constructed but not kept by this class.
            new GameFont("fonts/fonts");
            primaryFont = new GameFont("fonts/1/fonts");
            secondaryFont = new GameFont("fonts/2/fonts");
            new GameFont("fonts/3/fonts");
            new GameFont("fonts/4/fonts");
            accentFont = new GameFont("fonts/5/fonts");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Debug.debugKeyCode = 231;
        initializeGame();
        // The start view is created after initializeGame; the ad listener and the first video1
        // request follow, and GameData.load runs last.
        GameManager.currentView = GameStart.createStartView();
        AdManager.setListener(instance);
        AdManager.cacheAd("video1");
        GameData.load();

    }

}
