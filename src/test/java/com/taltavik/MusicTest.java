/*
 * Checks music from the splash to a running level. Four tests run in a fixed order on one shared
 * driver: the splash's menu track, then a one-shot track scaled by a remote volume mapping, then
 * level 1's gameplay track, and last a restart of that level from the pause screen. Each test
 * relies on the state the one before leaves; the fourth pauses the level that the third opened, so
 * running one alone or reordering them breaks them.
 */
package com.taltavik;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.platform.Music;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/** The splash's music, through platform Music: load, play, loop, pause, resume, volume; a level's music. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MusicTest extends GameTestBase {

    @BeforeAll
    static void start() {
        // No level is opened here, because the first test needs the splash still showing so that
        // its menu track can start.
        driver = new GameDriver();
    }

    /** The splash's skeleton event 12 starts the menu track, looping; pause and resume; toggled off stops it. */
    @Test
    @Order(1)
    void splashMusicPlaysLoopsPausesAndResumes() {
        // Polls for up to 15000 ms until a track exists and is playing, since the splash starts it
        // only when its animation reaches that event.
        driver.waitFor("the menu music", () -> MusicManager.currentMusic != null && MusicManager.currentMusic.isPlaying(), 15000);
        driver.run(() -> {
            Music music = MusicManager.currentMusic;
            assertEquals("audio/music/menu.ogg", music.getPath());
            assertTrue(music.player.isLooping());
            MusicManager.pause();
            assertFalse(music.isPlaying());
            MusicManager.resume();
            assertTrue(music.isPlaying());
            // Asking for the track already playing keeps the same Music object instead of building
            // another one.
            MusicManager.playMusic(1);
            assertSame(music, MusicManager.currentMusic, "the same track playing goes on");

            PlayerProfile.setMusicEnabled(false);
            MusicManager.onMusicToggled();
            assertFalse(music.isPlaying());
            // With music switched off, resume must not restart the track; once it is on again,
            // onMusicToggled followed by resume brings it back.
            MusicManager.resume();
            assertFalse(music.isPlaying(), "no music while it is switched off");
            PlayerProfile.setMusicEnabled(true);
            MusicManager.onMusicToggled();
            MusicManager.resume();
            assertTrue(music.isPlaying());
        });
    }

    /** The volume is scaled by the remote audio mapping for the track's path; a one-shot track does not loop. */
    @Test
    @Order(2)
    void volumeFollowsTheAudioMapping() {
        driver.run(() -> {
            // The mapping is set and fetched before the track starts, so the level-clear track
            // begins with its volume scaled by 0.5.
            FirebaseRemoteConfigImpl.setValue("audioVolumeMapping", "{\"audio/music/levelClear.ogg\": 0.5}");
            FirebaseRemoteConfigImpl.fetch();
            FirebaseRemoteConfigImpl.clear();
            MusicManager.playLevelClearMusic();
            Music music = MusicManager.currentMusic;
            assertEquals("audio/music/levelClear.ogg", music.getPath());
            assertFalse(music.player.isLooping());
            assertTrue(music.isPlaying());
            // With the mapping at 0.5, the player's volume is 0.5 times the game speed times the
            // profile's music volume.
            assertEquals(0.5f * Game.gameSpeed * PlayerProfile.getMusicVolume(), music.player.getVolume(), 0.001f);
            // Setting 0.4 gives 0.4 × 0.5 = 0.2 times the same factors, now with defaultScale as
            // well, while getVolume still returns the 0.4 that was set.
            music.setVolume(0.4f);
            assertEquals(0.2f * Game.gameSpeed * Game.defaultScale * PlayerProfile.getMusicVolume(), music.player.getVolume(), 0.001f);
            assertEquals(0.4f, music.getVolume());
            MusicManager.stopMusic();
            assertFalse(music.isPlaying());
        });
    }

    /** Level 1's music node plays the gameplay track, looping, once the preparation is over. */
    @Test
    @Order(3)
    void aLevelPlaysItsMusic() {
        // Opens level 1 from the splash this class has stayed on; the gameplay track is checked
        // only after the preparation has ended.
        LevelPlay.startFromSplash(driver);
        LevelPlay.endPreparation(driver);
        driver.run(() -> {
            assertEquals("audio/music/gameplay.ogg", MusicManager.currentMusic.getPath());
            assertTrue(MusicManager.currentMusic.isPlaying());
            assertTrue(MusicManager.currentMusic.player.isLooping());
        });
    }

    /** Music off, a restart makes the level's track while it is off; switched on in the pause screen, it plays aloud on resume. */
    @Test
    @Order(4)
    void aTrackMadeWhileMusicIsOffPlaysAloudOnceSwitchedOn() {
        // Uses the level the previous test left running; Back opens its pause screen.
        driver.key(4);
        PauseTest.waitForPause();
        ScreenPause pause = PauseTest.pause();
        PauseTest.tapButton("music_box");
        PauseTest.waitFor("music off", () -> !PlayerProfile.isMusicEnabled());
        // The restart tap is made only after the music toggle's animation has settled into the
        // idle loop, as PauseTest also does.
        PauseTest.waitFor("the idle loop", () -> pause.skeleton.currentAnimation == Constants.pauseAnimConstants.IDLE);
        Object before = driver.view();
        PauseTest.tapButton("restart_box");
        // Dialog tag 3 answered with button 0 confirms the restart, so a new level view replaces
        // the one held in before.
        PauseTest.answer(3, 0);
        LevelPlay.waitForLevel(driver, before);
        LevelPlay.endPreparation(driver);
        // The restarted level's track is captured while music is off, so the end can check that
        // this same object, not a new one, becomes audible.
        Music music = driver.call(() -> MusicManager.currentMusic);
        assertFalse(driver.call(music::isPlaying), "no music while it is switched off");

        // Switching music on in the pause screen and resuming with Back must make the captured
        // track play at a volume above zero.
        driver.key(4);
        PauseTest.waitForPause();
        PauseTest.tapButton("music_box");
        PauseTest.waitFor("music on", PlayerProfile::isMusicEnabled);
        driver.key(4);
        PauseTest.waitForPlay();
        driver.run(() -> {
            assertSame(music, MusicManager.currentMusic);
            assertTrue(music.isPlaying());
            assertTrue(music.player.getVolume() > 0, "the track plays aloud");
        });
    }
}
