/*
 * A static hub between the platform layer and the current GameView. Each paint, input, pause and
 * message call reads currentView once into a local and forwards only when it is non-null. update
 * advances the shared game clock, then enters any view change queued in pendingViewId before the
 * view steps, so views switch only between steps. Pointer positions are kept for
 * getTouchX/getTouchY. resetStatics clears the view state but keeps the sizes.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.GameCamera;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.newgameproject.Game;

/**
 * Holds the current view and hands it the frames, input, pause/resume and platform messages that
 * GameGDX passes in. The current view can be null (while a view is torn down or an ad shows), so
 * every hand-on checks it.
 */
public class GameManager {

    /** The UI design size. Set at start-up and kept by resetStatics. */
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static int designWidth;
    public static int designHeight;

    /**
     * Every forwarding method copies this into a local before checking it, so the checked value is
     * the one that gets called even if the field changes meanwhile.
     */
    public static GameView currentView;
    public static int currentViewId = -1;
    /** The view GameView.goToView asked for, entered at the start of the next step; -1 for none. */
    public static int pendingViewId = -1;
    public static GameCamera camera;
    /** Whether view changes may show an interstitial (Game.changeViewWithAds). */
    public static boolean adsEnabled = true;
    public static boolean lastInputWasTouch = true;
    /** The ad placement last reported; null when none. */
    public static Placement placement;
    /** The game clock: seconds of game time, advanced by every update step. */
    public static Clock gameTimer = new Clock();

    /**
     * Written by every pointer and mouse event before the view sees it, so a view reading
     * getTouchX inside its handler gets the current event's position.
     */
    private static int touchX;
    private static int touchY;

    /**
     * Builds the world and UI cameras, which GameGDX reads right after this.
     */
    public GameManager() {
        // Each construction replaces the static camera that views and mouseMoved read.
        camera = new GameCamera();
    }

    /**
     * Starts the application: Game sets up its managers and the first view.
     */
    public void init() {
        Game.initializeApp();
    }

    // Frame

    /**
     * One fixed 16 ms step: the game clock advances and the current view updates.
     */
    public void update() {
        // The clock advances before any view change, so this step's time counts even when the view
        // is replaced.
        gameTimer.step(Timer.STEP_SECONDS);
        // A view change asked for during the last step (or by input) happens here, between
        // steps, so the old view never runs on after it was torn down.
        if (pendingViewId != -1 && currentView != null) {
            int id = pendingViewId;
            // Cleared before the change runs, so a new request made during changeViewWithAds stays
            // queued for the next step instead of being wiped.
            pendingViewId = -1;
            Game.changeViewWithAds(id);
        }
        // Read after a possible change, so a newly entered view gets this step's update.
        GameView view = currentView;
        if (view != null) {
            view.update();
        }
    }

    public void paint(PolygonSpriteBatch batch, float deltaTime) {
        GameView view = currentView;
        if (view != null) {
            view.paint(batch);
        }
    }

    public void paintUI(PolygonSpriteBatch batch) {
        GameView view = currentView;
        if (view != null) {
            view.paintWithAlpha(batch, 1f);
        }
    }

    public void paint3D(ModelBatch renderer) {
        GameView view = currentView;
        if (view != null) {
            view.paintShapes(renderer);
        }
    }

    // Input: pointer positions arrive in UI coordinates

    public void pointerPressed(int pointer, int x, int y) {
        touchX = x;
        touchY = y;
        GameView view = currentView;
        if (view != null) {
            view.pointerPressed(pointer, x, y);
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        touchX = x;
        touchY = y;
        GameView view = currentView;
        if (view != null) {
            view.pointerReleased(pointer, x, y);
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        touchX = x;
        touchY = y;
        GameView view = currentView;
        if (view != null) {
            view.pointerDragged(pointer, x, y);
        }
    }

    /**
     * The mouse moved, in window coordinates: they are turned into UI coordinates like the
     * pointer events.
     */
    public void mouseMoved(int windowX, int windowY) {
        int x = windowX;
        int y = windowY;
        if (camera != null && camera.uiViewport != null) {
            // Window coordinates go through the UI viewport to match the pointer events. Without a
            // camera or viewport the raw window values pass through unchanged. The int casts
            // truncate toward zero.
            com.badlogic.gdx.math.Vector2 v = camera.uiViewport.unproject(new com.badlogic.gdx.math.Vector2().set(windowX, windowY));
            x = (int) v.x;
            y = (int) v.y;
        }
        touchX = x;
        touchY = y;
        GameView view = currentView;
        if (view != null) {
            view.pointerMoved(x, y);
        }
    }

    public void keyPressed(int keyCode, int extra) {
        GameView view = currentView;
        if (view != null) {
            view.keyPressed(keyCode, extra);
        }
    }

    public void keyReleased(int keyCode, int extra) {
        GameView view = currentView;
        if (view != null) {
            view.keyReleased(keyCode, extra);
        }
    }

    /**
     * A gamepad was connected: input now comes from it rather than from touch, so touch-up no
     * longer switches the controllers back to the on-screen joystick.
     */
    public void controllerConnected(com.badlogic.gdx.controllers.Controller controller) {
        lastInputWasTouch = false;
        Controller.setInputMode(2);
    }

    /** A gamepad went away: the view is told (gameplay pauses). */
    public void controllerDisconnected(com.badlogic.gdx.controllers.Controller controller) {
        GameView view = currentView;
        if (view != null)
            view.onControllerDisconnected();
    }

    // Application and platform

    public void pause() {
        GameView view = currentView;
        if (view != null) {
            view.pauseView();
        }
    }

    public void resume() {
        GameView view = currentView;
        if (view != null) {
            view.resumeView();
        }
    }

    public void onMessage(int type, int arg, String[] tokens) {
        GameView view = currentView;
        if (view != null) {
            view.dispatchMessage(type, arg, tokens);
        }
    }

    public void onStringMessage(int type, String text) {
        GameView view = currentView;
        if (view != null) {
            view.onTextInput(type, text);
        }
    }

    // Statics used by the views

    /**
     * 1: leave gameplay for the main menu. 2: switch the debug camera on or off.
     */
    public static void changeState(int state) {
        // Any state other than 1 or 2 does nothing.
        if (state == 1) {
            Game.pushView(508);
        } else if (state == 2) {
            CameraController.toggleDebugCamera();
        }
    }

    /**
     * Gameplay goes back to live play with no screen: the pointer state of the screen is
     * forgotten and the current view id is brought up to date.
     */
    public static void refreshView() {
        // Zeroed so getTouchX/getTouchY report 0 until the next pointer event.
        touchX = 0;
        touchY = 0;
        if (currentView != null) {
            // Without a current view the id keeps its old value.
            currentViewId = currentView.viewId;
        }
    }

    /** The last pointer position, UI coordinates. */
    public static int getTouchX() {
        return touchX;
    }

    public static int getTouchY() {
        return touchY;
    }

    /**
     * Clears the view state for a fresh start. The screen and design sizes are kept: they are
     * set before this runs.
     */
    public static void resetStatics() {
        currentView = null;
        currentViewId = -1;
        // Cleared as well, so a request left from the previous run is not entered by the first
        // update.
        pendingViewId = -1;
        placement = null;
        lastInputWasTouch = true;
        touchX = 0;
        touchY = 0;
        // A fresh Clock restarts game time at 0 with scale 1.
        gameTimer = new Clock();
    }

    /**
     * An ad placement: its name and id.
     */
    public static class Placement {
        public String placeName = "";
        public int id;

        public Placement(String placeName, int id) {
            this.placeName = placeName;
            this.id = id;
        }
    }

    /**
     * Seconds of game time. Scale 1 runs at real speed; the time can be set back (a level load
     * sets it to 0).
     */
    public static class Clock {
        private float time;
        private float scale = 1f;

        public float getTime() {
            return time;
        }

        public void setTime(float time) {
            // Only the time changes; the scale stays as it was.
            this.time = time;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        /** Advances the clock by one step of real time, times the scale. */
        public void step(float seconds) {
            // The scale multiplies each step: 0 freezes game time, and 0.5 turns a 0.016 s step
            // into 0.008 s.
            time += seconds * scale;
        }
    }
}
