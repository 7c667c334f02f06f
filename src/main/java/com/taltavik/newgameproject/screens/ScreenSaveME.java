/*
 * Shows the revive offer over the dimmed level. show picks a cost from a per-show cost table and
 * starts the timer and idle animations. Taps on the Spine bounding boxes named freeAd or back only
 * start the closed or backPress animation; onAnimationComplete turns each finished animation into
 * its action. A finished closed animation revives at once when the revive is free or the build is
 * desktop, and otherwise requests a rewarded video, whose onVideoCompleted revives. A finished
 * backPress, which also follows the timer animation running out, sets a flag that the next update
 * turns into handleLevelEnd.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class ScreenSaveME extends Screen implements AdEventListener {

    /**
     * These ids are looked up once, when the class loads.
     */
    public static final int idleAnimId = PlatformService.getId("_idle");
    public static final int openAnimId = PlatformService.getId("_open");
    public static final int closedAnimId = PlatformService.getId("_closed");
    public static final int backPressAnimId = PlatformService.getId("_backPress");
    /**
     * Static, and overwritten by the constructor and by every show.
     */
    public static int saveMeCost = 8;

    public SpineSkeleton saveMeSkeleton; //animations
    public SpineSkeleton timerSkeleton;
    public CollisionSpine buttonCollision;
    public Slot videoSlot;
    public SkeletonResources saveMeResources;
    public SkeletonResources timerResources;

    public boolean isActive;
    public Slot freeAdSlot;

    public Entity killerEntity;
    public ColorRGBA tintColor;
    /**
     * Static, so it counts shows across all instances; it is only ever incremented here.
     */
    public static int showCount;

    public boolean hasFreeRevive;
    public boolean backPressed;

    /**
     * Static index into saveMeCosts. show advances it and clamps it at the last entry, and
     * deallocate and releaseResources reset it to 0.
     */
    public static int stageIndex = 0;
    /**
     * Example: the first two shows cost 6, the third and fourth cost 7, and from the thirteenth
     * show on the cost stays at 15.
     */
    public int[] saveMeCosts = {6, 6, 7, 7, 8, 8, 10, 10, 12, 12, 14, 14, 15};
    public boolean disposing = false;

    public ScreenSaveME(int id, GameView gameView) {
        super(id, gameView,"ScreenSaveME");
        tintColor = ColorRGBA.DEFAULT;
        // A do-nothing entity, used only as the damage source in killAllEnemies.
        killerEntity = new Entity() {
            @Override
            public void update() {

            }

            @Override
            public void onAnimationComplete(int animId) {

            }

            @Override
            public void initialize() {

            }

            @Override
            public void updateBounds() {

            }

            @Override
            public void onAnimationEvent(int id, float value, String text) {

            }

            @Override
            public void paint(PolygonSpriteBatch batch, Point point) {

            }
        };
        saveMeResources = new SkeletonResources("Images/GUI/SaveMe",1.0f);
        timerResources = new SkeletonResources("Images/GUI/saveMeTimer",1.0f);
        saveMeSkeleton = new SpineSkeleton(this,saveMeResources);
        timerSkeleton = new SpineSkeleton(this,timerResources);
        buttonCollision = new CollisionSpine(saveMeSkeleton.skeleton);
        // saveMeIdleAnimId is set in the static block, which has finished before any instance is
        // created.
        saveMeSkeleton.setAnimation(saveMeIdleAnimId, 1);
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.1f);
        saveMeCost = saveMeCosts[0];
        timerSkeleton.setAnimation("timer",1);
        // Both slots are found by name once; update clears their attachments on every frame.
        videoSlot = saveMeSkeleton.skeleton.findSlot("video");
        freeAdSlot = saveMeSkeleton.skeleton.findSlot("freeAd");

    }

    public static void emptyHook() {}

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void handleInput(int type, int button, String[] data) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onAnimationComplete(int animId) {
        // When the timer animation finishes, backPress starts. Its own completion then sets
        // backPressed, so running out of time ends the level the same way as pressing back.
        if(animId == PlatformService.getId("timer")){
            saveMeSkeleton.setAnimation(backPressAnimId,1);
        }


        if(animId == openAnimId){
            saveMeSkeleton.setAnimation(idleAnimId,-1);
        }else if(animId == closedAnimId){
            // The closed animation means freeAd was tapped. On other platforms, when the revive is
            // not free, the revive waits for the rewarded video's completion callback.
            if (hasFreeRevive) {
                killAllEnemies();
            } else {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    killAllEnemies();
                } else {
                    showSaveMeAd();
                }
            }
        }else if(animId == backPressAnimId){
            // The flag is read and cleared by the next update.
            backPressed =true;
        }

    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The black fill extends 20% past each screen edge and uses alpha 200, so the whole view
        // is dimmed under the panel.
        Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f,
                GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 200);
        SpineSkeleton.draw(batch,saveMeSkeleton.skeleton);
        SpineSkeleton.draw(batch,timerSkeleton.skeleton);
        buttonCollision.paint(batch, Point.ZERO);
        buttonCollision.paint(batch,Point.ZERO);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Only the boxes named freeAd and back react. The effect comes later, in
        // onAnimationComplete, when the started animation finishes.
        String name = buttonCollision.getBoxNameAt(x,y);
        if(name.equals("freeAd")){
            saveMeSkeleton.setAnimation(closedAnimId,1);
        }else if(name.equals("back")){
            saveMeSkeleton.setAnimation(backPressAnimId,1);
        }
    }

    @Override
    public void pointerMoved(int x, int y) {
        // buttonSelector stays null until the first show creates it.
        if (buttonSelector != null) {
            buttonSelector.onPointerMoved(x, y);
        }
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void onVideoCompleted() {
        // A finished rewarded video is the only ad callback that revives the player.
        killAllEnemies();
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void show() {

        showCount++;
        // Example: with revive costs enabled and stageIndex 0, the cost is 6 and stageIndex
        // becomes 1. With costs disabled, the cost is 0 and stageIndex is reset to 0 and then
        // incremented, so the next paid show costs 6.
        if (PlayerProfile.reviveCostEnabled) {
            saveMeCost = saveMeCosts[stageIndex];
        } else {
            saveMeCost = 0;
            stageIndex = 0;
        }

        stageIndex++;
        // The index is clamped, so it never runs past the table; every show after the thirteenth
        // reuses the last cost.
        if (stageIndex >= saveMeCosts.length){
            stageIndex = saveMeCosts.length-1;
        }

        saveMeSkeleton.skeleton.findBone("bone3");

        SoundManager.stopAllSounds();
        isActive = true;
        timerSkeleton.setAnimation("timer",1);
        if(isActive){
            saveMeSkeleton.setAnimation(idleAnimId,-1);
        }else{
            saveMeSkeleton.setAnimation(fallbackIdleAnimId,-1);
        }

        // The skeleton and its collision boxes are brought up to date before addButtons reads
        // buttonCollision further down.
        saveMeSkeleton.update();
        saveMeSkeleton.update();

        buttonCollision.update();
        buttonCollision.update();
        tintColor = new ColorRGBA(ColorRGBA.DEFAULT);
        // In alternate mode the cost is tripled, so a first show costs 18.
        if(Game.alternateMode)
            saveMeCost*=3;
        buttonSelector = new ButtonSelector();
        buttonSelector.addButtons(buttonCollision);
        // In alternate mode the freeAd box is preselected and the cost button is removed from the
        // selector.
        if(Game.alternateMode){

            buttonSelector.selectButtonByName("freeAd");
            SelectableButton button = buttonSelector.getButton("back");
            if (button instanceof BoundingBoxAttachment)
                ((BoundingBoxAttachment) button).setWorldVerticesLength(50);
            buttonSelector.removeButton("cost");
        }



        // Levels below 3 revive for free; update also passes null to the video slot on every
        // frame while this holds.
        if(LevelInfo.getCurrentLevelNumber() < 3) hasFreeRevive = true;
        else  hasFreeRevive = false;

    }


    @Override
    public void deallocate() {
        // Resetting here makes the next instance start again at the cheapest cost.
        stageIndex = 0;
        Deallocator.deallocate(this,null,false);
    }

    /**
     * Failure and closing without reward both reopen the panel; only onVideoCompleted revives.
     */
    @Override
    public void onVideoUnavailable() {
        saveMeSkeleton.setAnimation(openAnimId,1);
    }

    @Override
    public void onVideoCancelled() {
        saveMeSkeleton.setAnimation(openAnimId,1);
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void loadAssets() {

    }

    @Override
    public void resume() {

    }

    /**
     * Assigned in the static block below; the other getId results there are discarded.
     */
    public static final int saveMeIdleAnimId;
    public static final int fallbackIdleAnimId;

    static {
        PlatformService.getId("fruits");
        PlatformService.getId("video");
        saveMeIdleAnimId = PlatformService.getId("saveMeIdle");
        PlatformService.getId("_fruits");
        fallbackIdleAnimId = PlatformService.getId("_idle");
        PlatformService.getId("_idle01");
    }




    @Override
    public void update() {

        // A pending back press ends the level and returns at once, so nothing else updates on that
        // frame.
        if(backPressed){
            ViewGameplay.getInstance().handleLevelEnd();
            backPressed = false;
            return;
        }


        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // The skeletons are re-centred from the current screen size on every frame.
        saveMeSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        timerSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight * 0.1f);
        timerSkeleton.update();
        saveMeSkeleton.update();

        buttonCollision.update();
        // Clearing happens after the skeleton update on each frame. This keeps the video slot
        // empty during free revives and the freeAd slot empty in alternate mode.
        if(hasFreeRevive){
            videoSlot.setAttachment(null);
        }
        if(Game.alternateMode){
            freeAdSlot.setAttachment(null);
        }

    }

    public final void showSaveMeAd() {
        // The result comes back through the AdEventListener callbacks implemented here, with this
        // screen as the listener.
        Game.showRewardedVideoWithListener("saveMeAd", this, "SaveMe");
    }

    public final void killAllEnemies() {
        // Menu input is turned off, the camera is set to state 3 for 200, and the screen is
        // cleared before the enemies are hit.
        InputToGameMapper.setMenuMode(false);
        PolygonMap.getInstance().getCamera().setState(3);
        PolygonMap.getInstance().getCamera().setStateDuration(200);
        ViewGameplay.changeScreen(null);
        ArrayList<EnemyCustomAnim> enemyCustomAnimArrayList = ViewGameplay.getInstance().releasedEnemies;
        for (int i = 0; i < enemyCustomAnimArrayList.size(); i++) {
            // Only enemies with HP above 0 are damaged, each by 999 from the killer entity.
            if(enemyCustomAnimArrayList.get(i).currentHP > 0) {
                enemyCustomAnimArrayList.get(i).takeDamage(killerEntity,999.0f);
            }
        }
    }

    @Override
    public void releaseResources() {
        // stageIndex is reset even when the disposing guard then returns early.
        stageIndex = 0;
        if (disposing) {
            return;
        }
        disposing = true;
        stageIndex = 0;

        if (saveMeResources != null) {
            saveMeResources.dispose();
        }
        saveMeResources=null;

        if (timerResources != null) {
            timerResources.dispose();
        }
        timerResources=null;

        if (buttonCollision != null) {
            buttonCollision.deallocate();
        }
        buttonCollision=null;

        if (saveMeSkeleton != null) {
            saveMeSkeleton.dispose();
        }
        saveMeSkeleton=null;

        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton=null;

        if (tintColor != null) {
            tintColor.destroy();
        }
        tintColor=null;

        // The flag is cleared after the superclass release, so a later release can run again.
        super.releaseResources();
        disposing = false;
    }
}
