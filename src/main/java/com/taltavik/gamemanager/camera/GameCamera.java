package com.taltavik.gamemanager.camera;

import c.b.a.s.OrthographicCamera;
import c.b.a.s.s.e_2;
import c.b.a.w.l0.a_2;

import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;

/**
 * The two engine cameras GameGDX renders with (world and UI) and their viewports, which GameGDX
 * builds on resize. A running camera shake moves the world camera for the world pass only.
 */
public class GameCamera {

    public OrthographicCamera worldCamera = new OrthographicCamera();
    public OrthographicCamera uiCamera = new OrthographicCamera();
    public a_2 worldViewport;
    public a_2 uiViewport;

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
        ((com.badlogic.gdx.graphics.OrthographicCamera) camera.camera).setToOrtho(true, GameManager.designWidth, GameManager.designHeight);
        camera.a.a = camera.camera.position.x;
        camera.a.b = camera.camera.position.y;
    }

    /**
     * Moves the world camera by the shake offset of this frame. Called before the world pass.
     */
    public void applyShake() {
        CamTranslateShake.update();
        if (!shaken) {
            restX = worldCamera.a.a;
            restY = worldCamera.a.b;
            shaken = true;
        }
        worldCamera.a.a = restX + CamTranslateShake.offsetX;
        worldCamera.a.b = restY + CamTranslateShake.offsetY;
        worldCamera.a();
    }

    /**
     * Called in the UI pass, after the world was drawn shaken: the world camera goes back to
     * where it rests, so the UI and the next frame start from there.
     */
    public void paintShake(e_2 batch) {
        if (shaken) {
            worldCamera.a.a = restX;
            worldCamera.a.b = restY;
            worldCamera.a();
            shaken = false;
        }
    }
}
