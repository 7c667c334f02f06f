/*
 * Calls Game's static rules directly on the application thread of a game started once for the
 * whole class. Each test checks the state left in Game, Storage and the recording fields of
 * AdManager, GPGS, PlatformService and FirebaseRemoteConfigImpl. No order is set, so each test
 * puts back what it changes (threshold "-1", sound setting, adsLocked) and does not depend on the
 * others running first.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.utilities.Utility;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The game-level rules in Game, called directly on a started game. */
class GameRulesTest extends GameTestBase {

    @BeforeAll
    static void start() {
        // What the remote config holds when the game starts.
        FirebaseRemoteConfigImpl.setValue("audioVolumeMapping", "{\"sfx/start.ogg\": 0.5}");
        driver = new GameDriver();
        // Clearing right after the start means no later fetch sees this value again.
        FirebaseRemoteConfigImpl.clear();
        // The rules read LevelInfo, so the tests wait until the levels are loaded, up to 15
        // seconds.
        driver.waitFor("the managers", () -> LevelInfo.levels.size() > 0, 15000);
    }

    /** Records what a rewarded video told its listener. */
    static class Recorder implements AdEventListener {
        final List<String> events = new ArrayList<String>();
        public void onVideoCompleted() { events.add("completed"); }
        public void onVideoCancelled() { events.add("cancelled"); }
        public void onVideoUnavailable() { events.add("unavailable"); }
    }

    /** "count-level" thresholds gate area 1 levels by plays and number; "-1" and bad input. */
    @Test
    void interstitialThresholdsGateByPlaysAndLevel() {
        driver.run(() -> {
            // "-1" switches the gate off, so an interstitial is always due.
            Game.parseInterstitialThreshold("-1");
            assertTrue(Game.shouldShowInterstitial());
            // "3-5" sets a count threshold of 3 and a level threshold of 5.
            Game.parseInterstitialThreshold("3-5");
            assertEquals(3, Game.interstitialCountThreshold);
            assertEquals(5, Game.interstitialLevelThreshold);
            // Index 3 is level 4, below the level threshold, so even 9 plays show nothing.
            LevelInfo.setCurrentLevel(3);
            Level level = LevelInfo.getCurrentLevel();
            level.timesPlayed = 9;
            assertFalse(Game.shouldShowInterstitial(), "level 4 is below level 5");
            // Index 4 is level 5: 2 plays are below the count of 3, while 3 plays meet it.
            LevelInfo.setCurrentLevel(4);
            LevelInfo.getCurrentLevel().timesPlayed = 2;
            assertFalse(Game.shouldShowInterstitial(), "played fewer than 3 times");
            LevelInfo.getCurrentLevel().timesPlayed = 3;
            assertTrue(Game.shouldShowInterstitial());
            // In "7-x" the count 7 is parsed before the bad level part fails, so the level stays
            // at 5.
            Game.parseInterstitialThreshold("7-x");
            assertEquals(7, Game.interstitialCountThreshold, "the count is set before the error");
            assertEquals(5, Game.interstitialLevelThreshold);
            Game.parseInterstitialThreshold("  ");
            assertEquals(7, Game.interstitialCountThreshold);
            // Puts the gate back to off for the other tests.
            Game.parseInterstitialThreshold("-1");
        });
    }

    /** No ad is ever ready: offline cancels, online shows "No Video" and caches video1. The headless host is no Desktop, so the network decides. */
    @Test
    void rewardedVideoTakesTheNoAdPaths() {
        driver.run(() -> {
            Recorder recorder = new Recorder();
            // Clearing the cache requests and the pending reward leaves only what this call
            // records.
            AdManager.cacheRequests.clear();
            Game.pendingRewardId = null;
            // The network state decides which of the two no-ad paths the game takes.
            boolean online = Utility.isNetworkAvailable();
            Game.showRewardedVideoWithListener("coins", recorder, "test");
            if (online) {
                assertEquals(List.of("unavailable"), recorder.events);
                assertEquals("coins", Game.pendingRewardId);
                assertTrue(AdManager.cacheRequests.contains("video1"));
            } else {
                assertEquals(List.of("cancelled"), recorder.events);
                assertNull(Game.pendingRewardId);
            }
            // No ad is ever ready, so nothing is ever asked to show.
            assertTrue(AdManager.showRequests.isEmpty());
            assertFalse(Game.isVideoAdReady());

            Game.adsLocked = true;
            Recorder locked = new Recorder();
            Game.showRewardedVideoWithListener("coins", locked, "test");
            // adsLocked is reset before the assertion, so a failure cannot leave ads locked for
            // other tests.
            Game.adsLocked = false;
            assertTrue(locked.events.isEmpty(), "adsLocked: no callback at all");
        });
    }

    /** A finished video tells the listener, grants the pending reward once, and clears the listener. */
    @Test
    void finishedVideoGrantsTheReward() {
        driver.run(() -> {
            Recorder recorder = new Recorder();
            Game.adEventListener = recorder;
            Game.pendingRewardId = "gems";
            // The counter is read before the finish, with "0" as the default when it is missing.
            String before = Storage.get("reward_gems", "0");
            Game.instance.onRewardedVideoFinished();
            assertEquals(List.of("completed"), recorder.events);
            assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(Storage.get("reward_gems", "0")));
            assertNull(Game.adEventListener);
            assertTrue(Game.instance.returnedFromAd);
            // The second finish comes after the listener has been cleared, and the test expects
            // the counter to stay as it was.
            Game.instance.onRewardedVideoFinished();
            assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(Storage.get("reward_gems", "0")), "a second finish event grants nothing");
        });
    }

    /** A level armory's guns: a second primary gun takes slot 1; a pistol equipped unsaved leaves the saved one as it was. */
    @Test
    void armoryGunsTakeTheirSlotsUnsaved() {
        driver.run(() -> {
            // The saved pistol is read first, so the test can prove the unsaved equip left it
            // unchanged.
            String saved = Storage.get("savedPistolGun1", "none");
            GunSlotAndEquip.equipGun("machineGun5", 1, false);
            assertEquals("machineGun5", GunSlotAndEquip.getPrimaryGun(1).id);
            GunSlotAndEquip.equipGun("pistol", 0, false);
            assertEquals("pistol", GunSlotAndEquip.getPistolGun(0).id);
            assertEquals(saved, Storage.get("savedPistolGun1", "none"));
        });
    }

    /** The start fetches remote config, and Game maps what it holds. */
    @Test
    void theStartFetchesRemoteConfig() {
        assertEquals(0.5f, driver.call(() -> Game.getAudioVolume("sfx/start.ogg")));
    }

    /** Fetched remote config sets thresholds and normalised audio keys; lookups fall back to 1. */
    @Test
    void remoteConfigMapsAudioVolumes() {
        driver.run(() -> {
            FirebaseRemoteConfigImpl.setValue("interstitialThresh", "2-4");
            // The JSON key is sfx\shot .ogg, with a backslash and a space; both lookups below,
            // without the space and with either separator, must find 0.25.
            FirebaseRemoteConfigImpl.setValue("audioVolumeMapping", "{\"sfx\\\\shot .ogg\": 0.25}");
            FirebaseRemoteConfigImpl.fetch();
            // Clearing right after the fetch keeps these values away from any later fetch.
            FirebaseRemoteConfigImpl.clear();
            assertEquals(2, Game.interstitialCountThreshold);
            assertEquals(4, Game.interstitialLevelThreshold);
            assertEquals(0.25f, Game.getAudioVolume("sfx/shot.ogg"));
            assertEquals(0.25f, Game.getAudioVolume("sfx\\shot.ogg"));
            assertEquals(1f, Game.getAudioVolume("sfx/none.ogg"));
            assertEquals(1f, Game.getAudioVolume(null));
            Game.parseInterstitialThreshold("-1");
        });
    }

    /** Channel volumes reach the platform (seconds as ms, right only with three values), not while sound is off. */
    @Test
    void channelVolumesFollowTheSoundSetting() {
        driver.run(() -> {
            // The sound setting is saved so it can be restored at the end of the test.
            boolean sound = PlayerProfile.isSoundEnabled();
            PlayerProfile.setSoundEnabled(true);
            // "1.5" seconds becomes a position of 1500 ms; 0.3 and 0.7 become the left and right
            // volumes.
            Game.parseAndSetAudioVolume(new String[]{"1.5", "0.3", "0.7"});
            assertEquals(1500, PlatformService.volumePosition);
            assertEquals(0.3f, PlatformService.volumeLeft);
            assertEquals(0.7f, PlatformService.volumeRight);
            Game.parseAndSetAudioVolume(new String[]{"2", "0.4"});
            assertEquals(0.4f, PlatformService.volumeRight);
            PlayerProfile.setSoundEnabled(false);
            // With sound off the position stays at the 2000 ms from the "2" before.
            Game.setAudioVolume(9, 0.9f);
            assertEquals(2000, PlatformService.volumePosition);
            PlayerProfile.setSoundEnabled(sound);
        });
    }

    /** Achievements and scores go to the games service; the bundle check asks nothing without stored bundles. */
    @Test
    void achievementsScoresAndBundleCheck() {
        driver.run(() -> {
            Game.unlockAchievement("first_win");
            Game.incrementAchievement("waves", 2);
            // Steps add up, so 2 + 3 gives 5.
            Game.incrementAchievement("waves", 3);
            Game.submitScore("board", 50);
            // The lower score of 20 does not replace 50, so the board keeps 50.
            Game.submitScore("board", 20);
            assertTrue(GPGS.unlockedAchievements.contains("first_win"));
            assertEquals(5, GPGS.achievementSteps.get("waves"));
            assertEquals(50L, GPGS.scores.get("board"));

            Game.bundleDownloadResponse = "old";
            // With no stored bundles the check asks nothing and only clears the old response.
            Game.downloadAssetBundles();
            assertNull(Game.bundleDownloadResponse);
        });
    }
}
