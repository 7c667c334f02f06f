/*
 * Runs the game without a window or sound: main builds the launcher, start wraps a GameGDX in a
 * headless host and returns it, and a ConsoleInput then feeds standard-input lines to that game.
 * The host's own thread runs the main loop; the overridden mainLoop swaps in GL, graphics and
 * audio objects first, and two posted tasks then size the game and fetch remote config. The
 * launcher is also the game's PlatformUtilities: every native hook either does nothing or prints a
 * line.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

import console.ConsoleInput;
import headless.BlankGL;
import headless.SilentAudio;
import headless.WindowGraphics;

/**
 * The desktop start: runs the game in libGDX's headless backend (no renderer, no sound device) and
 * takes its input, one event per line, from standard input. What the platform shows is printed.
 */
public class DesktopLauncher implements PlatformUtilities {
    /**
     * Used both for the size the graphics object reports and for the first resize, so the two
     * always agree.
     */
    public static final int WIDTH = 1280, HEIGHT = 720;

    public HeadlessApplication application;

    public static void main(String[] args) {
        GameGDX game = new DesktopLauncher().start();
        ConsoleInput input = new ConsoleInput(game);
        // A console answer line goes to answerDialog, which checks the tag and button before
        // passing them to the game.
        input.answerHandler = PlatformService::answerDialog;
        input.start();
    }

    /**
     * Builds the game and starts the host. The headless host never resizes, so the first resize
     * is posted here; it runs on the application thread right after create.
     */
    public GameGDX start() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Progress and settings persist in this folder (libGDX Preferences).
        config.preferencesDirectory = System.getProperty("prefs.dir", ".prefs/");
        final GameGDX game = new GameGDX(this);
        application = new HeadlessApplication(game, config) {
            @Override
            protected void mainLoop() {
                // The headless backend has no GPU, window or sound device: stand-ins take their place
                // before create runs.
                Gdx.gl = Gdx.gl20 = BlankGL.create();
                // Wraps the backend's graphics so the game sees a 1280 by 720 surface.
                Gdx.graphics = new WindowGraphics(graphics, WIDTH, HEIGHT);
                Gdx.audio = new SilentAudio();
                super.mainLoop();
            }
        };
        Gdx.app.postRunnable(() -> game.resize(WIDTH, HEIGHT));
        // Remote config is fetched at the start, after create has registered Game as its listener.
        Gdx.app.postRunnable(FirebaseRemoteConfigImpl::fetch);
        return game;
    }

    @Override
    public String getStoreName() {
        return "desktop";
    }

    @Override
    public String getBuildName() {
        return "desktop";
    }

    @Override
    public void onFrame() {
        // The desktop has no native layer to service between frames.
    }

    @Override
    public void sendToPlatform(int type, String value) {
        System.out.println("platform: " + type + " " + value);
    }

    @Override
    public void pauseNative() {
        System.out.println("platform: paused");
    }

    @Override
    public void resumeNative() {
        System.out.println("platform: resumed");
    }

    @Override
    public void refreshScreen() {
        System.out.println("platform: view changed");
    }

    @Override
    public void openRatePage() {
        System.out.println("platform: rate page opened");
    }
}
