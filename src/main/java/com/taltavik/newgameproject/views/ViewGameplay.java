/*
 * Runs the in-level gameplay view. The constructor builds the level's state, and each frame either
 * forwards update, paint and input to the screen shown over gameplay or, when none is shown,
 * drives the map, camera, collisions, score and HUD itself. Switching screens takes two steps:
 * changeScreen only records a pending screen, and applyPendingScreen, called from update while not
 * loading, hides the old one and activates the new. Most state is static and shared with the rest
 * of the game, reached through instance; clearStatics, disposeAssets and deallocate tear it down.
 * Slow motion is eased frame by frame through setTimeScale, and a live-play touch goes in turn to
 * power cells, cards, touchable objects and then player cells.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.AutoAdjustGUIElementManager;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.GUIPowerCell;
import com.taltavik.newgameproject.TowerDefence.PlayableCharacterManager;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.TowerDefence.ScreenLevelClearWithUnlockedInfo;
import com.taltavik.newgameproject.TowerDefence.SpaceGrabberGenerator;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ViewGameplay extends GameView implements EntityLifecycleListener {

    /**
     * Screens passed to changeScreen by the constructor, openLevelScreen, showLevelClear and
     * showPauseMenu. They are held statically so other classes can assign and request them, and
     * disposeAssets disposes and nulls most of them.
     */
    public static Screen levelScreen;
    public static Screen levelClearScreen;
    public static Screen pauseScreen;
    public static Screen retryScreen;
    public static Screen fadeInScreen;
    public static Screen spareScreen;
    public static Screen standbyScreen;
    public static Screen reserveScreen;
    public static Screen overlayScreen;
    public static Screen defaultScreen;
    public static Screen sidePackScreen;
    public static Screen sidePackAltScreen;
    public static Screen cachedScreen;
    public static Screen heldScreen;
    public static Screen mode1008Screen;
    public static Screen mode1009Screen;
    public static Screen parkedScreen;
    public static Screen idleScreen;
    public static Screen levelClearUnlockedScreen;
    /**
     * Used to find the player by loadLevelMap, panCamera, exitGameplay and paint. The constructor
     * recreates it, and disposeAssets and clearStatics null it, so those callers need it set.
     */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;

    public static HealthBar leftHealthBar;
    public static HealthBar rightHealthBar;
    public static Entity focusEntity;
    /**
     * clearStatics disposes currentScreen and backScreen, which disposeAssets leaves alone.
     */
    public static Screen currentScreen;
    public static Screen backScreen;
    /**
     * The screen shown over gameplay. While it is null, update, paint and the input handlers run
     * the level themselves instead of forwarding.
     */
    public static Screen activeScreen;
    /**
     * Opened by showOverlayScreen on a back press, a pause, a lost controller or the HUD pause
     * icon.
     */
    public static Screen menuScreen;
    /** Screens ScreenLoading.createScreens builds for the level; disposed with the others. */
    public static Screen poolSelectionScreen;
    public static Screen resetScreen;
    public static Screen warningScreen;
    public static Screen tutorialScreen;
    public static Screen bossFightScreen;
    /** Whether the player is giving up the level; StaticInitializer clears it at every start. */
    public static boolean isForfeiting;

    /**
     * When non-null, paintWithAlpha paints this object in place of the HUD layers. The constructor
     * resets it to null.
     */
    public static CameraObject camera = null;
    /**
     * Read by applyCheckpoint to replay the checkpoint's music and switches.
     */
    public static CheckpointInfo checkpointInfo;
    /**
     * drawDebugInfo shows these on screen; a null debugLabel hides both lines.
     */
    public static String debugLabel;
    public static float debugValue;
    public static String debugText;
    /**
     * When true, pointerReleased and pointerDragged stop dispatching touch drags, HUD touches and
     * camera panning.
     */
    public static boolean inputLocked;
    /**
     * Set by changeScreen and consumed by applyPendingScreen. A set flag with a null pendingScreen
     * means a return to live play.
     */
    public static boolean screenChangePending;
    public static Screen pendingScreen;

    /**
     * Slow-motion tween state, written by beginTween and advanced by updateSlowMotion.
     * tweenElapsed counts milliseconds, while tweenDuration is in seconds.
     */
    public static int tweenElapsed;
    public static float tweenStartScale;
    public static float tweenStartTimeScale;
    public static boolean tweenActive;
    public static float tweenTargetScale;
    public static float tweenTargetTimeScale;
    public static float tweenDuration;
    /**
     * Gets event 622 in pointerReleased even when the release lands away from it, and is then
     * cleared.
     */
    public static EnemyCustomAnimPlayer pressedPlayer;
    public static int sessionCounter;
    /**
     * playerCells holds every cell registered by addPlayerCell. occupiedPlayerCells is a buffer
     * reused by getOccupiedCells.
     */
    public static ArrayList<PlayerCell> playerCells;
    public static ArrayList<PlayerCell> occupiedPlayerCells;
    /**
     * Power cells hit-tested on press without their collision matrix. addPowerCell and
     * removePowerCell maintain the list, and getGameObjects returns it.
     */
    public static ArrayList<GameObject> guiPowerCells;
    /**
     * A non-empty list at level clear selects levelClearUnlockedScreen over levelClearScreen.
     */
    public static ArrayList<PlayerCard> unlockedCards = new ArrayList<PlayerCard>();

    /**
     * Started by startTimer. When it fires in update, onGameOver runs unless screen 404 is
     * showing.
     */
    public static final Timer retryTimer = new Timer(2.0f);
    public static Timer debugTimer = new Timer(1.0f);
    /**
     * Objects that get touch event 456 or 621 on press and 622 on release. Each press sorts the
     * list in place by depth.
     */
    public static ArrayList<GameObject> touchableObjects = new ArrayList<GameObject>();
    /**
     * Global time multiplier. setTimeScale also sets the particle frame rate to 60 / timeScale, so
     * 0.5 gives 120.
     */
    public static float timeScale = 1.0f;
    /**
     * Set by the constructor and cleared by clearStatics. Static helpers such as showLoadingScreen
     * and exitGameplay reach the view through it.
     */
    public static ViewGameplay instance = null;
    public GUIObject guiObject;
    public TutorialPanel tutorialPanel;

    /**
     * Only the pointer whose id equals touchId drives drag dispatch, HUD touches and camera
     * panning.
     */
    public int touchId;
    /**
     * Last pointer position in screen pixels. panCamera takes its drag delta from it, and
     * setDragStart creates it on first use.
     */
    public Point dragStart;
    public Timer messageTimer = new Timer(2.0f);
    /**
     * Re-entry guard for disposeAssets.
     */
    public boolean cleanupInProgress = false;
    /**
     * Scratch copy of touchableObjects used during pointerReleased and cleared afterwards.
     */
    public ArrayList<GameObject> pressedObjects = new ArrayList<GameObject>();
    /**
     * Times the freeze that freezeEnemies starts. When it fires, updatePlayingFrame stops it and
     * the red flash.
     */
    public Timer freezeTimer;
    /**
     * Both lists are refilled from the map on every playing frame. freezeEnemies reads whatever
     * freezableEnemies held at the last frame.
     */
    public ArrayList<EnemyCustomAnim> freezableEnemies;
    public ArrayList<EnemyCustomAnim> releasedEnemies;
    /**
     * Snapshot of GameData's power values. loadGameData takes it at construction and on exit, and
     * saveGameData writes it back.
     */
    public int savedPowerExtra;
    public int savedPowerBonus;
    public int savedPowerLevel;
    /**
     * Both effects are updated on every frame and painted during live play. freezeEnemies starts
     * redEffectA and stopRedFlash stops it.
     */
    public ScreenRedEffect redEffectA;
    public ScreenRedEffect redEffectB;
    public PlayerStoppingDetector stoppingDetector;
    public int savedPowerReserve;
    public int savedPowerStock;

    /**
     * applyPendingScreen calls this when a screen change has a null target.
     */
    public static void resetGameManager() {
        GameManager.refreshView();
    }

    /**
     * Order matters here: instance is set before the loading or fade-in screen is created, because
     * showLoadingScreen builds ScreenLoading with instance. The fade-in screen is applied at once
     * rather than on the next update.
     */
    public ViewGameplay() {
        super("ViewGameplay");
        // Cleared so paintWithAlpha draws the HUD until a camera object is assigned.
        camera = null;
        guiPowerCells = new ArrayList<GameObject>();
        unlockedCards = new ArrayList<PlayerCard>();
        freezeTimer = new Timer(6.0f);
        AutoAdjustGUIElementManager.getInstance().clear();
        HUDManager.loadHud();
        TutorialManager.getInstance().loadTutorialState();
        PlayableCharacterManager.load();
        PlayerCardManager.getInstance().createCards();
        PlayerCardManager.getInstance().resetState();
        playerQuery = new PlayerQuery();
        playerCells = new ArrayList<PlayerCell>();
        occupiedPlayerCells = new ArrayList<PlayerCell>();
        freezableEnemies = new ArrayList<EnemyCustomAnim>();
        releasedEnemies = new ArrayList<EnemyCustomAnim>();
        GUIGameView.activeView = null;
        PlatformService.resetFrameTimer();
        Sound.lastPlayTime = 0;
        // The same id that exitGameplay passes to Game.pushView to re-enter gameplay.
        viewId = 500;
        instance = this;
        redEffectA = new ScreenRedEffect(102);
        redEffectB = new ScreenRedEffect(101);
        new Bitmap("Images/GUI/overlay.png");
        // With fastLoad, the loading screen is activated directly. Otherwise the fade-in screen is
        // queued and switched in immediately by applyPendingScreen.
        if (PlayerProfile.fastLoad) {
            showLoadingScreen();
        } else {
            fadeInScreen = new ScreenFadeIn(415, this);
            ViewGameplay.changeScreen(fadeInScreen);
            ViewGameplay.applyPendingScreen();
        }
        stoppingDetector = new PlayerStoppingDetector();
        // The power snapshot is taken before GameData.initialize runs on the lines below.
        loadGameData();

        PowerUps.activeMultiplier = 1;
        ScoreManager.setScore(0);
        GameData.initialize();


        // Any exception while building or sending the start event is only logged, so construction
        // carries on.
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            eventData.put("level", String.valueOf(LevelInfo.getCurrentLevel().getLevelNumber()));
            eventData.put("unlockedLevel", Integer.valueOf(LevelInfo.getUnlockedLevel()));
            eventData.put("currentOrientation", GameGDX.currentOrientation.name());
            AnalyticsManager.logEvent("Level_Start", eventData, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
        sessionCounter = 0;
        touchableObjects = new ArrayList<GameObject>();
        ViewGameplay.inputLocked = false;
        PlatformService.onGameplayStart();
        GameGDX.instance.resumeNative();
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Rebuilds the shared occupiedPlayerCells list on each call, in playerCells order. A caller
     * holding an earlier result sees it change.
     */
    public static ArrayList<PlayerCell> getOccupiedCells() {
        ViewGameplay.occupiedPlayerCells.clear();
        for (int i = 0; i < ViewGameplay.playerCells.size(); i++) {
            if (ViewGameplay.playerCells.get(i).getState() == PlayerCell.states.occupied) {
                ViewGameplay.occupiedPlayerCells.add(ViewGameplay.playerCells.get(i));
            }
        }
        return occupiedPlayerCells;
    }

    public static ArrayList<PlayerCell> getPlayerCells() {
        return playerCells;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Resets Entity statics, builds a fresh PolygonMap from the current level's map file and
     * points the camera at the player, so playerQuery must already exist. It returns true whenever
     * it does not throw.
     */
    public static boolean loadLevelMap() {
        Entity.resetStatics();
        PolygonMap map = PolygonMap.createNew();
        map.load(101, new String[]{LevelInfo.getMapFile(LevelInfo.getCurrentLevel())}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.initialize();
        CameraController.follow(playerQuery.getPlayer());
        // The level's field is fixed: the view holds on it from the load, until the waves end.
        CameraController.lockCamera();
        return true;
    }

    /**
     * Loads the scale config and bullet pool, then preloads each drone type.
     */
    public static void preloadAssets() {
        BitmapCacher.loadConfig("Configs/GameObjects/Scales.csv");
        Bullet.loadPool("Configs/GameObjects/Bullets/BulletPool.csv");
        HeavyDrone.preload();
        MachineGunDrone.preload();
        ChaserDrone.preload();
        MachineGunDroneUnlimited.preload();
        ChaserDroneUnlimited.preload();

    }

    /**
     * Replays a checkpoint by playing its music node and activating each named switch. A null
     * music name or a null switch array skips that part.
     */
    public static void applyCheckpoint() {
        if (checkpointInfo != null) {
            String musicName = checkpointInfo.getMusicName();
            if (musicName != null) {
                // entityMap values are cast, so these names must refer to a MusicNode and to
                // Switch_v2 entities.
                MusicNode musicNode = (MusicNode) PolygonMap.entityMap.get(musicName);
                musicNode.play();
            }
            String[] switches = checkpointInfo.getSwitchNames();
            for (int i = 0; switches != null && i < switches.length; ++i) {
                Switch_v2 sw = (Switch_v2) PolygonMap.entityMap.get(switches[i]);
                sw.activate();
            }
        }
    }

    /**
     * Bypasses the pending-screen step: the current screen is hidden and a new ScreenLoading is
     * loaded and activated right away. It is synchronized on the class.
     */
    static public synchronized void showLoadingScreen() {
        if (activeScreen != null) {
            activeScreen.hide();
        }
        ScreenLoading.active = true;
        activeScreen = new ScreenLoading(400, instance);
        activeScreen.load();
        activeScreen.activate();
    }

    public static void showOverlayScreen() {
        ViewGameplay.changeScreen(ViewGameplay.menuScreen);
        MusicManager.pause();
    }

    /**
     * Performs the switch recorded by changeScreen. For example, after changeScreen(pauseScreen)
     * during live play, the next update has no screen to hide, activates pauseScreen, makes it
     * active and then forwards update to it.
     */
    public static void applyPendingScreen() {
        if (ViewGameplay.screenChangePending) {
            if (activeScreen != null) {
                activeScreen.hide();
            }
            if (pendingScreen != null) {
                pendingScreen.activate();
            } else {
                ViewGameplay.resetGameManager();
            }
            activeScreen = pendingScreen;
            pendingScreen = null;
            screenChangePending = false;
        }
    }

    /**
     * A request is dropped when the target has the same id as the active screen. A null target is
     * always accepted and turns Selector off. Repeated calls within one frame overwrite each
     * other, so the last one wins.
     */
    static public void changeScreen(Screen screen) {
        if (activeScreen == null || screen == null || activeScreen.id != screen.id) {
            if (screen == null) {
                Selector.active = false;
            }
            screenChangePending = true;
            pendingScreen = screen;
        }
    }

    /**
     * For example, setTimeScale(1, 0.5) leaves player speed at 1 and sets the particle frame rate
     * to 120. A timeScale of 0 gives an infinite float rate, not an exception.
     */
    public static void setTimeScale(float _scale, float _timeScale) {
        Player.speedScale = _scale;
        timeScale = _timeScale;
        ParticleEffect.setFrameRate((60.0f / timeScale));
    }

    /**
     * Releases the statics that disposeAssets does not touch, then has the live instance dispose
     * its assets. playerQuery is already null by then, so disposeAssets skips its deallocate.
     * instance is nulled last, after disposeAssets has used it.
     */
    public static void clearStatics() {
        if (playerQuery != null) {
            playerQuery.reset();
        }
        playerQuery = null;
        if (playerManager != null) {
            playerManager.dispose();
        }
        playerManager = null;
        if (leftHealthBar != null) {
            leftHealthBar.dispose();
        }
        leftHealthBar = null;
        if (rightHealthBar != null) {
            rightHealthBar.dispose();
        }
        rightHealthBar = null;
        if (focusEntity != null) {
            focusEntity.destroy();
        }
        focusEntity = null;
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen = null;
        if (backScreen != null) {
            backScreen.dispose();
        }
        backScreen = null;
        if (pendingScreen != null) {
            pendingScreen.dispose();
        }
        pendingScreen = null;
        if (instance != null) {
            instance.disposeAssets();
        }
        sessionCounter = 0;
        instance = null;
    }

    public final void stopRedFlash() {
        redEffectA.stop();
    }

    /**
     * Runs one frame of live play: freeze expiry, laser unload, players, input reset, map update,
     * enemy lists, stopping detector, map post-update, camera, collisions, laser resume, then
     * score and HUD. The steps after the map update call PolygonMap.getInstance() without a check,
     * so they need a loaded map.
     */
    public void updatePlayingFrame() {
        if (freezeTimer.update()) {
            freezeTimer.stop();
            stopRedFlash();
        }
        LaserBeam.unloadAll();
        if (playerManager != null) {
            playerManager.update();
        }
        ControllerManager.resetAll();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }
        // Each list is cleared before refilling, so it holds only this frame's enemies.
        freezableEnemies.clear();
        PolygonMap.getInstance().collectFreezableEnemies(freezableEnemies);
        releasedEnemies.clear();
        PolygonMap.getInstance().collectReleasedEnemies(releasedEnemies);

        stoppingDetector.update();
        PolygonMap.getInstance().postUpdate();
        CameraController.update();

        // Reports a missing camera without interrupting the frame
        try {
            if (CameraController.camera == null) {
                // The message records whether the map is set and whether the controller is
                // initialised, for example polygon_null_notInit.
                String exceptionStr;
                if (CameraController.polygonMap == null) {
                    exceptionStr = "polygon_null";
                } else {
                    exceptionStr = "polygon_NOT_null";
                }
                if (!CameraController.isInitialized()) {
                    exceptionStr += "_notInit";
                }
                PlatformService.reportError("CamNull_gamplay " + exceptionStr, new NullPointerException());
            }
        } catch (Throwable t) {
        }

        CollisionManager.checkCollisions();
        LaserBeam.resumeAll();
        ScoreManager.update();
        HUDManager.update();
    }

    /**
     * Advances the tween by a fixed 16 ms per call, not by real frame time. It clamps to the
     * duration so the last step lands exactly on the targets and ends the tween. Example: a
     * tweenDuration of 0.1 gives 100 ms; after seven calls elapsed is 112, which is clamped to
     * 100, so both scales reach their targets and tweenActive goes false.
     */
    public final void updateSlowMotion() {
        if (tweenActive) {
            int duration = (int) (tweenDuration * 1000.0f);
            tweenElapsed += 16;
            if (tweenElapsed > duration) {
                tweenElapsed = duration;
            }
            setTimeScale(
                    TweenFunctions.Cubic.ease(tweenStartScale, tweenTargetScale, tweenElapsed, duration),
                    TweenFunctions.Cubic.ease(tweenStartTimeScale, tweenTargetTimeScale, tweenElapsed, duration)
            );
            if (tweenElapsed == duration) {
                tweenActive = false;
            }
        }
    }

    /**
     * Draws only while debugLabel is set and debug is enabled. Text sits 10% across the screen and
     * 5% and 10% down. The label is dropped once debugTimer reports done, unless a camera shake is
     * running.
     */
    public final void drawDebugInfo(PolygonSpriteBatch batch) {
        if (debugLabel != null && Debug.enabled) {
            // Prefixing with an empty string turns a null debugText into the text null rather than
            // throwing.
            Bitmap.drawString(batch, "" + debugText, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawString(batch, "" + debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);
            if (debugTimer.update(1.0f)) {
                if (!CamShakeSpine.isShaking) {
                    debugLabel = null;
                }
            }
        }
    }

    public void drawWorld(PolygonSpriteBatch batch) {
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().paint(batch);
        }
        // Additive bullets and effects queued while the map painted are drawn over it.
        AdditiveObjectManager.paint(batch);
    }

    /**
     * disposeAssets() runs after the bitmaps are released. Gameplay statics are re-initialised only
     * after every subsystem has been deallocated.
     */
    @Override
    public void deallocate() {
        // Calls disposeAssets itself, after the bitmaps are released. If a cleanup is already
        // running, that call still releases playerQuery and supplies but skips the screens.
        PlayableCharacterManager.deallocate();
        GUIPowerCell.disposePool();
        HUDManager.deallocate();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAll();
        Bitmap.clearCache();
        disposeAssets();
        DeallocateStatic.deallocateAll();
        SoundManager.deallocateSounds();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();
        PlayerInventory.reset();
        ExplosiveObject.deallocateStatic();
        FormationAttack.clearPool();

        StackOfViewsEntered.clear();


        Respawner.reset();
        CollisionManager.deallocate();
        PlayerProfile.deallocate();

        GunAndMeleeItems.reset();

        // Gameplay statics are re-initialised here. The deallocations that follow, from
        // PlatformService.clearCaches down, run after this point.
        StaticInitializer.initGameplayStatics();
        PlatformService.clearCaches();

        InformationCenter.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.deallocate();
        CameraController.deallocate();
        ControllerManager.deallocate();

        BulletSpawnerPowerUpVariants.deallocate();
        GameObject.clearStatics();
        PlayerCardManager.getInstance().dispose();
        TutorialManager.getInstance().dispose();

        SpaceGrabberGenerator.deallocate();
    }

    /**
     * Controller input only reaches a shown screen; during live play it is ignored here.
     */
    @Override
    public void onControllerInput(int code, int value) {
        if (activeScreen != null) {
            activeScreen.onControllerInput(code, value);
        }
    }

    /**
     * A selected special card is dropped at the tap, converted to game coordinates. In every other
     * case, including no selected card, all cards are deselected.
     */
    public final void handleCardClick(int x, int y) {
        PlayerCard card = PlayerCardManager.getInstance().getCurrentCard();
        if (card != null && card.isSpecial()) {
            card.dropAt(Utility.toGameX(x), Utility.toGameY(y));
        } else {
            PlayerCardManager.getInstance().deselectAll();
        }
    }

    /**
     * Adds twice the pointer movement since the last setDragStart to the player's panOffset.
     * pointerDragged calls setDragStart right afterwards, so each event adds only its own delta.
     * Example: from (100, 200) to (110, 190), panOffset moves by (20, -20).
     */
    public final void panCamera(int x, int y) {
        if (dragStart == null) {
            dragStart = new Point();
        }
        float dx = x - dragStart.x;
        float dy = y - dragStart.y;
        Player p = playerQuery.getPlayer();
        p.panOffset.x += (dx * 2);
        p.panOffset.y += (dy * 2);
    }

    public final void setDragStart(int x, int y) {
        if (dragStart == null) {
            dragStart = new Point();
        }
        dragStart.x = x;
        dragStart.y = y;
    }

    /**
     * Plays the menu sound first, then lets the shown screen handle the back press. During live
     * play, back opens the menu screen.
     */
    @Override
    public void onBackPressed() {

        Game.playMenuSound();
        if (activeScreen != null) {
            activeScreen.onBack();
        } else {
            ViewGameplay.showOverlayScreen();
        }

    }

    /**
     * Only opens the menu during live play; a screen that is already shown stays as it is.
     */
    @Override
    public void pauseView() {
        if (activeScreen == null) {
            ViewGameplay.showOverlayScreen();
        }
    }

    /**
     * Frame order is tween, then any pending screen switch, then either the shown screen or the
     * live frame with GUI and cards. The red effects and overlayScreen update in both cases.
     */
    @Override
    public void update() {
        boolean debugMode = Debug.enabled;
        updateSlowMotion();
        // While GameGDX reports loading, the switch is held and stays pending until a later frame.
        if (!GameGDX.instance.loading) {
            applyPendingScreen();
        }
        if (activeScreen != null) {
            activeScreen.update();
        }
        else {
            updatePlayingFrame();
            PolygonMap.getInstance().getGuiLayer().updateGui();
            PlayerCardManager.getInstance().updateCards();
        }
        redEffectA.update();

        if (overlayScreen != null) {
            overlayScreen.update();
        }
        redEffectB.update();
        // After firing, the timer is stopped so it fires once. Game over is skipped while screen
        // 404 is shown.
        if (retryTimer.update()) {
            retryTimer.stop();
            if (activeScreen == null || activeScreen.id != 404) {
                onGameOver();
            }
        }
    }

    /**
     * Applies the freeze modifier with value 6 to the enemies collected at the last playing frame,
     * and starts the freeze timer and red flash. Enemies that appear afterwards are not frozen.
     */
    public void freezeEnemies() {
        freezeTimer.start();
        redEffectA.start();
        ArrayList<EnemyCustomAnim> enemies = ViewGameplay.getInstance().freezableEnemies;
        for (int i = 0; i < enemies.size(); ++i) {
            enemies.get(i).applyDamageModifier(Bullet.damageModifiers.freeze, 6);
        }
    }

    /**
     * Returns the live guiPowerCells list, not a copy, so callers see later adds and removals.
     */
    public ArrayList<GameObject> getGameObjects() {
        return guiPowerCells;
    }

    public final void loadGameData() {
        savedPowerStock = GameData.powerStock;
        savedPowerReserve = GameData.powerReserve;
        savedPowerBonus = GameData.powerBonus;
        savedPowerExtra = GameData.powerExtra;
        savedPowerLevel = GameData.powerLevel;
    }

    public void saveGameData() {
        GameData.powerStock = savedPowerStock;
        GameData.powerReserve = savedPowerReserve;
        GameData.powerBonus = savedPowerBonus;
        GameData.powerExtra = savedPowerExtra;
        GameData.powerLevel = savedPowerLevel;
    }

    /**
     * Removes the card pool screen from auto adjustment, then shows the first loaded interstitial,
     * start before middle, setting the cooldown to 52. Showing start also caches middle and end.
     * With ads off or none loaded, it goes straight to openLevelScreen; when an ad is shown, this
     * method opens no level screen.
     */
    public void handleLevelEnd() {
        if (PlayerCardManager.getInstance() != null) {
            AutoAdjustGUIElementManager.getInstance().removeScreen(PlayerCardManager.getInstance().getScreenPool());
        }
        if (!Game.adsDisabled && AdManager.isAdLoaded("start")) {
            Game.defaultCooldownSeconds = 52;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            Game.defaultCooldownSeconds = 52;
            AdManager.showAd("middle");
        } else {
            this.openLevelScreen();
        }
    }

    /**
     * Picks the post-level screen by game mode. Side-pack modes set the current area to the pack's
     * area, use the alternate screen for mode 1005 and report the area cleared. Otherwise mode
     * 1001 goes to levelScreen, 1008 and 1009 to their own screens, and any other id to
     * defaultScreen.
     */
    public void openLevelScreen() {
        if (LevelInfo.currentGameMode.sidePackMode) {
            AreaInfo.setCurrentArea(AreaInfo.currentArea.pack.areaId);
            if (LevelInfo.currentGameMode.id == 1005) {
                changeScreen(sidePackAltScreen);
            } else {
                changeScreen(sidePackScreen);
            }
            SidePacksManager.onAreaCleared(AreaInfo.currentArea.pack.areaId);
            return;
        }
        switch (LevelInfo.currentGameMode.id) {
            case 1001:
                // Under fastLoad, the level's area id string is parsed as an int, so a non-numeric
                // id throws NumberFormatException.
                if (PlayerProfile.fastLoad) {
                    AreaInfo.setCurrentArea(Integer.parseInt(LevelInfo.getCurrentLevel().getAreaId()));
                }
                changeScreen(levelScreen);
                if (PlayerProfile.fastLoad) {
                    SidePacksManager.onAreaCleared(Integer.parseInt(LevelInfo.getCurrentLevel().getAreaId()));
                }
                break;
            case 1008:
                changeScreen(mode1008Screen);
                break;
            case 1009:
                changeScreen(mode1009Screen);
                break;
            default:
                changeScreen(defaultScreen);
        }
    }

    /**
     * Makes the same ad choice as handleLevelEnd, but only when Game.shouldShowInterstitial allows
     * it, and with a cooldown of 53. retryTimer is stopped so it cannot trigger again. Without an
     * ad, side-pack modes go to openLevelScreen and all others to showLevelClear.
     */
    public void onGameOver() {
        if (PlayerCardManager.getInstance() != null) {
            AutoAdjustGUIElementManager.getInstance().removeScreen(PlayerCardManager.getInstance().getScreenPool());
        }
        retryTimer.stop();
        if (Game.shouldShowInterstitial() && !Game.adsDisabled && AdManager.isAdLoaded("start")) {
            Game.defaultCooldownSeconds = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (Game.shouldShowInterstitial() && !Game.adsDisabled && AdManager.isAdLoaded("middle")) {
            Game.defaultCooldownSeconds = 53;
            AdManager.showAd("middle");
        } else if (LevelInfo.currentGameMode.sidePackMode) {
            // A won side mission ends on its own summary, which openLevelScreen picks.
            this.openLevelScreen();
        } else {
            this.showLevelClear();
        }
    }

    public void showLevelClear() {
        // Guard so repeated calls while levelClearScreen is active do nothing.
        if (activeScreen != levelClearScreen) {
            PlatformService.onLevelComplete();
            // Evaluated left to right, so the score is divided by the maximum before being
            // multiplied by 100.
            LevelInfo.setCompletionPercent(ScoreManager.getScore() / ScoreManager.getMaxScore() * 100.0f);

            // The middle ad is requested only if it is neither loading nor loaded, so no duplicate
            // request is made.
            if (!Game.adsDisabled && !AdManager.isAdLoading("middle") && !AdManager.isAdLoaded("middle")) {
                AdManager.cacheAd("middle");
            }

            // levelClearUnlockedScreen must be a ScreenLevelClearWithUnlockedInfo here, or the
            // cast throws ClassCastException.
            if (unlockedCards.size() > 0) {
                ((ScreenLevelClearWithUnlockedInfo) levelClearUnlockedScreen).setPlayerCards(unlockedCards);
                changeScreen(levelClearUnlockedScreen);
            } else {
                changeScreen(levelClearScreen);
            }
            PowerUps.activeMultiplier = 1;

        }

    }

    public void startTimer() {
        retryTimer.start();
    }

    /**
     * Once ScreenSaveME has been shown more than 3 times, this ends the level instead of pausing.
     */
    public void showPauseMenu() {
        if (ScreenSaveME.showCount > 3) {
            handleLevelEnd();
        } else {
            changeScreen(pauseScreen);
        }
    }

    /**
     * A released key reaches both the shown screen and, unless the debug free scroller is enabled,
     * the controller.
     */
    @Override
    public void keyReleased(int keyCode, int keyExtra) {
        if (activeScreen != null) {
            activeScreen.keyReleased(keyCode);
        }
        if (!DebugFreeScroller.enabled) {
            ControllerManager.releaseButton(keyCode, keyExtra);
        }
    }

    /**
     * The drag start is recorded on every press, so the first pointerDragged delta is measured
     * from here. A shown screen takes the press and ends the method.
     */
    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        setDragStart(x, y);
        if (Debug.enabled && activeScreen == null) {
            CinematicManager.pointerPressed(pointerId, x, y);
        }

        if (activeScreen != null) {
            activeScreen.pointerPressed(pointerId, x, y);
            return;
        }
        // During live play, a press first drops the current card's selection.
        PlayerCard card = PlayerCardManager.getInstance().getCurrentCard();
        if (card != null) {
            card.unselectCard();
        }
        // findGameObjectAt scans all of guiPowerCells itself. On a hit it plays sound 777, sets
        // the cell homing and selects the next active cell, then breaks out; an empty list skips
        // this.
        for (int i = 0; i < guiPowerCells.size(); i++) {
            GUIPowerCell cell = (GUIPowerCell) findGameObjectAt(x, y, ViewGameplay.guiPowerCells, true);
            if (cell != null) {
                SoundManager.playSound(777, false);
                cell.isHoming = true;
                cell.selectNextActiveCell();
                break;
            }
        }
        // Whether the card manager consumed the press seeds touchHandled, which handleCellTap
        // later checks.
        boolean touchHandled = PlayerCardManager.getInstance().touchPressed(x, y);

        // This hit test runs before this press's depth sort, on the order left by the previous
        // press plus any objects added since.
        if (ViewGameplay.touchableObjects.size() > 0) {
            GameObject objectAt = findObjectAtPoint(x, y, ViewGameplay.touchableObjects, false);
            if (objectAt != null) {
                objectAt.onExternalEvent(456, null);
                touchHandled = true;
            }
        }

        // After sorting by ascending depth, findGameObjectAt returns the lowest-depth hit. A miss
        // falls through to the player cells.
        sortByDepth(ViewGameplay.touchableObjects);
        if (ViewGameplay.touchableObjects.size() > 0) {
            GameObject hitObject = findGameObjectAt(x, y, ViewGameplay.touchableObjects, false);
            if (hitObject != null) {
                hitObject.onExternalEvent(621, null);
            }
            if (hitObject == null) {
                handleCellTap(x, y, touchHandled);
            }
        } else {
            handleCellTap(x, y, touchHandled);
        }

        // The tutorial close button is checked after every other press handler has run.
        if (tutorialPanel != null) {
            float x2 = Utility.toGameX(x);
            float y2 = Utility.toGameY(y);
            if (tutorialPanel.closeButton != null && tutorialPanel.closeButton.isTouched(x2, y2)) {
                tutorialPanel.close();
                return;
            }
        }
    }

    /**
     * Maps screen ids to codes: 400, the id showLoadingScreen gives ScreenLoading, maps to 3; 401
     * to 4; 404 to 5; 405 to 6. Live play and any other screen give -1.
     */
    @Override
    public int getScreenCode() {
        if (activeScreen == null) {
            return -1;
        }
        switch (activeScreen.id) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                return 5;
            case 405:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Clears lasers and respawns, stores each player's inventory, drops the active screen without
     * disposing it, snapshots GameData's power values into instance and stops all sounds. It then
     * changes to state 1 or pushes view 500 to re-enter gameplay. It needs both instance and
     * playerQuery to be set.
     */
    static public void exitGameplay(boolean goToMainMenu) {
        Laser.clearAll();
        Respawner.reset();
        Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator();
        while (it.hasNext()) {
            PlayerInventory.store(it.next());
        }
        activeScreen = null;

        instance.loadGameData();

        SoundManager.stopAllSounds();
        if (goToMainMenu) {
            GameManager.changeState(1);
        } else {
            Game.pushView(500);
        }
    }

    /**
     * In non-release builds, key 159 stops the player's vertical motion, plays the exit animation
     * and runs onGameOver, while 157 and 165 open the pause menu. Key 109 changes to state 2 only
     * while the debug camera is on.
     */
    @Override
    public void keyPressed(int keyCode, int keyExtra) {
        if (!Game.isReleaseMode) {
            if (keyCode == 159) {
                playerQuery.getPlayer().velocity.y = 0;
                playerQuery.getPlayer().animation.spineSkeleton.setAnimation(PlatformService.getId("exit"), false);
                this.onGameOver();
            }
            if (keyCode == 157) {
                this.showPauseMenu();
            }
            if (keyCode == 165) {
                this.showPauseMenu();
            }
        }
        if (Debug.enabled) {
            CinematicManager.keyPressed(keyCode);
        }
        if (keyCode == 109 && CameraController.isDebugCamera()) {
            GameManager.changeState(2);
        }

        if (!DebugFreeScroller.enabled) {
            ControllerManager.pressButton(keyCode, keyExtra);
        }
    }

    /**
     * A lost controller opens the menu only during live play.
     */
    @Override
    public void onControllerDisconnected() {
        if (activeScreen == null) {
            PlatformService.log("Controller", "Controller Disconnected");
            ViewGameplay.showOverlayScreen();
        }
    }

    /**
     * With a positive duration, it records the current player speed and timeScale as start values
     * and lets updateSlowMotion ease toward the targets; otherwise it applies the targets at once.
     * The music change is applied immediately in both cases, based on the targets. Example:
     * beginTween(0.5f, 0.3f, 0.5f) eases over 500 ms, which takes 32 calls of 16 ms.
     */
    static public void beginTween(float targetScale, float targetTimeScale, float duration) {
        if (duration > 0.0f) {
            ViewGameplay.tweenElapsed = 0;
            ViewGameplay.tweenActive = true;
            ViewGameplay.tweenTargetScale = targetScale;
            ViewGameplay.tweenTargetTimeScale = targetTimeScale;
            ViewGameplay.tweenDuration = duration;
            ViewGameplay.tweenStartScale = Player.speedScale;
            ViewGameplay.tweenStartTimeScale = ViewGameplay.timeScale;
            applyMusicSlowdown(targetScale, targetTimeScale);
        } else {
            applyMusicSlowdown(targetScale, targetTimeScale);
            setTimeScale(targetScale, targetTimeScale);
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // The card manager sees every release, even while a screen is shown.
        PlayerCardManager.getInstance().touchReleased(x, y);

        if (activeScreen != null) {
            activeScreen.pointerReleased(pointerId, x, y);
            return;
        }
        // The loop walks a copy, so handlers that change touchableObjects during event 622 do not
        // shift it.
        pressedObjects.addAll(touchableObjects);
        for (int i = 0; i < pressedObjects.size(); i++) {
            GameObject objectAt = isObjectHitAt(x, y, pressedObjects, i);
            if (objectAt != null) {
                // When the pressed player is itself hit, it is cleared here so it does not get a
                // second 622 below.
                if (objectAt.equals(pressedPlayer)) {
                    pressedPlayer = null;
                }
                Debug.log("OnRelease " + objectAt);
                objectAt.onExternalEvent(622, null);
            }
        }
        pressedObjects.clear();
        if (pressedPlayer != null) {
            pressedPlayer.onExternalEvent(622, null);
            pressedPlayer = null;
        }
        // Only the tracked pointer, with input unlocked, dispatches the drag, touches the HUD and
        // can open the menu through the pause icon.
        if (touchId == pointerId && !inputLocked) {
            if (!DebugFreeScroller.enabled) ControllerManager.dispatchTouchDrag(pointerId, x, y);
            HUDManager.onTouch(pointerId, x, y);
            if (HUDManager.isPauseIconPressed(x, y)) {
                Game.playMenuSound();
                ViewGameplay.showOverlayScreen();
            }
        }
    }

    // Music volume is only reapplied when the time scale is, or becomes, normal
    static public void applyMusicSlowdown(float scale, float timeScale) {
        // Returns early while both the current and the target time scale are slowed, so the volume
        // changes only on entering or leaving slow motion. A normal target sets Game.defaultScale
        // to 1 and any slowed target sets it to 0.3; the music's current volume is then passed
        // back to setVolume. Example: from timeScale 1, beginTween(1, 0.5, d) sets 0.3.
        if (ViewGameplay.timeScale != 1.0f && timeScale != 1.0f) {
            return;
        }
        if (scale == 1.0f && timeScale == 1.0f) {
            if (PlayerProfile.isMusicEnabled() && MusicManager.currentMusic != null) {
                float volume = MusicManager.currentMusic.getVolume();
                Game.defaultScale = 1.0f;
                MusicManager.setVolume(volume);
            }
        } else {
            if (PlayerProfile.isMusicEnabled() && MusicManager.currentMusic != null) {
                float volume = MusicManager.currentMusic.getVolume();
                Game.defaultScale = 0.3f;
                MusicManager.setVolume(volume);
            }
        }
    }

    /**
     * In-place insertion sort by ascending depth. It is stable, because only strictly greater
     * depths are shifted, so equal depths keep their order.
     */
    public final void sortByDepth(ArrayList<GameObject> objects) {
        for (int i = 1; i < objects.size(); ++i) {
            GameObject temp = objects.get(i);
            int j = i;
            while (j > 0 && objects.get(j - 1).depth > temp.depth) {
                objects.set(j, objects.get(j - 1));
                --j;
            }
            objects.set(j, temp);
        }
    }

    /**
     * Returns the first object, in list order, whose isTouched accepts the point converted to game
     * coordinates, or null.
     */
    public final GameObject findObjectAtPoint(int x, int y, ArrayList<GameObject> objects, boolean all) {
        float mx = Utility.toGameX(x);
        float my = Utility.toGameY(y);
        for (int i = 0; i < objects.size(); ++i) {
            GameObject obj = objects.get(i);
            if (obj.isTouched(mx, my)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * contains check so each cell is registered once even if added again.
     */
    public static void addPlayerCell(PlayerCell cell) {
        if (!ViewGameplay.playerCells.contains(cell)) {
            ViewGameplay.playerCells.add(cell);
        }
    }

    public static void setPressedPlayer(EnemyCustomAnimPlayer target) {
        pressedPlayer = target;
    }


    /**
     * playerQuery and PlayerSupplies are released before the re-entry guard, so a nested call
     * still clears them. The rest runs once per outermost call, and the flag is reset at the end
     * so a later disposeAssets works again.
     */
    @Override
    public void disposeAssets() {
        if (playerQuery != null) {
            playerQuery.deallocate();
        }
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (cleanupInProgress) {
            return;
        }
        cleanupInProgress = true;
        if (activeScreen != null) {
            activeScreen.dispose();
        }
        activeScreen = null;
        if (menuScreen != null) {
            menuScreen.dispose();
        }
        menuScreen = null;
        if (levelScreen != null) {
            levelScreen.dispose();
        }
        levelScreen = null;
        if (levelClearScreen != null) {
            levelClearScreen.dispose();
        }
        levelClearScreen = null;
        if (pauseScreen != null) {
            pauseScreen.dispose();
        }
        pauseScreen = null;
        if (retryScreen != null) {
            retryScreen.dispose();
        }
        retryScreen = null;
        if (fadeInScreen != null) {
            fadeInScreen.dispose();
        }
        fadeInScreen = null;
        if (spareScreen != null) {
            spareScreen.dispose();
        }
        spareScreen = null;
        if (reserveScreen != null) {
            reserveScreen.dispose();
        }
        reserveScreen = null;
        if (standbyScreen != null) {
            standbyScreen.dispose();
        }
        standbyScreen = null;
        if (overlayScreen != null) {
            overlayScreen.dispose();
        }
        overlayScreen = null;
        if (defaultScreen != null) {
            defaultScreen.dispose();
        }
        defaultScreen = null;
        if (sidePackScreen != null) {
            sidePackScreen.dispose();
        }
        sidePackScreen = null;
        if (sidePackAltScreen != null) {
            sidePackAltScreen.dispose();
        }
        sidePackAltScreen = null;
        if (cachedScreen != null) {
            cachedScreen.dispose();
        }
        cachedScreen = null;
        if (heldScreen != null) {
            heldScreen.dispose();
        }
        heldScreen = null;
        if (mode1008Screen != null) {
            mode1008Screen.dispose();
        }
        mode1008Screen = null;
        if (mode1009Screen != null) {
            mode1009Screen.dispose();
        }
        mode1009Screen = null;
        if (parkedScreen != null) {
            parkedScreen.dispose();
        }
        parkedScreen = null;
        if (guiObject != null) {
            guiObject.dispose2();
        }
        guiObject = null;
        if (tutorialPanel != null) {
            this.tutorialPanel.destroy();
        }
        tutorialPanel = null;
        if (messageTimer != null) {
            messageTimer.deallocate();
        }
        messageTimer = null;
        // Nulling entries of this array would not clear the fields, so each field is set to null
        // by name below.
        Screen[] levelScreens = {poolSelectionScreen, resetScreen, warningScreen, tutorialScreen, bossFightScreen};
        for (Screen screen : levelScreens) {
            if (screen != null) {
                screen.dispose();
            }
        }
        poolSelectionScreen = null;
        resetScreen = null;
        warningScreen = null;
        tutorialScreen = null;
        bossFightScreen = null;
        cleanupInProgress = false;
    }

    /**
     * The screen shown over gameplay, or null during live play.
     */
    @Override
    public Screen getCurrentScreen() {
        return activeScreen;
    }

    /**
     * A booster has ended: it is no longer recorded as the active one, so a later deactivate call
     * does nothing.
     */
    public void onBoosterDeactivated() {
        LaserBooster.activeInstance = null;
    }

    /**
     * Pointer moves reach the controller during live play or while screen 403 is shown.
     */
    @Override
    public void pointerMoved(int x, int y) {
        if (activeScreen == null || activeScreen.id == 403) {
            ControllerManager.dispatchPointerMove(x, y);
        }
    }

    @Override
    public void onEntityCreated(Entity entity) {
        // Only logs; creation needs no other handling here.
        Debug.log("Entity Create Event " + entity.getName());
    }

    public void removePowerCell(GUIPowerCell powerCell) {
        guiPowerCells.remove(powerCell);
    }

    /**
     * Background pass: either the shown screen's background, or the world plus the menu cards
     * offset by the map's camera offset. The world path needs a loaded map.
     */
    @Override
    public void paint(PolygonSpriteBatch batch) {
        if (playerQuery != null && playerQuery.getPlayer() != null) {
            DebugScreenDisplay.addElement("drawOrder", playerQuery.getPlayer().drawOrder);
        }

        if (activeScreen != null) {
            activeScreen.paintBackground(batch);
        } else {
            drawWorld(batch);
            PlayerCardManager.getInstance().drawMenuCards(batch, PolygonMap.getInstance().cameraOffset);
        }
    }

    /**
     * Sets standard alpha blending first. During live play, a non-null camera replaces the HUD
     * layers, while the map overlay and red effects draw in either case. With a screen shown, only
     * the screen paints. Camera debug and debug info draw last, over everything.
     */
    @Override
    public void paintWithAlpha(PolygonSpriteBatch batch, float alpha) {
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (activeScreen == null) {
            if (camera != null) {
                camera.paint(batch);
            } else {
                if (Debug.enabled) {
                    ScoreManager.paintDebug(batch);
                }
                if (leftHealthBar != null) {
                    leftHealthBar.renderHud(batch);
                }
                if (rightHealthBar != null) {
                    rightHealthBar.renderHud(batch);
                }
                ControllerManager.dispatchEvent(batch);
                HUDManager.draw(batch);
                PlayerCardManager.getInstance().draw(batch);
                TutorialManager.getInstance().render(batch);
                PolygonMap.getInstance().getGuiLayer().paintGui(batch);
            }
            PolygonMap.getInstance().paintOverlay(batch);
            redEffectA.paint(batch);
            redEffectB.paint(batch);
        } else {
            activeScreen.paint(batch);
        }
        CameraController.paintDebug(batch);
        drawDebugInfo(batch);
    }

    static public void placeholderStatic() {
    }

    /**
     * With a card selected and an empty, enabled cell under the tap, the tutorial's touch switch
     * for that cell advances and the card is placed on it. Otherwise, if nothing earlier took the
     * touch and no tutorial is running, handleCardClick either drops a special card or deselects.
     */
    public final void handleCellTap(int x, int y, boolean touchHandled) {
        PlayerCell playerCell = findPlayerCellAt(x, y, ViewGameplay.playerCells);
        if (PlayerCardManager.getInstance().getCurrentCard() != null) {
            if (playerCell != null && playerCell.getState() == PlayerCell.states.empty) {
                TutorialManager.getInstance().advanceTouchSwitch(playerCell.uniqueId.intValue());
                PlayerCardManager.getInstance().getCurrentCard().placeOn(playerCell, null);
            } else {
                if (!touchHandled) {
                    if (TutorialManager.getInstance().isEnabled()) {
                        return;
                    }
                    handleCardClick(x, y);
                }
            }
        } else {
            if (!touchHandled) {
                if (TutorialManager.getInstance().isEnabled()) {
                    return;
                }
                handleCardClick(x, y);
            }
        }
    }

    /**
     * Returns the first enabled cell, in list order, whose collision contains the point. Disabled
     * cells are passed over even when hit.
     */
    public final PlayerCell findPlayerCellAt(int screenX, int screenY, ArrayList<PlayerCell> cells) {
        float x = Utility.toGameX(screenX);
        float y = Utility.toGameY(screenY);
        for (int i = 0; i < cells.size(); i++) {
            PlayerCell cell = cells.get(i);
            if (cell.collision.isInside(x, y) && cell.isEnabled()) {
                return cell;
            }
        }
        return null;
    }

    public void placeholder() {

    }

    @Override
    public void paintShapes(ModelBatch renderer) {

    }

    /**
     * With checkWithoutMatrix true, the raw shape is tested. With false, the test is wrapped in
     * applyMatrix and resetMatrix so the object's transform is used and then undone. Null entries
     * are skipped, and the first hit in list order wins.
     */
    public final GameObject findGameObjectAt(int screenX, int screenY, ArrayList<GameObject> objects, boolean checkWithoutMatrix) {
        float x = Utility.toGameX(screenX);
        float y = Utility.toGameY(screenY);
        for (int i = 0; i < objects.size(); i++) {
            GameObject gameObject = objects.get(i);
            if (gameObject != null) {
                if (!checkWithoutMatrix)
                    gameObject.collision.applyMatrix();

                boolean didTouch = gameObject.collision.isInside(x, y);
                if (!checkWithoutMatrix)
                    gameObject.collision.resetMatrix();

                if (didTouch) {
                    return gameObject;
                }
            }
        }
        return null;
    }

    /**
     * Tests the single entry at index, which must lie within the list, with its matrix applied and
     * then reset.
     */
    public final GameObject isObjectHitAt(int screenX, int screenY, ArrayList<GameObject> objects, int index) {
        float x = Utility.toGameX(screenX);
        float y = Utility.toGameY(screenY);
        GameObject gameObject = objects.get(index);
        gameObject.collision.applyMatrix();
        boolean didTouch = gameObject.collision.isInside(x, y);
        gameObject.collision.resetMatrix();
        if (didTouch) {
            return gameObject;
        } else {
            return null;
        }
    }

    /**
     * Drags reach a shown screen. They also dispatch a touch and pan the camera during live play
     * or while screen 421 is shown, for the tracked pointer with input unlocked. setDragStart
     * after panCamera makes the next delta relative to this event.
     */
    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (activeScreen != null) {
            activeScreen.pointerDragged(pointerId, x, y);
        }
        if ((activeScreen == null || activeScreen.id == 421)
                && touchId == pointerId && !inputLocked) {
            ControllerManager.dispatchTouchDown(pointerId, x, y);
            panCamera(x, y);
            setDragStart(x, y);
        }
    }

    @Override
    public void resumeView() {

    }

    /**
     * Treats the text as an entity name: the camera follows the entity if it exists, and an error
     * is shown if not. A shown screen receives the name either way.
     */
    @Override
    public void onTextInput(int eventID, String entityName) {
        Entity entity = PolygonMap.entityMap.get(entityName);
        if (entity == null) {
            GameError.showError("Entity Not Found: " + entityName);
        } else {
            CameraController.follow(entity);
        }
        if (activeScreen != null) {
            activeScreen.onMessage(entityName);
        }
    }

    /**
     * Alerts 2007 and 2008 grant product strings[0] with a last argument of 1 or 0, unless button
     * 1 was chosen, which returns before the screen forwarding below. Alerts 2012 and 2013 grant
     * with 2 for any button. 2006 during live play opens the quit dialog, and button 0 on that
     * dialog pushes view 517 and clears the view stack. Any alert that does not return early also
     * reaches a shown screen.
     */
    @Override
    public void dispatchMessage(int alertNumber, int buttonIndex, String[] strings) {
        if (alertNumber == 2007) {
            if (buttonIndex == 1) {
                return;
            }
            ShopManagerV2.grantProduct(strings[0], 100, 1);
        } else if (alertNumber == 2008) {
            if (buttonIndex == 1) {
                return;
            }
            ShopManagerV2.grantProduct(strings[0], 100, 0);
        } else if (alertNumber == 2012) {
            ShopManagerV2.grantProduct(strings[0], 100, 2);
        } else if (alertNumber == 2013) {
            ShopManagerV2.grantProduct(strings[0], 100, 2);
        } else if (activeScreen == null && alertNumber == 2006) {
            PlatformService.showDialog(Constants.QUIT_ALERT_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (Constants.QUIT_ALERT_ID == alertNumber && buttonIndex == 0) {
            Game.pushView(517);
            StackOfViewsEntered.clear();
        }
        if (activeScreen != null) {
            activeScreen.handleInput(alertNumber, buttonIndex, strings);
        }

    }

    @Override
    public void onEntityDestroyed(Entity entity) {
        // Only logs; destruction needs no other handling here.
        Debug.log("Entity Destroy Event " + entity.getName());
    }

    /**
     * Copies into the shared static list rather than keeping the caller's list. The parameter
     * shadows the field, hence the class prefix.
     */
    public void setUnlockedCards(ArrayList<PlayerCard> unlockedCards) {
        ViewGameplay.unlockedCards.clear();
        ViewGameplay.unlockedCards.addAll(unlockedCards);
    }

    public void addPowerCell(GUIPowerCell guiPowerCell) {
        guiPowerCells.add(guiPowerCell);
    }
}
