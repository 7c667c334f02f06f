/*
 * Shows a loading screen (a Spine animation, a percentage and the level name) while update
 * prepares a gameplay session. loadAssets loads the loading bitmaps, builds the skeleton and
 * resets progress. The first update only calls PlatformService.beginLoading. The next update runs
 * every setup step in a fixed order and raises the static progress value, which paint reads. That
 * pass builds the gameplay screens, loads the level map, equips the players and sets up the camera
 * and controller, then sets loadingDone and hands over to pool selection or starts the game
 * directly.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TowerDefence.GUIPowerCell;
import com.taltavik.newgameproject.TowerDefence.ScreenLevelClearWithUnlockedInfo;
import com.taltavik.newgameproject.TowerDefence.ScreenPoolSelection;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenLoading extends Screen {

    /**
     * Re-entry guard: a releaseResources call made while one is already running returns at once.
     */
    public boolean releasing = false;

    public Bitmap bgBitmap;
    public Bitmap tipBitmap;
    public Point bgPoint;
    public Point textPoint;
    /**
     * Set once the setup pass succeeds; from then on update does nothing.
     */
    public boolean loadingDone;
    public float lastProgress = 0;
    /**
     * Static, so paint reads the value that setProgress writes; it runs from 0 to 100 and paint
     * truncates it to an int.
     */
    public static float progress = 0;

    public ScreenLoading(int id, GameView v) {
        super(id, v, "screenLoading");
        Gdx.app.getGraphics().getHeight();
        Gdx.app.getGraphics().getWidth();
    }

    public GameFont tipFont;
    public TipMessage firstTip;
    public TipMessage secondTip;

    /**
     * Releases each resource that is set and nulls most of the fields; hide calls it.
     */
    @Override
    public void releaseResources() {
        if (releasing) return;
        releasing = true;
        if (bgPoint != null) {
            bgPoint.deallocate();
        }
        if (textPoint != null) {
            textPoint.deallocate();
        }
        textPoint = null;
        if (bgBitmap != null)
            bgBitmap.dispose();
        bgBitmap = null;
        if (this.tipBitmap != null)
            this.tipBitmap.dispose();
        this.tipBitmap = null;
        if (tipFont != null)
            tipFont.dispose();
        tipFont = null;
        if (firstTip != null)
            firstTip.releaseResources();
        firstTip = null;
        if (secondTip != null)
            secondTip.releaseResources();
        secondTip = null;
        if (buttonSelector != null)
            buttonSelector.releaseResources();
        buttonSelector = null;
        releasing = false;
    }

    public SpineSkeleton skeleton;
    public Bone levelNameBone;
    public float centerX;

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // drawSpine runs first to position and update the skeleton; the level label below then
        // takes levelNameBone's world position and scale from it.
        drawSpine(spriteBatch);
        // draw the percentage
        String percentage = (int) progress + "%";

        // Centred on the screen: with a 1280-wide screen and a 60-pixel-wide string, x = 640 - 30
        // = 610.
        BitmapCacher.loadingFont.draw(percentage, spriteBatch, GameManager.screenWidth / 2 - BitmapCacher.loadingFont.measureWidth(percentage) / 2, GameManager.screenHeight / 2f - BitmapCacher.loadingFont.getLineHeight() / 2f);
        String loadingLabel = LevelInfo.getCurrentLevel().getName();
        // A name containing "beginning" in any case is shown as it is; any other name, such as
        // "Forest", becomes "Level : Forest".
        if (!loadingLabel.toLowerCase().contains("beginning"))
            loadingLabel = "Level : " + loadingLabel;
        // Drawn in opaque white and centred on the bone, using the bone's scale, so the animation
        // can move and scale the label.
        BitmapCacher.loadingFont.drawColorScaledXY(loadingLabel, spriteBatch, levelNameBone.getWorldX() - BitmapCacher.loadingFont.measureWidth(loadingLabel) / 2f, levelNameBone.getWorldY() - BitmapCacher.loadingFont.getLineHeight() / 2f, 255, 255, 255, 255, levelNameBone.getScaleX(), levelNameBone.getScaleY());


        // show clears tipText, so the tip is drawn only after something sets it; textPoint,
        // tipBitmap and tipFont must all be set whenever tipText is.
        if (tipText != null)
        {
            float scale = 1.2f;
            // The text starts half a bitmap width left of textPoint and sits 2.4 line heights (2 ×
            // scale 1.2) beyond half the bitmap height; with a 20-pixel line height that is 48
            // pixels.
            tipFont.drawScaled(spriteBatch, tipText, textPoint.x - tipBitmap.getWidth() / 2f, textPoint.y - tipBitmap.getHeight() / 2f - tipFont.getLineHeight() * 2 * scale, scale);
        }
    }

    public final void drawSpine(PolygonSpriteBatch spriteBatch) {
        // Root scale and position are reset on every frame, so the skeleton stays centred at scale
        // 1 whatever the screen size; centerX keeps that x.
        skeleton.skeleton.getRootBone().setScale(1f);
        centerX = GameManager.screenWidth / 2;
        skeleton.skeleton.setX(centerX);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        SpineSkeleton.draw(spriteBatch, skeleton.skeleton);
    }


    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
    }


    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    public String tipText;

    @Override
    public void show() {
        // Clearing tipText makes paint skip the tip block until a tip is assigned again.
        active = true;
        tipText = null;
    }

    @Override
    public void hide() {
        // Resources are released before the static active flag is cleared.
        releaseResources();
        active = false;
    }

    @Override
    public void handleInput(int tag, int result, String[] values) {
    }

    @Override
    public void onMessage(String message) {
    }


    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onBack() {

    }

    /**
     * Static; show sets it true and hide sets it false.
     */
    public static boolean active = false;

    /**
     * Set by the first update, so the heavy setup begins on the following update.
     */
    public boolean threadStarted;

    public void setProgress(int progress) {
        ScreenLoading.progress = progress;
    }

    @Override
    public void loadAssets() {
        // Restores normal time flow, which the pause screen sets to 0 while it is shown.
        GameManager.gameTimer.setScale(1f);
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            LevelInfo.getCurrentLevel().getId();
            BitmapCacher.loadLoadingBitmaps();
            skeleton = new SpineSkeleton(null, BitmapCacher.loadingSkeletonData);
            skeleton.setAnimation(Constants.Player.LOADING_ANIM, true);
            // paint uses this bone on every frame, so the loading skeleton must contain a bone
            // named "levelName".
            levelNameBone = skeleton.skeleton.findBone("levelName");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if loading the skeleton throws, so the bar always starts at 0.
        progress = 0;
    }

    @Override
    public void update() {
        try {
            // The first call only opens the platform loading phase and returns; the setup runs on
            // the next call.
            if (!threadStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.beginLoading();
                threadStarted = true;
                return;
            }
            if (!loadingDone) {
                // Bullets from a previous session are disposed and the game timer restarts at 0
                // before anything new is loaded.
                CustomBulletManager.getInstance().dispose();
                GameManager.gameTimer.setTime(0f);
                Debug.print("Creating Atlas");
                PlatformService.createAtlas();

                // Help prompts are loaded only for the help-prompts level, and only when a current
                // level exists.
                if (LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getId() == Level.HELP_PROMPTS_LEVEL)
                    HUDHelpPrompts.load();
                BulletTrailPool.createPool();
                // The packing mode is switched around groups of loads: HUD for the HUD package and
                // the screens, DEFAULT for general assets, and NONE once setup is done.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");

                // Progress milestones are 0, 10, 15, 20, 23, 25, 30, 80, 95, 98 and 100; building
                // the screens covers the jump from 30 to 80.
                setProgress(0);
                Debug.print("Init Controller");
                ControllerManager.initialize(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                Debug.print("Loading loadConfigFiles");

                PlayerSupplies.load();

                ViewGameplay.beginTween(1, 1, 0);

                ViewGameplay.preloadAssets();
                setProgress(10);
                Debug.print("Loading loadGeneralBitmaps");
                BitmapCacher.loadGeneralBitmaps();
                GUIPowerCell.initPool();
                Debug.print("Loading loadViewGamePlayScreens");

                Bitmap.setPacking(Bitmap.Packing.NONE);
                setProgress(15);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.print("Loading initObjectPools");
                Bullet.initPools();
                Debug.print("Loading initVFXPool");
                VFX.initPool();
                Trail.createPool();
                SpriteVFX.initPool();

                setProgress(20);
                Debug.print("Loading initAdditiveVFXPool");
                AdditiveVFX.initPool();
                ParticleFX.createPool();

                Debug.print("Loading initFireVFXPool");


                Debug.print("loading Sounds");
                SoundManager.loadSounds();
                setProgress(23);
                SoundManager.loadPlayerSounds();
                SoundManager.loadEnemySounds();
                SoundManager.loadWeaponSounds();
                SoundManager.loadUISounds();

                setProgress(25);
                Debug.print("Loading initializePolygonMap");

                PlayerInventory.load();
                PlayerProfile.load();

                setProgress(30);
                Bitmap.setPacking(Bitmap.Packing.HUD);
                // This must run before the end of this method, which casts
                // ViewGameplay.poolSelectionScreen to the ScreenPoolSelection created here.
                createScreens();

                setProgress(80);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                ViewGameplay.loadLevelMap();

                ViewGameplay.sessionCounter = 1;

                setProgress(95);
                // Each player returned by the query gets its supplies applied first, then its
                // inventory.
                Iterator<Player> itr = ViewGameplay.playerQuery.getPlayers().iterator();
                while (itr.hasNext()) {
                    Player p = itr.next();
                    PlayerSupplies.applyTo(p);
                    PlayerInventory.applyTo(p);
                }

                // The checkpoint is applied before the camera setup, which is told whether
                // checkpointInfo is set.
                ViewGameplay.applyCheckpoint();
                setProgress(98);
                CameraController.setup(ViewGameplay.checkpointInfo != null);

                // Controller input goes to the listener of the player returned by
                // playerQuery.getPlayer().
                ControllerManager.setListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().inputListener);


                ViewGameplay.playerManager = new PlayerManager();
                Debug.print("Loading ScoreManager");
                ScoreManager.initialize();
                Respawner.reset();

                Bitmap.setPacking(Bitmap.Packing.NONE);


                InputToGameMapper.setActive(false);
                setProgress(100);
                PlatformService.sleep(1000);
                ParticleEffect.preload();

                float difference = Math.abs(lastProgress - progress);
                difference = difference < 5f ? 5f : difference;

                // Set before the screen change, so any later update returns without repeating the
                // setup.
                loadingDone = true;
                if (GameGDX.inputEnabled)
                    ControllerManager.onFinish();
                // Resets the save-me screen's counter for the new session.
                ScreenSaveME.showCount = 0;

                // If the pool selection screen is not ready to start, it is shown; otherwise the
                // game starts at once and the HUD timer is created.
                if (!((ScreenPoolSelection) ViewGameplay.poolSelectionScreen).readyToStart){
                    ViewGameplay.changeScreen(ViewGameplay.poolSelectionScreen);
                }
                else{
                    ((ScreenPoolSelection) ViewGameplay.poolSelectionScreen).startGame();
                    HUDManager.createTimer();
                }

                // Runs on both branches above.
                HUDManager.decrementTotalWaves();

                // Closes the loading phase opened by beginLoading; the catch below closes it as
                // well when a step throws.
                PlatformService.endLoading();

                return;
            }
        } catch (Exception e) {e.printStackTrace();
            // loadingDone stays false after an exception, so the next update runs the whole
            // sequence again from the start.
            PlatformService.endLoading();
            if (Debug.debugMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each screen is stored in a static ViewGameplay field under a fixed id. handleAction and
     * onRestartAnimComplete rely on menuScreen being a ScreenPause.
     */
    public final void createScreens(){
        // Each constructor gets the shared view; ScreenPause's constructor also calls load()
        // itself.
        ViewGameplay.menuScreen = new ScreenPause(401, view);
        ViewGameplay.levelClearScreen = new ScreenLevelClear(404, view);
        ViewGameplay.pauseScreen = new ScreenSaveME(418, view);
        ViewGameplay.levelScreen = new ScreenGameOver(405, view);
        ViewGameplay.retryScreen = new ScreenFadeOut(410, view);
        ViewGameplay.bossFightScreen = new ScreenBossFight(413, view);
        ViewGameplay.resetScreen = new ScreenReset(406, view);
        ViewGameplay.warningScreen = new ScreenWarning(421, view);
        ViewGameplay.tutorialScreen = new ScreenTutorial(412, view);
        ViewGameplay.poolSelectionScreen = new ScreenPoolSelection(1010, view);
        ViewGameplay.levelClearUnlockedScreen = new ScreenLevelClearWithUnlockedInfo(1011, view);
        // The modes with their own end screens (ViewGameplay.openLevelScreen): side-pack missions
        // end on the mission summary, boss rush (1008) on the boss-mission summary.
        ViewGameplay.sidePackScreen = new ScreenSideMissionLevelComplete();
        ViewGameplay.mode1008Screen = new ScreenGameOveBossMission();
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    public static void resetStatics() {
    }

}
