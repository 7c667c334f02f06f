/*
 * Shows a pause overlay on top of the frozen gameplay world, drawn with a Spine skeleton whose
 * collision boxes act as buttons. show pauses the music, plays ENTER and sets the timer scale to
 * 0; hide and deallocate restore it to 1. A pointer release, or key 118 on the selected button,
 * records an action code and plays a click animation. onAnimationComplete then toggles a setting,
 * resumes play or opens a quit or restart dialog. A "Yes" answer in handleInput sets
 * actionPending, and update then hands control to handleAction, which runs the quit or restart
 * after a short delay. The static fields paused, pausedGun and restartScreen and the static
 * resumeGameplay are shared across instances.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

/**
 * This pause overlay is driven by a Spine skeleton whose collision boxes act as buttons. Clicks
 * play animations, and their ids drive the effects in onAnimationComplete.
 */
public class ScreenPause extends Screen {
    /**
     * Re-entry guard for releaseResources.
     */
    public boolean releasing = false;
    /**
     * When set, these toggles show frame 0 when their setting is on and frame 1 when it is off,
     * via updateMusicToggle.
     */
    public GUIObject soundToggle;
    public GUIObject musicToggle;
    /**
     * Built from the skeleton in loadAssets; pointerReleased asks it which named box lies under a
     * point.
     */
    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public GameFont font;
    /**
     * The "missionName" bone; the level label is centred on it.
     */
    public Bone missionLabel;
    /**
     * loadAssets plays PAUSED instead of ENTER when this is set; hide and resetStatics clear it.
     */
    public static boolean paused = false;
    /**
     * onRestartAnimComplete acts only when this is set; loadAssets clears it.
     */
    public static ScreenPauseRestart restartScreen;
    /**
     * Once set, every update calls handleAction instead of updating the skeleton.
     */
    public boolean actionPending;
    /**
     * 1 is exit, 2 is resume and 3 is restart (from pointerReleased); 6 is also handled in
     * handleAction.
     */
    public int selectedAction;
    /**
     * Post-increment counter for actions 1 and 3: calls that see 0 and 1 return early, so the
     * action runs on the third update after actionPending is set.
     */
    public int actionFrames;

    /**
     * releaseReferences releases the gun and then clears it; resetStatics only drops the
     * reference.
     */
    public static Gun pausedGun;

    public ScreenPause(int id, GameView v) {
        super(id, v, "ScreenPause");
        load();
    }

    /**
     * Frees the shared static resources and clears their fields.
     */
    public static void releaseReferences() {
        if (pausedGun != null) pausedGun.release();
        pausedGun = null;
        if (restartScreen != null) {
            restartScreen.releaseResources();
        }
        restartScreen = null;
    }

    public static void resetStatics() {
        paused = false;
        pausedGun = null;
    }

    @Override
    public void releaseResources() {
        if (releasing) return;
        releasing = true;
        // The bone belongs to the skeleton, so its reference is dropped before the skeleton is
        // disposed; the base class releases last.
        missionLabel = null;
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        super.releaseResources();
        releasing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // Dims a rectangle reaching 20% beyond each screen edge: for a 1280-wide screen it starts
        // at x = -256 and is 1792 wide.
        Bitmap.fillRect(spriteBatch, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.draw(spriteBatch, skeleton.skeleton);
        // Level id 0 shows its name alone; any other level gets the prefix "Level ".
        String missionText = LevelInfo.getCurrentLevel().getId() == 0 ? LevelInfo.getCurrentLevel().getName() : "Level " + LevelInfo.getCurrentLevel().getName();
        // The text is drawn at scale 2, so the halved width and line height are doubled: a
        // 50-pixel string is 100 pixels wide when drawn, and starting at boneX - 50 centres it.
        font.drawScaled(spriteBatch, missionText, missionLabel.getWorldX() - font.measureWidth(missionText) / 2f * 2, missionLabel.getWorldY() - font.getLineHeight() / 2f * 2, 2);
        if (Debug.debugMode) {
            Bitmap.drawPoint(spriteBatch, missionLabel.getWorldX(), missionLabel.getWorldY());
        }

    }


    @Override
    public void paintBackground(PolygonSpriteBatch spriteBatch) {
        // The frozen gameplay world is drawn behind the overlay.
        ViewGameplay.getInstance().drawWorld(spriteBatch);
    }

    @Override
    public void keyPressed(int keyCode) {
        // Key 122 is ignored on press only; keyReleased still passes it to the selector.
        if (keyCode == 122)
            return;


        if (buttonSelector != null) {
            buttonSelector.onKeyDown(keyCode);

            // Key 118 on down and up is turned into a pointer press and release at the selected
            // button's centre. Since pointerPressed is empty, only the release acts.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null)
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
        }
    }

    @Override
    public void keyReleased(int keyCode) {

        if (buttonSelector != null) {
            buttonSelector.onKeyUp(keyCode);

            // Releasing key 118 runs the same box hit test that a real pointer release runs, at
            // the selected button's anchor.
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null)
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releasing on a box only records selectedAction and plays a click animation. The toggles
        // and dialogs happen later in onAnimationComplete, keyed by that animation id.
        String key = collision.getBoxNameAt(x, y);
        // Any other box name selects nothing and plays no animation.
        if (key.equals("resume_box")) {
            selectedAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.RESUME, 1);
        } else if (key.equals("restart_box")) {
            selectedAction = 3;
            skeleton.setAnimation(Constants.pauseAnimConstants.RESTART, 1);
        } else if (key.equals("exit_box")) {
            selectedAction = 1;
            skeleton.setAnimation(Constants.pauseAnimConstants.EXIT, 1);
        } else if (key.equals("sound_box")) {
            // The click animation is chosen from the current setting; the setting itself flips
            // only when the animation completes.
            if (PlayerProfile.isSoundEnabled()) skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_ON_CLICK, 1);
            else skeleton.setAnimation(Constants.pauseAnimConstants.SOUND_OFF_CLICK, 1);
        } else if (key.equals("music_box")) {
            if (PlayerProfile.isMusicEnabled()) skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_ON_CLICK, 1);
            else skeleton.setAnimation(Constants.pauseAnimConstants.MUSIC_OFF_CLICK, 1);
        } else if (key.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_ON_CLICK, 1);
            else skeleton.setAnimation(Constants.pauseAnimConstants.VIBRATION_OFF_CLICK, 1);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerMoved(int x, int y) {
        // Forwards pointer movement to the selector, so hovering can change the selected button.
        if (buttonSelector != null)
            buttonSelector.onPointerMoved(x, y);
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void handleInput(int tag, int result, String[] values) {
        // Tags 1 and 3 match the quit and restart dialogs shown in onAnimationComplete, and result
        // 0 is the first button, "Yes": update then runs the chosen action (handleAction).
        // Any other result replays ENTER in a loop.
        if (tag == 1) {
            if (result == 0) {
                actionPending = true;
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.ENTER, -1);
            }
        } else if (tag == 3) {
            if (result == 0) {
                actionPending = true;


            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.ENTER, -1);
            }
        }
    }

    @Override
    public void show() {
        // Music is paused here, while sounds pause when the ENTER animation id reaches
        // onAnimationComplete. Game.isLoaded stays true until hide.
        MusicManager.pause();
        skeleton.setAnimation(Constants.pauseAnimConstants.ENTER, 1);
        Game.isLoaded = true;
        // The level's time stands still while the screen is shown.
        GameManager.gameTimer.setScale(0f);
    }

    @Override
    public void deallocate() {
        // Restores normal time flow, so deallocating the screen while it is shown does not leave
        // the game timer frozen.
        GameManager.gameTimer.setScale(1f);
        if (restartScreen != null) {
            restartScreen.deallocate();
        }
        Deallocator.deallocate(this, null, false);
    }


    @Override
    public void onBack() {
        // Back resumes at once, without playing the RESUME animation.
        resumeGameplay();
    }

    @Override
    public void hide() {
        // Clears the paused flag and restores the timer scale that show set to 0.
        Game.isLoaded = false;
        paused = false;
        GameManager.gameTimer.setScale(1f);
    }

    @Override
    public void loadAssets() {
        BitmapCacher.loadPauseBitmaps();
        skeleton = new SpineSkeleton(this, BitmapCacher.pauseSkeletonData);
        collision = new CollisionSpine(skeleton.skeleton);
        missionLabel = skeleton.skeleton.findBone("missionName");
        // Game.secondaryFont is used only when no font has been set yet.
        if (font == null)
            font = Game.secondaryFont;
        restartScreen = null;
        if (!paused) skeleton.setAnimation(Constants.pauseAnimConstants.ENTER, 1);
        else skeleton.setAnimation(Constants.pauseAnimConstants.PAUSED, 1);
    }

    @Override
    public void update() {
        // The selector is updated even on frames where a pending action takes over.
        if (buttonSelector != null)
            buttonSelector.update();
        if (actionPending) {
            handleAction();
            return;
        }


        // The skeleton is re-centred on every frame, so it follows changes to the screen size.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();

        // Attachments are reapplied from PlayerProfile on every frame, so they match the current
        // settings.
        updateSoundToggle();
        updateMusicToggle();
        emptyHook();
        updateVibrationToggle();

        if (Game.isPromoBuild) {
            buttonSelector.selectButtonByName("pcBound");
        }
    }

    /**
     * Codes other than 1, 2, 3 and 6 do nothing.
     */
    public final void handleAction() {

        switch (selectedAction) {
            case 1:
                if (actionFrames++ < 2)
                    return;

                // Quitting clears the checkpoint, refills lives if none are left, saves an unsaved
                // profile and removes this level's score from the total: a score of 5000 with a
                // level score of 1200 becomes 3800.
                ViewGameplay.checkpointInfo = null;
                if (PlayerProfile.getLives() <= 0) {
                    PlayerProfile.refillLives();
                }
                Laser.clearAll();
                if (!PlayerProfile.saved)

                    PlayerProfile.save();
                ScoreManager.setScore(ScoreManager.getScore() - ScoreManager.getLevelScore());
                Game.isLoaded = false;
                // A quit from level 3 or later pushes view 505, otherwise 516.
                Game.pushView(LevelInfo.getCurrentLevelNumber() > 2 ? 505 : 516);
                CustomBulletManager.getInstance().dispose();

                break;
            case 2:
                resumeGameplay();
                break;
            case 3:
                if (actionFrames++ < 2)
                    return;

                // Restart refills lives if none are left, clears the checkpoint, exits gameplay
                // and then saves an unsaved profile.
                if (PlayerProfile.getLives() <= 0) {
                    PlayerProfile.refillLives();
                }
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.exitGameplay(false);
                if (!PlayerProfile.saved)

                    PlayerProfile.save();

                break;

            case 6:
                // Pushes view 517 and clears the stack of entered views.
                Game.isLoaded = false;
                Game.pushView(517);
                StackOfViewsEntered.clear();
                break;

        }

    }

    public void emptyHook() {

    }

    /**
     * Swaps the "music" slot's attachment, and also sets the frames of both GUI toggles (sound as
     * well as music).
     */
    public void updateMusicToggle() {
        if (PlayerProfile.isMusicEnabled()) {
            skeleton.skeleton.setAttachment("music", "MUSIC");
        } else {
            skeleton.skeleton.setAttachment("music", "MUSIC_off");
        }
        if (musicToggle != null) {
            musicToggle.frameIndex = PlayerProfile.isMusicEnabled()?0:1;
        }
        if (soundToggle != null) {
            soundToggle.frameIndex = PlayerProfile.isSoundEnabled()?0:1;
        }
    }

    public final void reverseToggleAnim() {
        // Once a toggle is applied, the skeleton loops IDLE.
        skeleton.setAnimation(Constants.pauseAnimConstants.IDLE, -1);
    }

    public void updateSoundToggle() {
        if (PlayerProfile.isSoundEnabled()) {
            skeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            skeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void updateVibrationToggle() {
        if (PlayerProfile.vibrationEnabled) {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    public static int getLevelNumber() {
        // In area mode this is the number of the area's selected level; otherwise it is the
        // current level's index.
        if (LevelInfo.getCurrentLevel().isAreaMode) {
            return AreaInfo.currentArea.selectedLevel.number;
        } else {
            return LevelInfo.getCurrentLevel().getIndex();
        }
    }

    public static void onRestartAnimComplete() {
        // This does nothing unless restartScreen is set. The cast assumes menuScreen holds a
        // ScreenPause.
        if (restartScreen == null) {
            return;
        }
        // Closes the current screen, stores the level number to replay and plays RESTART_FINISH
        // once.
        GameManager.currentView.getCurrentScreen().close();
        PlayerProfile.setSelectedLevel(ScreenPause.getLevelNumber());
        ((ScreenPause) ViewGameplay.menuScreen).skeleton.setAnimation(Constants.pauseAnimConstants.RESTART_FINISH,1);
    }

    /**
     * Returns to gameplay by clearing the screen and resuming sounds and music. The RESUME
     * animation and action 2 both use it.
     */
    public static void resumeGameplay() {
        InputToGameMapper.setActive(false);
        // Removing the current screen returns to gameplay; sounds and music resume only after
        // that.
        ViewGameplay.changeScreen(null);
        ControllerManager.updateAll();
        Debug.print("--------------------on exit Anim complete");
        SoundManager.resumeAll();
        MusicManager.resume();
    }

    @Override
    public void onAnimationComplete(int animationID) {
        // Sounds pause only when the entry animation finishes; this check is separate from the
        // chain below.
        if (animationID == Constants.pauseAnimConstants.ENTER){
            SoundManager.pauseAll();
        }
        if (animationID == Constants.pauseAnimConstants.EXIT) {
            // Tag 1 and button order ("Yes" at index 0) match what handleInput expects; the
            // restart dialog uses tag 3 in the same way.
            PlatformService.showDialog(1, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        } else if (animationID == Constants.pauseAnimConstants.RESTART) {
            PlatformService.showDialog(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        } else if (animationID == Constants.pauseAnimConstants.RESUME) {
            resumeGameplay();
        } else if (animationID == Constants.pauseAnimConstants.MUSIC_ON_CLICK || animationID == Constants.pauseAnimConstants.MUSIC_OFF_CLICK) {
            // The stored setting is flipped, then the attachments are refreshed and the music
            // manager is notified.
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            updateMusicToggle();
            MusicManager.onMusicToggled();
            reverseToggleAnim();
        } else if (animationID == Constants.pauseAnimConstants.SOUND_ON_CLICK || animationID == Constants.pauseAnimConstants.SOUND_OFF_CLICK) {
            PlayerProfile.setSoundEnabled(!PlayerProfile.isSoundEnabled());
            updateSoundToggle();
            SoundManager.onSoundToggled();
            reverseToggleAnim();
        } else if (animationID == Constants.pauseAnimConstants.VIBRATION_ON_CLICK|| animationID == Constants.pauseAnimConstants.VIBRATION_OFF_CLICK) {
            PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);
            updateVibrationToggle();
            reverseToggleAnim();
        }
    }
}
