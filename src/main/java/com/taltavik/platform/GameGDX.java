package com.taltavik.platform;

import c.b.a.b_2;
import c.b.a.g_2;
import c.b.a.j_2;
import c.b.a.s.k;
import c.b.a.s.s.e_2;
import c.b.a.s.t.f_2;
import c.b.a.s.u.m;
import c.b.a.t.h_2;
import c.b.a.w.l0.a_2;
import c.d.a.s;

import com.badlogic.gdx.math.Matrix4;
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

public class GameGDX extends b_2 implements RIWindowListener, j_2, c.b.a.q.b_2 {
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

    public int[] passOrder = new int[]{1, 3, 2};  //opaque,3d,UI
    public AxisListener axisListener;
    public Matrix4 worldMatrix, uiMatrix;

    public static UserToInputMapper inputMapper;

    public static boolean inputEnabled = false;
    public int screenWidth, screenHeight;

    public static GameVibrationQueue vibrationQueue;
    public static boolean inputReceived = false;

    public PlatformUtilities platform;

    public s<e_2> renderers;

    public e_2 shaderHelper;

    public static m mediumpShader, highpShader;
    public f_2 renderer3D;
    public shaderPrecsions precision = shaderPrecsions.mediump;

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
        // The most recently constructed instance replaces any earlier one.
        instance = this;
        this.platform = platform;
        vibrationQueue = new GameVibrationQueue();
    }

    @Override
    public void create() {
        reloadCounter = 0;
        // Keeps the id of the thread that ran create.
        mainThreadId = Thread.currentThread().getId();
        c.b.a.q.e_2.a(this);
        g_2.d.a(this);

        shaderHelper = new e_2();
        shaderHelper.a(mediumpShader);
        // The static field now holds the program the helper reports, and renderFrame switches back
        // to it.
        mediumpShader = shaderHelper.f();
        // Every "mediump" in the second source string becomes "highp". The rest of the program
        // text is unchanged.
        highpShader = new m(shaderHelper.f().p(), shaderHelper.f().n().replace("mediump", "highp"));
        renderers = new s<>();
        renderers.a(false);

        GameManager.designHeight = getDesignHeight();
        GameManager.designWidth = getDesignWidth();
        // The design sizes must be set before the size and touch code reads them.
        currentOrientation = GameManager.designHeight > GameManager.designWidth ? orientation.landscape : orientation.potrait;

        int physicalWidth = g_2.b.getWidth(),
                physicalHeight = g_2.b.getHeight();
        StaticInitializer.initGameStatics();

        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);
        // These are references to the camera matrices, not copies. Changes made in place show up
        // in rendering, but a replaced camera is not picked up.
        worldMatrix = GameManager.camera.worldCamera.f;
        uiMatrix = GameManager.camera.uiCamera.f;
        gameManager.init();
        loadCursor();
    }

    @Override
    public void dispose() {
        g_2.a.a();
    }

    public void shutdown() {
        AnalyticsManager.onExit();


        // Waits 100 ms after the analytics exit call before the final call.
        PlatformService.sleep(100);

        g_2.a.a();
    }

    public String getStoreName() {


        return platform.getStoreName();
    }

    public String getBuildName() {
        return platform.getBuildName();
    }

    public int getDesignWidth() {

        // Falls back to 1280 when no design width is set. getDesignHeight falls back to 720.
        return GameManager.designWidth != 0 ? GameManager.designWidth : 1280;

    }

    public int getPhysicalWidth() {
        return (int) ((float) getDesignWidth() * g_2.d.b() / (float) screenWidth);
    }

    public int getPhysicalHeight() {
        return (int) ((float) getDesignHeight() * g_2.d.c() / (float) screenHeight);
    }

    public int getDesignHeight() {
        return GameManager.designHeight != 0 ? GameManager.designHeight : 720;
    }

    public void sendPlacementEvent() {
        if (GameManager.placement == null) return;
        try {
            DictionaryKeyValue d = new DictionaryKeyValue();
            String place = GameManager.placement.placeName;
            // An empty place name is replaced by the placement id as text.
            d.put("place", GameManager.placement.placeName.equals("") ? GameManager.placement.id + "" : place);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean shouldShowRateDialog() {
        // Throws NumberFormatException if the stored count is not an integer.
        int launchCount = Integer.parseInt(Storage.get("launchCount", "0"));

        // The dialog shows on even counts (0, 2, 4 and so on) and only while "rateApp" still holds
        // its default "NA".
        int remainder = launchCount % 2;

        return remainder == 0 && Storage.get("rateApp", "NA").equals("NA");

    }

    @Override
    public void b(int width, int height) {
        if (gameManager != null) {
            // Equal width and height take the portrait branch.
            if (width > height) {
                GameManager.camera.worldViewport = new a_2(1280.0f, 720.0f, 2944.0f, 1080.0f, GameManager.camera.worldCamera);
                GameManager.camera.uiViewport = new a_2(1280.0f, 720.0f, 2944.0f, 1080.0f, GameManager.camera.uiCamera);
            } else {
                GameManager.camera.worldViewport = new a_2(720.0f, 1280.0f, 1656.0f, 1920.0f, GameManager.camera.worldCamera);
                GameManager.camera.uiViewport = new a_2(720.0f, 1280.0f, 1656.0f, 1920.0f, GameManager.camera.uiCamera);
            }
            GameManager.camera.worldViewport.a(width, height, false);
            GameManager.camera.uiViewport.a(width, height, false);


            // The value from c() is capped at the window width, and the offset from d() moves by
            // half the amount cut. For example, 1000 in a 900-wide window gives 900 and adds 50.
            int maxWp = GameManager.camera.uiViewport.c();
            int swp = (int) Math.min(width, maxWp * 1.0f);

            GameManager.camera.uiViewport.b(swp);
            GameManager.camera.uiViewport.c(GameManager.camera.uiViewport.d() - (swp - maxWp) / 2);

            // The same cap and recentring is applied along the height.
            int maxHp = GameManager.camera.uiViewport.b();
            int shp = (int) Math.min(height, maxHp * 1.0f);
            GameManager.camera.uiViewport.a(shp);
            GameManager.camera.uiViewport.d(GameManager.camera.uiViewport.e() - (shp - maxHp) / 2);
            GameManager.camera.uiViewport.a();
        }



        // Stored even when gameManager is still null. getPhysicalWidth and getPhysicalHeight
        // divide by these.
        screenWidth = width;
        screenHeight = height;
        if (width > height)
            PlatformService.setOrientation(orientation.landscape);
        else
            PlatformService.setOrientation(orientation.potrait);


        PromoAnimationManager_Client.instance.onResize();
    }

    @Override
    public void a() {

        platform.onFrame();

        long newTime = getNanoTime();
        // lastNanoTime comes from a second clock read, so the time between the two reads is
        // counted in neither delta.
        deltaNanos = newTime - lastNanoTime;
        lastNanoTime = getNanoTime();

        // busy-wait until at least 16 ms have passed since the last frame
        long currentTime = System.currentTimeMillis();
        // lastTimeMillis starts at 0, so the first frame leaves this loop at once and gets a huge
        // delta, which the next check cuts back to one step.
        while (currentTime - lastTimeMillis < 16) {
            currentTime = System.currentTimeMillis();
        }
        long delta = currentTime - lastTimeMillis;
        lastTimeMillis = currentTime;

        // A gap over 80 ms, such as the first frame or a return from the background, counts as a
        // single 16 ms step, so the game never runs a long burst of catch-up updates.
        if (delta > 80)
            delta = 16;



        // fixed 16 ms update steps
        accumulatedTime += delta;
        frameStartNanos = getNanoTime();
        // Leftovers of 4 ms or less are dropped, not carried. For example, a delta of 36 gives 36,
        // 20, 4, then 0 with two updates, and a delta of 20 gives one update with nothing kept.
        while (accumulatedTime >= 16) {
            updateFrame();
            accumulatedTime -= 16;
            if (accumulatedTime <= 4)
                accumulatedTime = 0;
        }
        renderFrame();

        frameEndNanos = getNanoTime();

        // The ratio of update-plus-render time to the whole frame interval. For example, 8 ms of
        // work in a 16 ms interval gives 0.5.
        recordFrameTime((frameEndNanos - frameStartNanos) / (float) deltaNanos);
    }

    @Override
    public boolean c(int keycode) {
        inputReceived = true;
        // back, volume down and volume up keep the touch mode
        if (keycode != 4 && keycode != 25 && keycode != 24)
            GameManager.lastInputWasTouch = false;
        // F11 toggles fullscreen
        if (keycode == 254 && g_2.b.a()) {
            if (g_2.b.e())
                g_2.b.a(getDesignWidth(), getDesignHeight());
            else {
                c.b.a.h_2 d = g_2.b;
                d.a(d.a(d.b()));
            }
        }

        // O swaps the window orientation
        if (keycode == 43) {

            if (currentOrientation == orientation.potrait)
                g_2.b.a(985, 554);
            else
                g_2.b.a(554, 985);

        }

        inputMapper.keyPressed(keycode);

        if (Debug.debugMode && !PlatformService.isMobile()) {
            com.taltavik.debug.DebugEntityEditor.getInstance().keyPressed(keycode, 0);
        }

        return true;
    }

    public long accumulatedTime, lastNanoTime, lastTimeMillis, frameStartNanos, frameEndNanos;

    /**
     * Returns the value it assigns. This lets the loading thread reset another instance's counter.
     */
    public static int setLoadCounter(GameGDX target, int val) {
        return target.reloadCounter = val;

    }

    //read concern here
    public volatile boolean loading = false;

    public void startLoading() {
        // loading is set before the thread check, so a repeat call with a thread present still
        // marks loading and starts no second thread.
        reloadCounter++;
        loading = true;
        if (loadingThread != null) {
            Debug.print("Loading Thread Already Active for this instance !!");
            return;
        }
        loadingThread = new Thread(reloadCounter + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                // While loading is true, updateFrame skips the mapper, game and vibration updates,
                // so only this thread calls gameManager.update.
                while (loading) {
                    gameManager.update();
                }


                // Resets the counter once loading ends, from the loading thread.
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

        if (frameCounter == 60) {
            fpsTimeAccum = 0;
            frameCounter = 0;
        }
    }

    public static void clearStatic() {

    }

    public int drawCalls = 0;

    public void renderFrame() {

        // Each frame starts in mediump. A switchToHighp call lasts only until the next
        // renderFrame.
        if (precision == shaderPrecsions.highp) {
            shaderHelper.a(mediumpShader);
            precision = shaderPrecsions.mediump;
        }
        pixelFillCount = 0;
        textureFillCount = 0;
        drawCalls = 0;
        Bitmap.renderCount = 0;

        // Passes run in passOrder. A value other than 1, 2 or 3 is skipped, and UI runs last so it
        // draws over the world and 3D passes.
        for (int i : passOrder) {
            switch (i) {
                case 1: // world
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking)
                        GameManager.camera.applyShake();

                    shaderHelper.a();
                    shaderHelper.a(worldMatrix);


                    gameManager.paint(shaderHelper, 0.0f);


                    shaderHelper.b();
                    break;

                case 2: // UI
                    shaderHelper.a();
                    shaderHelper.a(uiMatrix);
                    gameManager.paintUI(shaderHelper);

                    vibrationQueue.paint(shaderHelper);
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking)
                        GameManager.camera.paintShake(shaderHelper);

                    if (Debug.debugMode) {
                        if (gesture != null)
                            gesture.paint(shaderHelper);
                    }

                    shaderHelper.b();

                    break;
                case 3: // 3D
                    if (renderer3D != null) {
                        renderer3D.a(GameManager.camera.worldCamera);
                        // clear the depth buffer
                        g_2.g.glClear(256);
                        gameManager.paint3D(renderer3D);
                        renderer3D.h();
                        if (DebugScreenDisplay.visible)
                            DebugScreenDisplay.addElement("rc_3D", drawCalls);
                    }
                    break;
            }

        }

        if (DebugScreenDisplay.visible) {
            // Fill is shown in whole design screens. For example, 1,843,200 at 1280 by 720 shows
            // 2.000.
            DebugScreenDisplay.addElement("pixel_fill (screens)", String.format("%.3f", pixelFillCount / (getDesignHeight() * getDesignWidth())));
            DebugScreenDisplay.addElement("texture_fill (screens)", String.format("%.3f", textureFillCount / (getDesignHeight() * getDesignWidth())));
            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(shaderHelper);
            }
            shaderHelper.a();
            shaderHelper.a(uiMatrix);
            shaderHelper.b();
        }
    }


    public void updateFrame() {
        DebugScreenDisplay.perFrameCount = DebugScreenDisplay.perFrameTotal = 0;

        if (!loading) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.update();
        }

        if (gesture != null)
            gesture.update(false);


    }

    public Random random = new Random();

    public void dispatchMessage(int type, int arg1, String[] tokens) {
        // Messages with arg1 of -111 never reach the game manager.
        if (arg1 == -111) {
            return;
        }

        gameManager.onMessage(type, arg1, tokens);
    }

    public void dispatchStringMessage(int type, String str) {
        gameManager.onStringMessage(type, str);
    }


    public void sendToPlatform(int type, String value) {
        platform.sendToPlatform(type, value);
    }

    public h_2 touchVector = new h_2();

    @Override
    public boolean a(int screenX, int screenY, int pointer) {

        // Touch points are mapped through the UI viewport, then truncated toward zero to whole
        // units.
        h_2 v = GameManager.camera.uiViewport.a(touchVector.a(screenX, screenY));
        touchVector = v;

        int x = (int) touchVector.a;
        int y = (int) touchVector.b;
        gameManager.pointerDragged(pointer, x, y);

        if (gesture != null)
            gesture.pointerMoved(pointer, x, y);
        return true;
    }

    @Override
    public boolean a(int screenX, int screenY) {
        inputReceived = true;
        // The coordinates are passed on raw, without the viewport mapping used for touches.
        if (gameManager != null)
            gameManager.mouseMoved(screenX, screenY);
        return false;
    }

    @Override
    public boolean a(int amount) {
        if (DebugEntityEditor.isActive) {
            DebugEntityEditor.onScroll(amount);
            return true;
        }
        return false;
    }


    @Override
    public boolean b(int keycode) {
        inputReceived = true;


        inputMapper.keyReleased(keycode);

        if (Debug.debugMode && !PlatformService.isMobile()) {
            com.taltavik.debug.DebugEntityEditor.getInstance().keyReleased(keycode, 0);
        }

        return true;
    }

    @Override
    public boolean a(char character) {
        return false;
    }

    @Override
    public boolean b(int screenX, int screenY, int pointer, int button) {

        h_2 v = GameManager.camera.uiViewport.a(touchVector.a(screenX, screenY));
        touchVector = v;

        int x = (int) touchVector.a;
        int y = (int) touchVector.b;
        gameManager.pointerReleased(pointer, x, y);

        if (gesture != null)
            gesture.pointerReleased(pointer);
        return true;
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
    public boolean a(int screenX, int screenY, int pointer, int button) {
        // Any press marks touch input. Keys other than back and the volume keys clear the mark.
        GameManager.lastInputWasTouch = true;
        h_2 v = GameManager.camera.uiViewport.a(touchVector.a(screenX, screenY));
        touchVector = v;

        int x = (int) touchVector.a;
        int y = (int) touchVector.b;
        gameManager.pointerPressed(pointer, x, y);

        if (gesture != null) {
            // The press is followed by a move at the same point, so the gesture has a position
            // before any drag arrives.
            gesture.pointerPressed(pointer);
            gesture.pointerMoved(pointer, x, y);
        }
        return true;
    }

    @Override
    public void b(c.b.a.q.a_2 controller) {
        if (gameManager != null)
            gameManager.controllerConnected(controller);

    }

    @Override
    public void a(c.b.a.q.a_2 controller) {
        if (gameManager != null)
            gameManager.controllerDisconnected(controller);

    }

    public void switchToHighp() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            shaderHelper.a(highpShader);
        }
    }

    @Override
    public boolean a(c.b.a.q.a_2 arg0, int arg1) {
        // Controller events clear inputReceived, while keys, mouse movement and other input set
        // it.
        inputReceived = false;
        inputMapper.buttonPressed(arg0, arg1);
        return false;
    }

    @Override
    public boolean b(c.b.a.q.a_2 arg0, int arg1) {
        inputReceived = false;
        inputMapper.buttonReleased(arg0, arg1);
        return false;
    }

    @Override
    public boolean a(c.b.a.q.a_2 arg0, int arg1, float arg2) {
        inputReceived = false;
        // When an axis listener is set, it takes axis events in place of the input mapper.
        if (axisListener != null)
            axisListener.axisMoved(arg0, arg1, arg2);
        else inputMapper.axisMoved(arg0, arg1, arg2);

        return false;
    }

    @Override
    public boolean a(c.b.a.q.a_2 arg0, int arg1, c.b.a.q.f_2 arg2) {
        inputReceived = false;
        inputMapper.povMoved(arg0, arg1, arg2);
        return false;
    }

    public void updateCameraViewport() {
        if (GameManager.camera == null || GameManager.camera.worldCamera == null || GameManager.camera.uiCamera == null)
            return;

        if (GameManager.designHeight > GameManager.designWidth) {
            // 640 by 360 is half of 1280 by 720. The portrait branch swaps the two values.
            GameManager.camera.uiCamera.a.a = 640.0f;
            GameManager.camera.uiCamera.a.b = 360.0f;
            GameManager.camera.worldCamera.a.a = 640.0f;
            GameManager.camera.worldCamera.a.b = 360.0f;

            currentOrientation = orientation.landscape;
        } else {
            GameManager.camera.uiCamera.a.a = 360.0f;
            GameManager.camera.uiCamera.a.b = 640.0f;
            GameManager.camera.worldCamera.a.a = 360.0f;
            GameManager.camera.worldCamera.a.b = 640.0f;

            currentOrientation = orientation.potrait;
        }

        GameManager.camera.worldCamera.a();
        GameManager.camera.uiCamera.a();
    }

    public final void loadCursor() {
        c.b.a.s.e_2 d = g_2.b.a(new k(g_2.e.a("cursor.png")), 0, 0);
        g_2.b.a(d);
    }
}
