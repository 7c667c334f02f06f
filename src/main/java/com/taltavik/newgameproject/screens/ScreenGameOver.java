/*
 * Shows the standard game-over screen as a Spine skeleton centred over a dimmed backdrop, with its
 * buttons as named collision boxes inside the skeleton. show stops sounds, pauses music, plays the
 * appear animation and logs a Level_Fail analytics event. A press on quitBox or restartBox plays
 * the matching animation. Completions then chain through onAnimationComplete: appear leads to
 * looping idle, a button animation leads to disappear, and disappear leads to either a gameplay
 * restart or screen 505 or 516. restartRequested carries the choice across those animations and is
 * cleared in loadAssets and pause.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class ScreenGameOver extends Screen {
    public SpineSkeleton skeleton;
    /**
     * Hit-test helper over the skeleton's boxes. update refreshes it after the skeleton, so the
     * boxes match the current pose.
     */
    public CollisionSpine collisionSpine;

    /**
     * Animation ids are looked up by name once at class load, and onAnimationComplete compares
     * against them.
     */
    public static final int idleAnim = PlatformService.getId("idle");
    public static final int appearAnim = PlatformService.getId("appear");
    public static final int dissappearAnim = PlatformService.getId("dissappear");
    public static final int restartAnim = PlatformService.getId("restartPressed");
    public static final int quitAnim = PlatformService.getId("quitPressed");

    public boolean disposing = false;

    /**
     * Set only by a press on restartBox, and decides where the end of the disappear animation
     * leads.
     */
    public boolean restartRequested;

    public ScreenGameOver(int id, GameView view) {
        super(id, view, "LevelClearScreen");
        // The shared transparent bitmap is created only when the field is still null, so later
        // instances reuse it.
        if(BitmapCacher.transparentScreen == null){
            BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        }

        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/GameOverScreen",1));
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        collisionSpine = new CollisionSpine(skeleton.skeleton);
        SoundManager.initialize();
    }

    /**
     * If screen is being removed from the memory this function will be
     * called to release the resources.
     */
    @Override
    public void releaseResources() {
        // The disposing flag makes a nested call during release return at once, and it is cleared
        // afterwards.
        if (disposing) {
            return;
        }
        disposing = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        this.skeleton = null;
        // collisionSpine is built over the skeleton, so both fields are cleared together.
        this.collisionSpine = null;

        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The fill reaches 20% past every screen edge, from -0.2 to 1.2 of the width and height,
        // at alpha 100.
        Bitmap.fillRect(batch, -GameManager.screenWidth*.2f, -GameManager.screenHeight*.2f, GameManager.screenWidth*1.4f, GameManager.screenHeight*1.4f, 0,0,0,100);
        SpineSkeleton.draw(batch, skeleton.skeleton);
    }

    /**
     * Handles touch released event, when a pointer is released the screen.
     *
     * @return Nothing.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    /**
     * Handles touch move event, when a pointer moves on the screen.
     *
     * @return Nothing.
     */
    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    /**
     * Handles touch down event, when a pointer touches the screen.
     *
     * @return Nothing.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        String name = collisionSpine.getBoxNameAt(x,y);
        // A null or empty name means no box was hit. Box names other than the two buttons are
        // ignored.
        if(name != null && !name.equals("")){
            if(name.equals("quitBox")){
                skeleton.setAnimation(quitAnim,1);
            }else if(name.equals("restartBox")){
                // Only restart records the choice; quit just plays its animation, and the route is
                // decided when disappear completes.
                restartRequested = true;
                skeleton.setAnimation(restartAnim,1);
            }
        }
    }

    /**
     * Handles Message Passing
     *
     * @param message Id of the message.
     * @param value   Value associated with this message.
     * @param data    Data associated with this message.
     *
     * @return Nothing.
     */
    @Override
    public void handleInput(int message, int value, String[] data) {

    }

    public static void onShow() {
    }

    public static void onHide() {

    }

    public static void onRestart() {
    }

    /**
     * Continue after a finished mission: the player goes where quitting leads, the level select
     * once more than two levels are unlocked, else the splash.
     */
    public static void onContinuePressed() {
        if (LevelInfo.getUnlockedLevel() > 2) {
            Game.pushView(505);
        } else {
            Game.pushView(516);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {
        restartRequested = false;
    }

    @Override
    public void loadAssets() {
        // Cleared on every load, so a restart choice from an earlier visit does not carry over.
        restartRequested = false;
    }

    @Override
    public void show() {
        SoundManager.stopAllSounds();
        MusicManager.pause();
        SoundManager.playSound(151, false);
        skeleton.setAnimation(appearAnim,1);
        logLevelFail();
    }

    @Override
    public void resume() {
    }

    @Override
    public void update() {
        // Re-centred on every update so the skeleton follows screen size changes. The collision
        // boxes are refreshed after the new pose.
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight/2);
        skeleton.update();
        collisionSpine.update();
    }

    public final void logLevelFail(){
        // Any exception while gathering or sending the event data is caught and logged, so show
        // still finishes.
        try {
            DictionaryKeyValue data = new DictionaryKeyValue();
            data.put("powerCells", "" + PolygonMap.getInstance().getPlayer().getPowerCells());
            data.put("currentWave", ""+(int) HUDManager.getWavesSpawned());
            if(LevelInfo.getCurrentLevel() != null){
                // The level id is added only when a current level exists.
                data.put("level", ""+LevelInfo.getCurrentLevel().getId());
            }
            data.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            data.put("currentOrientation", GameGDX.currentOrientation.name());
            AnalyticsManager.logEvent("Level_Fail", data, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }

    }

    @Override
    public void onAnimationEvent(int code, float data, String name) {
        super.onAnimationEvent(code, data, name);
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == appearAnim){
            // idle is set with -1, instead of the 1 used for the one-shot animations whose
            // completion is handled here.
            skeleton.setAnimation(idleAnim,-1);
        }else if(animID == restartAnim || animID == quitAnim){
            skeleton.setAnimation(dissappearAnim,1);
        }else if(animID == dissappearAnim){
            if(restartRequested){
                // Restart sets lives to exactly 1 before leaving gameplay with false. Otherwise
                // the route repeats the 505 or 516 choice made by onContinuePressed.
                PlayerProfile.setLives(1);
                ViewGameplay.exitGameplay(false);
            }else{
                if(LevelInfo.getUnlockedLevel() > 2){
                    Game.pushView(505);
                }else
                Game.pushView(516);
            }
        }
    }
}
