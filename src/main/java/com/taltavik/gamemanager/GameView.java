/*
 * Base class of every view: subclasses override only the hooks they need and get empty or neutral
 * defaults for the rest. goToView never switches views itself; it only stores the target id in the
 * static GameManager.pendingViewId, so this view keeps running until the switch happens outside
 * this class.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.newgameproject.Game;

/**
 * One whole view of the game (splash, level select, gameplay, ...). GameManager forwards frames,
 * input, pause/resume and platform messages to the current view. Every hook has a default body,
 * because each view overrides a different set.
 */
public abstract class GameView {

    /**
     * Set once by the constructor; nothing in this class reads it.
     */
    public String name;
    /** The id Game.loadView knows this view by (516 splash, 505 level select, 500 gameplay ...). */
    public int viewId;

    /**
     * viewId is not set here and stays 0 until it is assigned.
     */
    public GameView(String name) {
        this.name = name;
    }

    /**
     * Leaves this view for the view with the given id, through Game (which may show an ad first),
     * at the start of the next update step.
     */
    public void goToView(int id) {
        // A plain overwrite of a shared static: if two calls come before the switch, only the last
        // id is used.
        GameManager.pendingViewId = id;
    }

    /** The screen shown over this view, or null. */
    public Screen getCurrentScreen() {
        // The defaults null, -1 and 0 are what callers get from any view that does not override
        // these getters.
        return null;
    }

    /** A code for the screen shown over this view; -1 when there is none. */
    public int getScreenCode() {
        return -1;
    }

    /** The kind of view, for views that tell it; 0 otherwise. */
    public int getViewType() {
        return 0;
    }

    // Frame

    public void update() {
    }

    /** The world pass (world camera). */
    public void paint(PolygonSpriteBatch batch) {
    }

    /** The UI pass (UI camera), drawn over the world. */
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
    }

    /** The 3D/shape pass. */
    public void paintShapes(ModelBatch renderer) {
    }

    // Input (UI coordinates)

    public void pointerPressed(int pointer, int x, int y) {
    }

    public void pointerReleased(int pointer, int x, int y) {
    }

    public void pointerDragged(int pointer, int x, int y) {
    }

    public void pointerMoved(int x, int y) {
    }

    public void keyPressed(int keyCode, int extra) {
    }

    public void keyReleased(int keyCode, int extra) {
    }

    public void keyHeld(int keyCode, int extra) {
    }

    public void onBackPressed() {
    }

    public void onControllerInput(int code, int value) {
    }

    public void onControllerDisconnected() {
    }

    // Application and platform

    public void pauseView() {
    }

    public void resumeView() {
    }

    /** The answer to a platform dialog or another numbered platform message. */
    public void dispatchMessage(int type, int button, String[] data) {
    }

    /** A text message from the platform. */
    public void onTextInput(int type, String text) {
    }

    public void onAdDownloadEvent(String eventType) {
    }

    public void onAdDownloadFailed(String eventType) {
    }

    // Teardown

    /** Called when the game leaves this view. */
    public void deallocate() {
    }

    /** Releases the view's own assets; views call it from deallocate. */
    public void disposeAssets() {
    }
}
