/*
 * Runs the libGDX application loop and routes every input source into the game. create() builds
 * the sprite batch, a mediump and a highp shader, the game manager, the input mapper and the two
 * camera matrices. Each render() waits until at least 16 ms have passed, runs fixed 16 ms updates,
 * then draws the world, 3D and UI passes in the order held in passOrder. Touch, key and controller
 * callbacks convert their events and pass them to the game manager, the input mapper and the
 * optional gesture helper. While startLoading's background thread runs, that thread drives
 * gameManager.update() and the main loop skips it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Random;

public class GameGDX extends ApplicationAdapter implements RIWindowListener, InputProcessor, ControllerListener {
    public enum shaderPrecsions {
        mediump,
        highp
    }

    public enum orientation {
        landscape,
        potrait
    }

    public static long mainThreadId;
    public static double pixelFillCount;
    public static double textureFillCount;

    /**
     * Pass codes read by renderFrame: 1 draws the world, 3 draws 3D models and 2 draws the UI, so
     * this order puts 3D over the world and UI over both.
     */
    public int[] passOrder = new int[]{1, 3, 2};  //opaque,3d,UI
    public AxisListener axisListener;
    public Matrix4 worldMatrix, uiMatrix;

    public static UserToInputMapper inputMapper;

    public static boolean inputEnabled = false;
    public int screenWidth, screenHeight;

    public static GameVibrationQueue vibrationQueue;
    public static boolean inputReceived = false;

    public PlatformUtilities platform;

    public SkeletonRenderer renderers;

    public PolygonSpriteBatch shaderHelper;

    public static ShaderProgram mediumpShader, highpShader;
    public ModelBatch renderer3D;
    public shaderPrecsions precision = shaderPrecsions.mediump;

    /**
     * Starts at 1 so the frame-time ratio in render never divides by zero before a real interval
     * has been measured.
     */
    public long deltaNanos = 1;
    public long getNanoTime() {
        return System.nanoTime();
    }

    public static int frameDivisor;

    public MyGesture gesture;
    public GameManager gameManager;

    public static GameGDX instance;

    public Thread loadingThread;

    public static orientation currentOrientation;

    public GameGDX(PlatformUtilities platform) {
        super();
        instance = this;
        this.platform = platform;
        vibrationQueue = new GameVibrationQueue();
    }

    @Override
    public void create() {
        // Both the counter and the main thread id are reset here, before any loading thread can
        // start.
        reloadCounter = 0;
        mainThreadId = Thread.currentThread().getId();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);

        shaderHelper = new PolygonSpriteBatch();
        // If mediumpShader is still null, setShader(null) leaves the batch on its default shader,
        // and reading the shader back stores that default as the mediump program.
        shaderHelper.setShader(mediumpShader);
        mediumpShader = shaderHelper.getShader();
        // The highp program uses the same sources, with every "mediump" in the fragment source
        // replaced by "highp".
        highpShader = new ShaderProgram(shaderHelper.getShader().getVertexShaderSource(), shaderHelper.getShader().getFragmentShaderSource().replace("mediump", "highp"));
        renderers = new SkeletonRenderer();
        renderers.setPremultipliedAlpha(false);

        GameManager.designHeight = getDesignHeight();
        GameManager.designWidth = getDesignWidth();
        currentOrientation = GameManager.designHeight > GameManager.designWidth ? orientation.landscape : orientation.potrait;

        int physicalWidth = Gdx.graphics.getWidth(),
                physicalHeight = Gdx.graphics.getHeight();
        StaticInitializer.initGameStatics();

        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);
        // These point at the cameras' combined matrices themselves, and camera update() writes
        // into those same objects, so the batch picks up later camera changes without reassigning.
        worldMatrix = GameManager.camera.worldCamera.combined;
        uiMatrix = GameManager.camera.uiCamera.combined;
        gameManager.init();
        loadCursor();
    }

    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    public void shutdown() {
        AnalyticsManager.onExit();


        PlatformService.sleep(100);

        Gdx.app.exit();
    }

    public String getStoreName() {


        return platform.getStoreName();
    }

    public String getBuildName() {
        return platform.getBuildName();
    }

    public int getDesignWidth() {

        // A design size of 0 means none has been set yet, so 1280 by 720 is used.
        return GameManager.designWidth != 0 ? GameManager.designWidth : 1280;

    }

    public int getPhysicalWidth() {
        // Scales the cursor x from window pixels to design units; with a 1280 design width, a
        // 640-pixel window and the mouse at 320 it gives 640. screenWidth is only set by resize.
        return (int) ((float) getDesignWidth() * Gdx.input.getX() / (float) screenWidth);
    }

    public int getPhysicalHeight() {
        return (int) ((float) getDesignHeight() * Gdx.input.getY() / (float) screenHeight);
    }

    public int getDesignHeight() {
        return GameManager.designHeight != 0 ? GameManager.designHeight : 720;
    }

    public void sendPlacementEvent() {
        if (GameManager.placement == null) return;
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", GameManager.placement.placeName.equals("") ? GameManager.placement.id + "" : GameManager.placement.placeName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean shouldShowRateDialog() {
        // Integer.parseInt throws if the stored launch count is not numeric.
        int launchCount = Integer.parseInt(Storage.get("launchCount", "0"));

        int remainder = launchCount % 2;

        // True on even launch counts (0, 2, 4...) while "rateApp" is still unset; a count of 3
        // leaves remainder 1 and gives false.
        return remainder == 0 && Storage.get("rateApp", "NA").equals("NA");

    }

    @Override
    public void resize(int width, int height) {
        // Before create() has built the game manager, only the screen size and platform
        // orientation are recorded.
        if (gameManager != null) {
            if (width > height) {
                // Wider than tall: the world shows at least 1280x720 and at most 2944x1080 design
                // units; taller windows use the same limits turned sideways.
                GameManager.camera.worldViewport = new ExtendViewport(1280.0f, 720.0f, 2944.0f, 1080.0f, GameManager.camera.worldCamera);
                GameManager.camera.uiViewport = new ExtendViewport(1280.0f, 720.0f, 2944.0f, 1080.0f, GameManager.camera.uiCamera);
            } else {
                GameManager.camera.worldViewport = new ExtendViewport(720.0f, 1280.0f, 1656.0f, 1920.0f, GameManager.camera.worldCamera);
                GameManager.camera.uiViewport = new ExtendViewport(720.0f, 1280.0f, 1656.0f, 1920.0f, GameManager.camera.uiCamera);
            }
            // Passing false keeps the cameras where they are instead of re-centering them on the
            // new viewport.
            GameManager.camera.worldViewport.update(width, height, false);
            GameManager.camera.uiViewport.update(width, height, false);


            // The screen width is capped at the window width, and the screen x moves by
            // half the amount cut. For example, 1000 in a 900-wide window gives 900 and adds 50.
            int maxWp = GameManager.camera.uiViewport.getScreenWidth();
            int swp = (int) Math.min(width, maxWp * 1.0f);

            GameManager.camera.uiViewport.setScreenWidth(swp);
            GameManager.camera.uiViewport.setScreenX(GameManager.camera.uiViewport.getScreenX() - (swp - maxWp) / 2);

            int maxHp = GameManager.camera.uiViewport.getScreenHeight();
            int shp = (int) Math.min(height, maxHp * 1.0f);
            GameManager.camera.uiViewport.setScreenHeight(shp);
            GameManager.camera.uiViewport.setScreenY(GameManager.camera.uiViewport.getScreenY() - (shp - maxHp) / 2);
            GameManager.camera.uiViewport.apply();
        }



        // Stored after the viewports so getPhysicalWidth and getPhysicalHeight scale against the
        // latest window size.
        screenWidth = width;
        screenHeight = height;
        if (width > height)
            PlatformService.setOrientation(orientation.landscape);
        else
            PlatformService.setOrientation(orientation.potrait);


        // PromoAnimationManager_Client.instance must already exist when the first resize arrives.
        PromoAnimationManager_Client.instance.onResize();
    }

    @Override
    public void render() {

        platform.onFrame();

        long newTime = getNanoTime();
        // deltaNanos is the full time between two render calls; it becomes the denominator of the
        // load ratio passed to recordFrameTime.
        deltaNanos = newTime - lastNanoTime;
        lastNanoTime = getNanoTime();

        // busy-wait until at least 16 ms have passed since the last frame
        long currentTime = System.currentTimeMillis();
        while (currentTime - lastTimeMillis < 16) {
            currentTime = System.currentTimeMillis();
        }
        // Because of the wait above, delta is always at least 16.
        long delta = currentTime - lastTimeMillis;
        lastTimeMillis = currentTime;

        // A stall longer than 80 ms counts as a single 16 ms step. On the first frame
        // lastTimeMillis is 0, so it falls here as well.
        if (delta > 80)
            delta = 16;



        // fixed 16 ms update steps
        accumulatedTime += delta;
        frameStartNanos = getNanoTime();
        // Since delta is never below 16, each render runs at least one update. With 3 ms carried
        // over and a 16 ms delta: 19 runs one update, and the 3 ms left over falls to 0.
        while (accumulatedTime >= 16) {
            updateFrame();
            accumulatedTime -= 16;
            // A remainder of 4 ms or less is dropped so it cannot build up into an extra update;
            // 20 becomes 4 after one update and is then cleared.
            if (accumulatedTime <= 4)
                accumulatedTime = 0;
        }
        renderFrame();

        frameEndNanos = getNanoTime();

        // The ratio of update plus draw time to the whole frame interval; 8 ms of work in a 16 ms
        // frame gives 0.5.
        recordFrameTime((frameEndNanos - frameStartNanos) / (float) deltaNanos);
    }

    @Override
    public boolean keyDown(int keycode) {
        inputReceived = true;
        // back, volume down and volume up keep the touch mode
        if (keycode != Input.Keys.BACK && keycode != Input.Keys.VOLUME_DOWN && keycode != Input.Keys.VOLUME_UP)
            GameManager.lastInputWasTouch = false;
        // F11 toggles fullscreen
        if (keycode == Input.Keys.F11 && Gdx.graphics.supportsDisplayModeChange()) {
            if (Gdx.graphics.isFullscreen())
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            else {
                Graphics graphics = Gdx.graphics;
                graphics.setFullscreenMode(graphics.getDisplayMode(graphics.getMonitor()));
            }
        }

        // O swaps the window orientation
        if (keycode == Input.Keys.O) {

            // Opens a window with the other aspect ratio; the resize that follows rebuilds the
            // viewports for it.
            if (currentOrientation == orientation.potrait)
                Gdx.graphics.setWindowedMode(985, 554);
            else
                Gdx.graphics.setWindowedMode(554, 985);

        }

        inputMapper.keyPressed(keycode);

        if (Debug.debugMode && !PlatformService.isMobile()) {
            DebugEntityEditor.getInstance().keyPressed(keycode, 0);
        }

        // Returning true marks every key press as handled.
        return true;
    }

    public long accumulatedTime, lastNanoTime, lastTimeMillis, frameStartNanos, frameEndNanos;

    /**
     * Returns the value it assigned, and lets the loading thread reset the counter of its outer
     * instance.
     */
    public static int setLoadCounter(GameGDX target, int val) {
        return target.reloadCounter = val;

    }

    //read concern here
    public volatile boolean loading = false;

    public void startLoading() {
        // The counter and the flag change even when a thread already exists, so a call made during
        // loading keeps the current thread running.
        reloadCounter++;
        loading = true;
        if (loadingThread != null) {
            Debug.print("Loading Thread Already Active for this instance !!");
            return;
        }
        loadingThread = new Thread(reloadCounter + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                // Reads the volatile flag on each pass, so setting loading to false on another
                // thread ends this loop after the current update.
                while (loading) {
                    gameManager.update();
                }


                setLoadCounter(GameGDX.this, 0);
            }
        };
        loadingThread.start();
    }

    public int frameCounter = 0;
    public float fpsTimeAccum;
    public int reloadCounter = 0;

    public void recordFrameTime(double frameTime) {
        fpsTimeAccum += frameTime;
        frameCounter++;

        // Every 60 frames the total and the count start again from zero.
        if (frameCounter == 60) {
            fpsTimeAccum = 0;
            frameCounter = 0;
        }
    }

    public static void clearStatic() {

    }

    public int drawCalls = 0;

    public void renderFrame() {

        // Each frame begins on the mediump shader, so switchToHighp lasts only until the next
        // renderFrame.
        if (precision == shaderPrecsions.highp) {
            shaderHelper.setShader(mediumpShader);
            precision = shaderPrecsions.mediump;
        }
        // The fill and draw counters are per frame; the paint calls below add to them.
        pixelFillCount = 0;
        textureFillCount = 0;
        drawCalls = 0;
        Bitmap.renderCount = 0;

        for (int i : passOrder) {
            switch (i) {
                case 1: // world
                    // The shake offset is applied to the camera before the world pass begins.
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking)
                        GameManager.camera.applyShake();

                    shaderHelper.begin();
                    shaderHelper.setProjectionMatrix(worldMatrix);


                    gameManager.paint(shaderHelper, 0.0f);


                    shaderHelper.end();
                    break;

                case 2: // UI
                    shaderHelper.begin();
                    shaderHelper.setProjectionMatrix(uiMatrix);
                    gameManager.paintUI(shaderHelper);

                    // Vibration feedback and the shake overlay are drawn after the game UI, so
                    // they appear on top of it.
                    vibrationQueue.paint(shaderHelper);
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking)
                        GameManager.camera.paintShake(shaderHelper);

                    if (Debug.debugMode) {
                        if (gesture != null)
                            gesture.paint(shaderHelper);
                    }

                    shaderHelper.end();

                    break;
                case 3: // 3D
                    if (renderer3D != null) {
                        renderer3D.begin(GameManager.camera.worldCamera);
                        // clear the depth buffer
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        gameManager.paint3D(renderer3D);
                        renderer3D.end();
                        if (DebugScreenDisplay.visible)
                            DebugScreenDisplay.addElement("rc_3D", drawCalls);
                    }
                    break;
            }

        }

        if (DebugScreenDisplay.visible) {
            // Fill counts are reported as multiples of the design area; 1,843,200 pixels over
            // 1280x720 (921,600) shows 2.000.
            DebugScreenDisplay.addElement("pixel_fill (screens)", String.format("%.3f", pixelFillCount / (getDesignHeight() * getDesignWidth())));
            DebugScreenDisplay.addElement("texture_fill (screens)", String.format("%.3f", textureFillCount / (getDesignHeight() * getDesignWidth())));
            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(shaderHelper);
            }
            shaderHelper.begin();
            shaderHelper.setProjectionMatrix(uiMatrix);
            shaderHelper.end();
        }
    }


    public void updateFrame() {
        // The per-frame debug counters restart with each fixed update.
        DebugScreenDisplay.perFrameCount = DebugScreenDisplay.perFrameTotal = 0;

        // While loading, the loading thread calls gameManager.update, so the main thread skips the
        // game update and two threads never run it at once; the gesture helper still updates.
        if (!loading) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.update();
        }

        if (gesture != null)
            gesture.update(false);


    }

    public Random random = new Random();

    public void dispatchMessage(int type, int button, String[] tokens) {
        // Messages with button -111 never reach the game manager.
        if (button == -111) {
            return;
        }

        gameManager.onMessage(type, button, tokens);
    }

    public void dispatchStringMessage(int type, String str) {
        gameManager.onStringMessage(type, str);
    }


    public void sendToPlatform(int type, String value) {
        platform.sendToPlatform(type, value);
    }

    public Vector2 touchVector = new Vector2();

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // Unprojecting through the UI viewport turns window pixels into UI design coordinates,
        // which are then cut to whole units.
        GameManager.camera.uiViewport.unproject(touchVector.set(screenX, screenY));

        int x = (int) touchVector.x;
        int y = (int) touchVector.y;
        gameManager.pointerDragged(pointer, x, y);

        if (gesture != null)
            gesture.pointerMoved(pointer, x, y);
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        inputReceived = true;
        if (gameManager != null)
            gameManager.mouseMoved(screenX, screenY);
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (DebugEntityEditor.isActive) {
            DebugEntityEditor.onScroll(Math.round(amountY));
            return true;
        }
        return false;
    }


    @Override
    public boolean keyUp(int keycode) {
        inputReceived = true;


        inputMapper.keyReleased(keycode);

        if (Debug.debugMode && !PlatformService.isMobile()) {
            DebugEntityEditor.getInstance().keyReleased(keycode, 0);
        }

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        GameManager.camera.uiViewport.unproject(touchVector.set(screenX, screenY));

        int x = (int) touchVector.x;
        int y = (int) touchVector.y;
        gameManager.pointerReleased(pointer, x, y);

        if (gesture != null)
            gesture.pointerReleased(pointer);
        return true;
    }

    /** A cancelled touch ends like a release. */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // Passes the cancelled touch to touchUp, so the game manager and the gesture helper see a
        // normal release.
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public void pause() {
        if (gameManager != null)
            gameManager.pause();
    }

    @Override
    public void resume() {
        if (gameManager != null)
            gameManager.resume();
    }

    public void pauseNative() {
        platform.pauseNative();
    }

    public void resumeNative() {
        platform.resumeNative();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        GameManager.lastInputWasTouch = true;
        // Touches share the same unprojection as the drag and release handlers, so one pointer
        // reports matching coordinates through press, drag and release.
        GameManager.camera.uiViewport.unproject(touchVector.set(screenX, screenY));

        int x = (int) touchVector.x;
        int y = (int) touchVector.y;
        gameManager.pointerPressed(pointer, x, y);

        if (gesture != null) {
            gesture.pointerPressed(pointer);
            // The gesture helper gets the starting position at once, before any drag event
            // arrives.
            gesture.pointerMoved(pointer, x, y);
        }
        return true;
    }

    @Override
    public void connected(Controller controller) {
        if (gameManager != null)
            gameManager.controllerConnected(controller);

    }

    @Override
    public void disconnected(Controller controller) {
        if (gameManager != null)
            gameManager.controllerDisconnected(controller);

    }

    public void switchToHighp() {
        // Switches the batch only when it is not already on highp, so repeated calls in one frame
        // do nothing more.
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            shaderHelper.setShader(highpShader);
        }
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        // Controller events clear the flag that keyboard, mouse and touch events set.
        inputReceived = false;
        inputMapper.buttonPressed(controller, buttonCode);
        // Returning false lets other controller listeners receive the event as well.
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        inputReceived = false;
        inputMapper.buttonReleased(controller, buttonCode);
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        inputReceived = false;
        // An axis listener, when set, takes axis events in place of the input mapper.
        if (axisListener != null)
            axisListener.axisMoved(controller, axisCode, value);
        else inputMapper.axisMoved(controller, axisCode, value);

        return false;
    }

    @Override
    public boolean povMoved(Controller controller, int povCode, PovDirection value) {
        inputReceived = false;
        inputMapper.povMoved(controller, povCode, value);
        return false;
    }

    @Override
    public boolean xSliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderCode, boolean value) {
        return false;
    }

    @Override
    public boolean accelerometerMoved(Controller controller, int accelerometerCode, Vector3 value) {
        return false;
    }

    public void updateCameraViewport() {
        // Does nothing until the camera holder and both cameras exist.
        if (GameManager.camera == null || GameManager.camera.worldCamera == null || GameManager.camera.uiCamera == null)
            return;

        if (GameManager.designHeight > GameManager.designWidth) {
            // Each camera is centered on the design area, at half of 1280 by 720 or of 720 by
            // 1280.
            GameManager.camera.uiCamera.position.x = 640.0f;
            GameManager.camera.uiCamera.position.y = 360.0f;
            GameManager.camera.worldCamera.position.x = 640.0f;
            GameManager.camera.worldCamera.position.y = 360.0f;

            currentOrientation = orientation.landscape;
        } else {
            GameManager.camera.uiCamera.position.x = 360.0f;
            GameManager.camera.uiCamera.position.y = 640.0f;
            GameManager.camera.worldCamera.position.x = 360.0f;
            GameManager.camera.worldCamera.position.y = 640.0f;

            currentOrientation = orientation.potrait;
        }

        // update() recomputes the combined matrices that worldMatrix and uiMatrix point to.
        GameManager.camera.worldCamera.update();
        GameManager.camera.uiCamera.update();
    }

    public final void loadCursor() {
        // The cursor image is read from the internal file cursor.png, and its hotspot is its
        // top-left pixel.
        Gdx.graphics.setCursor(Gdx.graphics.newCursor(new Pixmap(Gdx.files.internal("cursor.png")), 0, 0));
    }
}
