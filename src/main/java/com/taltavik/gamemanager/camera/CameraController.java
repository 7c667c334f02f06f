/*
 * Keeps one static camera rectangle over the level map and eases it towards a followed entity.
 * setup must run after the map is loaded, and then update runs once per frame. follow, lockCamera
 * and toggleDebugCamera only set static fields that update reads. Each setup and each camera move
 * calls every registered listener, in the order they registered. deallocate clears all of this
 * state, including the listeners, and stops any shake, so listeners must register again after the
 * next setup.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * The gameplay camera, in world units: the part of the level map that is on screen. It glides
 * after the entity it follows. setup() creates it once the map is loaded; deallocate() drops it.
 */
public class CameraController {

    /** How much of the remaining distance the camera covers per frame. */
    private static final float FOLLOW_RATE = 0.1f;

    /** The visible part of the map; null until setup. */
    public static Rect camera;
    /**
     * Taken from PolygonMap.getInstance() in setup; isInitialized needs both this and camera to be
     * non-null.
     */
    public static PolygonMap polygonMap;
    /** Width of the debug lines drawn over the map. */
    public static float lineWidth = 2f;

    /**
     * The entity whose position the camera centre moves towards. setup does not clear it, so
     * follow may be called before setup and a checkpoint start can then centre on it.
     */
    private static Entity target;
    private static boolean locked;
    private static boolean debugCamera;
    /**
     * Kept in registration order; addListener skips duplicates, so each listener hears a given
     * move once.
     */
    private static final ArrayList<CameraEventListerner> listeners = new ArrayList<CameraEventListerner>();

    /**
     * Creates the camera over the current map, one screen in size. From a checkpoint it starts
     * on the followed entity; otherwise it starts at the map's origin and glides there.
     */
    public static void setup(boolean fromCheckpoint) {
        polygonMap = PolygonMap.getInstance();
        // The rectangle always starts at the origin with the size of the screen; only a checkpoint
        // start with a known target jumps straight onto the target.
        camera = new Rect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        if (fromCheckpoint && target != null) {
            centerOn(target.position.x, target.position.y);
        }
        notifyListeners();
    }

    public static boolean isInitialized() {
        return camera != null && polygonMap != null;
    }

    public static void follow(Entity entity) {
        target = entity;
    }

    /**
     * One frame: the camera moves a part of the way towards the followed entity, unless it is
     * locked or the debug camera is on. Listeners hear of every move.
     */
    public static void update() {
        if (camera == null || target == null || locked || debugCamera) {
            return;
        }
        // Each frame closes a tenth of the gap between the camera centre and the target. A target
        // 200 units right of centre moves the camera 20, then 18, then 16.2, so it slows as it
        // nears and never overshoots.
        float dx = (target.position.x - camera.getCenterX()) * FOLLOW_RATE;
        float dy = (target.position.y - camera.getCenterY()) * FOLLOW_RATE;
        // A zero step spares the listeners a notification when the camera already sits on the
        // target.
        if (dx == 0 && dy == 0) {
            return;
        }
        // Only the top-left corner moves; width and height stay those of the screen.
        camera.set(camera.getX() + dx, camera.getY() + dy, camera.getWidth(), camera.getHeight());
        notifyListeners();
    }

    public static void addListener(CameraEventListerner listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void shake(int durationMs, float magnitude, int periodMs) {
        // The shake lives in CamTranslateShake, not in the rectangle, so update and the listeners
        // never see it; GameCamera adds the offset while drawing.
        CamTranslateShake.start(durationMs, magnitude, periodMs);
    }

    public static void lockCamera() {
        locked = true;
    }

    public static void unlockCamera() {
        locked = false;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isDebugCamera() {
        return debugCamera;
    }

    /** The debug camera stops following, so the map can be looked at freely. */
    public static void toggleDebugCamera() {
        debugCamera = !debugCamera;
    }

    // Edges and size, world units. Before setup they describe one screen at the origin.

    public static float getLeft() {
        return camera == null ? 0 : camera.getX();
    }

    public static float getTop() {
        return camera == null ? 0 : camera.getY();
    }

    public static float getRight() {
        return camera == null ? GameManager.screenWidth : camera.getRight();
    }

    public static float getBottom() {
        return camera == null ? GameManager.screenHeight : camera.getBottom();
    }

    public static float getWidth() {
        return camera == null ? GameManager.screenWidth : camera.getWidth();
    }

    public static float getHeight() {
        return camera == null ? GameManager.screenHeight : camera.getHeight();
    }

    public static float getCenterX() {
        // Built from the getters, so before setup it gives the centre of one screen at the origin.
        return getLeft() + getWidth() / 2;
    }

    public static float getCenterY() {
        return getTop() + getHeight() / 2;
    }

    /** The left edge the camera is heading for: centred on the followed entity. */
    public static float getTargetLeft() {
        // Example: a target at x 500 with a 320-wide camera gives 340, the left edge that would
        // centre it.
        return target == null ? getLeft() : target.position.x - getWidth() / 2;
    }

    /** The top edge the camera is heading for. */
    public static float getTargetTop() {
        return target == null ? getTop() : target.position.y - getHeight() / 2;
    }

    /**
     * With the debug camera on, the screen is outlined, a sign that the camera no longer follows.
     */
    public static void paintDebug(PolygonSpriteBatch batch) {
        if (!debugCamera || camera == null) {
            return;
        }
        // Drawn from (0, 0) in screen units, not world units, so the outline frames the screen
        // wherever the camera is.
        Bitmap.drawRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 0, 120);
    }

    /**
     * Drops the camera, its target and listeners; setup must run again.
     */
    public static void deallocate() {
        // With camera null, update and paintDebug return at once and the edge getters fall back to
        // one screen at the origin.
        camera = null;
        polygonMap = null;
        target = null;
        locked = false;
        debugCamera = false;
        listeners.clear();
        CamTranslateShake.stop();
    }

    private static void centerOn(float x, float y) {
        // Keeps the size and moves the top-left corner so that (x, y) becomes the centre.
        camera.set(x - camera.getWidth() / 2, y - camera.getHeight() / 2, camera.getWidth(), camera.getHeight());
    }

    private static void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCameraUpdate();
        }
    }
}
