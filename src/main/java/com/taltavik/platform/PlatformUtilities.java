/*
 * Declares what the engine asks of the hosting platform: build identity strings, a hook run each
 * frame, messages sent out as a type number with a string value, pause and resume of native work,
 * and requests to redraw overlays or open the rating page.
 */
package com.taltavik.platform;

/**
 * What GameGDX asks of the platform that starts it (the launcher implements it and passes itself
 * to new GameGDX(...)).
 */
public interface PlatformUtilities {

    /** The store the build was made for, e.g. for links and analytics. */
    String getStoreName();

    String getBuildName();

    /** Called at the start of every rendered frame. */
    void onFrame();

    /** A message from the game to the platform. */
    void sendToPlatform(int type, String value);

    /** The app goes to the background. */
    void pauseNative();

    /** The app comes back from the background. */
    void resumeNative();

    /** The view changed: the platform redraws whatever it shows over the game. */
    void refreshScreen();

    /** Opens the store page where the player rates the game. */
    void openRatePage();
}
