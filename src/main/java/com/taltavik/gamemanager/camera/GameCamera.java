/*
 * Holds the world and UI orthographic cameras and surrounds the world pass with a shake.
 * applyShake saves the resting position of the world camera on its first call and then offsets the
 * camera by the current CamTranslateShake offset; paintShake puts it back. The two calls must
 * alternate once per frame, because the saved rest is only replaced after paintShake clears the
 * flag.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;

/**
 * The two engine cameras GameGDX renders with (world and UI) and their viewports, which GameGDX
 * builds on resize. A running camera shake moves the world camera for the world pass only.
 */
public class GameCamera {

    public OrthographicCamera worldCamera = new OrthographicCamera();
    public OrthographicCamera uiCamera = new OrthographicCamera();
    public ExtendViewport worldViewport;
    public ExtendViewport uiViewport;

    /**
     * Unshaken position of the world camera; only meaningful while shaken is true.
     */
    private float restX;
    private float restY;
    private boolean shaken;

    /**
     * Both cameras look at the design area with y pointing down, as the game's coordinates do:
     * (0, 0) is the top-left corner and (designWidth, designHeight) the bottom-right one.
     */
    public GameCamera() {
        faceDesignArea(worldCamera);
        faceDesignArea(uiCamera);
    }

    private static void faceDesignArea(OrthographicCamera camera) {
        // Passing true to setToOrtho flips the y axis so that y grows downward.
        camera.setToOrtho(true, GameManager.designWidth, GameManager.designHeight);
    }

    /**
     * Moves the world camera by the shake offset of this frame. Called before the world pass.
     */
    public void applyShake() {
        CamTranslateShake.update();
        // The rest is saved only when the camera is not already shaken, so a second applyShake in
        // the same frame does not take the shaken position as the rest.
        if (!shaken) {
            restX = worldCamera.position.x;
            restY = worldCamera.position.y;
            shaken = true;
        }
        // The offset is added to the saved rest, not to the current position, so offsets never
        // pile up across frames.
        worldCamera.position.x = restX + CamTranslateShake.offsetX;
        worldCamera.position.y = restY + CamTranslateShake.offsetY;
        worldCamera.update();
    }

    /**
     * Called in the UI pass, after the world was drawn shaken: the world camera goes back to
     * where it rests, so the UI and the next frame start from there.
     */
    public void paintShake(PolygonSpriteBatch batch) {
        // Without a preceding applyShake nothing is restored, so the camera keeps its position.
        if (shaken) {
            worldCamera.position.x = restX;
            worldCamera.position.y = restY;
            worldCamera.update();
            shaken = false;
        }
    }
}
