/*
 * Wraps a libGDX streamed track with per-track volume, an optional loop and a completion callback.
 * The constructor loads the file through the asset bundle manager and counts each wrapper in
 * activeCount, which dispose decreases again. Playback volume combines the requested volume with
 * global factors, and nothing starts while the player profile has music turned off. When an event
 * list exists, pausedTime holds a start time while the track plays and the elapsed time while it
 * is paused.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener {
    public com.badlogic.gdx.audio.Music player;
    public static int activeCount = 0;
    public ArrayList<Event> events;
    public MusicEventListener listener;
    public float volume;
    public String path;
    public float baseVolume;
    public long pausedTime = 0;

    public Music(float volume, String path, int currentMode) {
        // A leading slash is removed, so "/music/a.ogg" is loaded as "music/a.ogg".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = volume;
        this.baseVolume = volume;
        this.path = path;
        load(volume, path, currentMode);
    }

    public static void resetActiveCount() {
        Music.activeCount = 0;
    }

    public void setVolume(float volume) {
        // The applied volume multiplies the per-path maximum, the requested volume, the game
        // speed, the default scale and the profile's music volume; the requested volume is stored
        // even when no player exists.
        float maxVolume = Game.getAudioVolume(path);
        if (this.player != null)
            this.player.setVolume(maxVolume * volume * Game.gameSpeed * Game.defaultScale * PlayerProfile.getMusicVolume());
        this.volume = volume;
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        if (player == null) return false;
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
        if (events != null) {
            // Turns the stored start time into the time played so far: started at 1000 and paused
            // at 4000 gives 3000.
            pausedTime = PlatformService.currentTimeMillis() - pausedTime;
        }
    }

    public void play() {
        if (isPlaying() || player == null) {
            return;
        }

        if (!PlayerProfile.isMusicEnabled()) return;

        float maxVolume = Game.getAudioVolume(path);
        player.setVolume(maxVolume * volume * Game.gameSpeed * PlayerProfile.getMusicVolume());

        player.play();

        if (events != null) {
            pausedTime = PlatformService.currentTimeMillis();
            // Each start of play clears every event's fired flag, so events can fire again.
            for (int i = 0; i < events.size(); i++) {
                events.get(i).fired = false;
            }
        }
    }

    public void resume() {
        if (!PlayerProfile.isMusicEnabled() || player == null) return;
        player.play();
        if (events != null) {
            // Turns the time played back into a shifted start time: 3000 played and resumed at
            // 9000 gives 6000, so 3000 ms still count as played.
            pausedTime = PlatformService.currentTimeMillis() - pausedTime;
        }
    }

    public void stop() {
        if (player != null)
            player.stop();
        pausedTime = 0;
    }

    public boolean dispose() {
        stop();
        player.dispose();
        player = null;

        activeCount--;
        return true;
    }

    public float getBaseVolume() {
        return baseVolume;
    }


    public boolean load(float volume, String path, int currentMode) {
        Debug.print("Loading..." + path, (short) 64);
        try {
            FileHandle file = AssetsBundleManager.getFileHandle(path);

            player = Gdx.audio.newMusic(file);
            // Passes this object, whose onCompletion forwards to listener when one is set.
            player.setOnCompletionListener(this);
            // a mode of -1 loops the track
            player.setLooping(currentMode == -1);
            player.setVolume(volume * Game.gameSpeed * PlayerProfile.getMusicVolume());
        } catch (Exception e) {
            // If the file cannot be opened, player stays null, the error is printed and the method
            // returns false.
            e.printStackTrace();
        }

        // The count goes up even when loading failed.
        activeCount++;

        return player != null;
    }

    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music) {
        if (listener != null)
            listener.onMusicComplete();
    }
}
