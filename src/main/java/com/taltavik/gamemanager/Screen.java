/*
 * Base class for overlay screens run by a view: the view calls the driver methods and each
 * subclass fills in only the hooks it needs. The loaded flag makes asset loading happen once per
 * activate and dispose cycle. activate always runs load before show, and close acts only on the
 * screen that ViewGameplay reports as active.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;

/**
 * A screen shown over a view (pause menu, loading, level clear ...). The view drives it: activate()
 * when it opens, hide() when it closes, update/paint/input while it is up, dispose() at the end.
 * Every hook has a default body, because each screen overrides a different set.
 */
public abstract class Screen implements AnimationEventListener {

    public int id;
    public GameView view;
    public String name;
    public ButtonSelector buttonSelector;
    /**
     * Set by load() and cleared by dispose(); it makes repeated activate() calls skip
     * loadAssets().
     */
    private boolean loaded;

    public Screen(int id, GameView view) {
        this(id, view, null);
    }

    public Screen(int id, GameView view, String name) {
        this.id = id;
        this.view = view;
        this.name = name;
    }

    // Driver methods, called by the view

    /**
     * Loads the screen's assets the first time it is called; later calls do nothing.
     */
    public void load() {
        if (!loaded) {
            loaded = true;
            loadAssets();
        }
    }

    /**
     * Opens the screen: its assets are loaded if they are not yet, then show() runs.
     */
    public void activate() {
        // load() comes first so show() can rely on the assets; a screen opened twice without
        // dispose() runs show() twice but loadAssets() once.
        load();
        show();
    }

    /**
     * Tears the screen down: releaseResources() and then deallocate(). A later activate() loads
     * the assets again.
     */
    public void dispose() {
        releaseResources();
        deallocate();
        // Cleared after both teardown hooks have run, so the next load() calls loadAssets() again.
        loaded = false;
    }

    /**
     * Closes this screen when it is the one shown in gameplay: play goes on with no screen.
     */
    public void close() {
        // Identity check: any screen that is not the active gameplay screen leaves that screen in
        // place.
        if (ViewGameplay.activeScreen == this) {
            ViewGameplay.changeScreen(null);
        }
    }

    // Hooks

    public void loadAssets() {
    }

    public void show() {
    }

    public void hide() {
    }

    public void update() {
    }

    /** The UI pass. */
    public void paint(PolygonSpriteBatch batch) {
    }

    /** The world pass: what is seen behind the screen. */
    public void paintBackground(PolygonSpriteBatch batch) {
    }

    public void pointerPressed(int pointer, int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
    }

    public void pointerDragged(int pointer, int x, int y) {
    }

    /**
     * Unlike the press, release and drag hooks, a move carries no pointer index.
     */
    public void pointerMoved(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void onBack() {
    }

    public void onControllerInput(int code, int value) {
    }

    /** The answer to a platform dialog (type, pressed button, data). */
    public void handleInput(int type, int button, String[] data) {
    }

    /** A text message passed on by the view. */
    public void onMessage(String message) {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** The screen size or orientation changed: lay the screen out again. */
    public void resize() {
    }

    /** Releases the screen's assets. */
    public void releaseResources() {
    }

    /** Drops the screen's references. */
    public void deallocate() {
    }
}
