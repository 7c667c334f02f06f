/*
 * Level-select map screen built from a Spine map skeleton plus one button skeleton per level, each
 * pinned to the map bone named after its level. The constructor loads everything synchronously
 * through loadLevels, which sets ready; until then paint shows a wait message and input is
 * ignored. Vertical drags feed a velocity that update applies to the map bone through clampScroll,
 * damping it each frame it moves, while a short release over an unlocked button plays that
 * button's clicked animation. When that animation completes the button makes its level current and
 * starts timer, and update pushes view 500 once the timer fires. Whenever the static activeScreen
 * is set, update, paint and pointer input go to it instead of the map.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.AutoAdjustGUIElementManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.admanager.AdManager;

public  class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    public GameFont font;


    // animation
    public SpineSkeleton mapSkeleton;
    /**
     * Bone whose local y is changed to scroll the map; loadLevels and clampScroll both move it.
     */
    public Bone mapBone;
    /**
     * comingSoonBone and level1Bone are the two ends of the map that clampScroll checks before
     * letting the map move further.
     */
    public Bone comingSoonBone;
    public Bone level1Bone;
    /**
     * Y of the previous touch sample, reset on press and updated on every drag of the tracked
     * pointer.
     */
    public int lastTouchY;
    public static final int CURRENT_LEVEL_ANIM = PlatformService.getId("currentLevel");
    public static final int LOCK_LEVEL_ANIM = PlatformService.getId("lockLevel");
    public static final int CLICKED_ANIM = PlatformService.getId("clicked");
    public static final int COMPLETED_ANIM = PlatformService.getId("completed");
    public static final int BOSS_CURRENT_LEVEL_ANIM = PlatformService.getId("bossCurrentLevel");
    public static final int BOSS_LOCK_ICON_ANIM = PlatformService.getId("bossLockIcon");
    /**
     * Looked up with the same name "clicked" as CLICKED_ANIM.
     */
    public static final int  BOSS_CLICKED_ANIM = PlatformService.getId("clicked");
    public static final int  BOSS_COMPLETED_ANIM = PlatformService.getId("bossCompleted");


    /**
     * Sum of absolute scroll velocities since the last press; a release after more than 10 counts
     * as a drag rather than a tap.
     */
    public int scrollDistance;
    /**
     * -999 means no pointer is tracked; only the pointer stored here scrolls the map.
     */
    public int activePointer = -999;
    public boolean loading = false;

    /**
     * One entry per level from id 1 up, built in loadLevels and nulled by disposeAssets.
     */
    public LevelButtons levelButtons[];

    public float scrollVelocity = 0;
    /**
     * Lerp factor pulling scrollVelocity toward zero on each clampScroll call that moves the map.
     */
    public float scrollDamping = 0.1f;

    /**
     * Static, so shared by every instance; when non-null, update, pointer events and paint are
     * handed to it instead of the map.
     */
    public static Screen activeScreen;
    /**
     * Id of the level whose clicked animation is playing, or -1 when none.
     */
    public int selectedLevel = -1;

    public MessageQueue messageQueue;
    public Bitmap background;

    public GUIObjectAnimated animatedObject;
    public GUIObject guiObject;

    public Timer timer;
    /**
     * Set once a clicked animation completes; update then waits on timer before pushing view 500,
     * and pointerReleased ignores button taps meanwhile.
     */
    public boolean transitioning;

    public SpineSkeleton overlaySkeleton;
    public Bitmap overlay;

    public Bitmap header;
    public Bitmap footer;
    /**
     * False until loadLevels finishes; input handlers and paint check it first.
     */
    public boolean ready=false;

    public ViewLevelSelect()
    {
        super("ViewLevelSelect");
        viewId = 505;

        LevelInfo.levelInProgress = false;

        new Point(GameManager.screenWidth/2,GameManager.screenHeight*0.9f);

        AutoAdjustGUIElementManager.getInstance().clear();

        ready =false;

        AdManager.loadAd("start");

        BitmapCacher.loadGUIAssets();

        // Loads all map and button assets before returning, so ready is normally true by the end
        // of construction.
        initLevels();

        background = new Bitmap("Images/GUI/viewLevelSelect/BG.png");


        transitioning = false;
        timer = new Timer(0.1f);

        MusicManager.playMusic(1);
    }

    @Override
    public void deallocate() {

        animatedObject = null;
        // Button skeletons are disposed first because disposeAssets nulls the levelButtons array.
        for(LevelButtons levelButton: levelButtons) levelButton.deallocate();
        disposeAssets();
        DeallocateStatic.deallocateAll();
    }

    /**
     * Blends the velocity toward this sample's finger movement with factor 0.5; for example, a
     * finger moving from y 300 to 340 gives a target of 40. A velocity above 100 is kept but not
     * added to scrollDistance; otherwise its magnitude is added, so drags in either direction
     * count toward the tap threshold.
     */
    public void updateScroll(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity,y-lastTouchY,0.5f);
        lastTouchY=y;
        if (scrollVelocity>100) return;
        scrollDistance += Math.abs(scrollVelocity);
    }


    @Override
    public void update() {

        // The map is re-centred every frame; scrolling only changes mapBone's offset inside it.
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth/2f,GameManager.screenHeight/2f);


        if(transitioning) {
            // Once timer.update() reports true, the timer is stopped and the frame ends right
            // after the view push.
            if(timer.update()) {
                timer.stop();
                Game.pushView(500);
                return;
            }
        }

        if(animatedObject != null) {
            animatedObject.onFinish();
            guiObject.onFinish();
        }

        if(activeScreen != null) {
            activeScreen.update();
        }else {

            // Map scroll, skeleton and buttons advance only while no overlay screen is active;
            // buttons update after the map skeleton, so they read bone positions from this frame.
            clampScroll();
            mapSkeleton.update();
            for (int i = 0; i < levelButtons.length; i++) {
                levelButtons[i].update();
            }
            messageQueue.update();
        }
    }

    //Function used to scroll Map
    public final void clampScroll() {

        // TO check weather user is scrolling to top or not.
        if(scrollVelocity < 0 && level1Bone.getWorldY() < GameManager.screenHeight*0.8f) return;

        // TO check weather user is scrolling to bottom or not.
        if(scrollVelocity > 0 && comingSoonBone.getWorldY() > GameManager.screenHeight*0.2f) return;

        // Moves the map against the finger velocity. The returns above freeze it, without damping,
        // while moving toward the top with level1Bone below 80% of the screen height, or toward
        // the bottom with comingSoonBone above 20%; for height 720 those limits are 576 and 144.
        mapBone.setY(mapBone.getY()-scrollVelocity);

        // Damping only happens on frames where the map moved, so a blocked velocity stays until
        // the next drag sample changes it.
        scrollVelocity = Utility.lerp(scrollVelocity,0,scrollDamping);
    }

    public final void setupLayout()
    {

    }


    @Override
    public void pointerDragged(int pointer, int x, int y) {

        if (!ready) return;

        if (activeScreen == null) {
            // Only the pointer recorded in pointerPressed scrolls; other fingers are ignored here.
            if (activePointer == pointer) {
                updateScroll(x, y);
            }
        }else {
            activeScreen.pointerDragged( pointer, x, y);
        }
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void onAnimationLoopComplete(int trackIndex, int count) {

    }

    @Override
    public void pauseView() {

    }

    @Override
    public void resumeView() {

    }

    @Override
    public void keyPressed(int keyCode, int extra) {
    }

    @Override
    public void keyReleased(int keyCode, int extra) {
    }

    @Override
    public void keyHeld(int keyCode, int extra) {
    }

    /**
     * A release of the tracked pointer frees it and, after more than 10 units of scrolling, ends
     * here as a drag. Otherwise, and for releases of any other pointer, every button under the
     * point is tested: unlocked ones, or any in debug mode, play their clicked animation once and
     * record their level id, while locked ones show a message.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {

        if (!ready) return;

        if (activeScreen == null) {

            if (activePointer == pointer) {
                activePointer = -999;
                if (scrollDistance > 10) return;

            }
            if ( transitioning) return;
            for (int j = 0; j<levelButtons.length; j++) {
                {
                    LevelButtons levelButton = levelButtons[j];

                    if (levelButton.level.isUnlocked() || Debug.debugMode){
                        if (levelButton.isTouched(x,y)) {
                            Game.playMenuSound();

                            if(levelButton.level.isBoss) {
                                levelButton.skeleton.setAnimation(BOSS_CLICKED_ANIM, 1);
                            }else {
                                levelButton.skeleton.setAnimation(CLICKED_ANIM, 1);
                            }
                            // The level is not started here; LevelButtons.onAnimationComplete
                            // applies it when the clicked animation ends.
                            selectedLevel = levelButton.level.getId();
                        }
                    } else {
                        if(levelButton.isTouched(x,y)){
                            PlatformService.showMessage("Alpha Defense", "Complete the previous level to Unlock !");
                        }
                    }
                }
            }
        } else {
            activeScreen.pointerReleased( pointer, x, y);
        }
    }

    /**
     * The guiObject hit test runs before the ready check and swallows the touch. A press only
     * takes over scrolling when no pointer is tracked, resetting lastTouchY and scrollDistance so
     * the drag test in pointerReleased starts from zero.
     */
    @Override
    public void pointerPressed(int touchID, int screenX, int screenY) {

        if(guiObject!= null) {
            if(guiObject.containsPoint((int)Utility.screenToGUIX(screenX), (int)Utility.screenToGUIY(screenY))) {
                return;
            }
        }

        if (!ready) return;

        if (activeScreen == null) {
            if (activePointer == -999) {
                activePointer = touchID;
                lastTouchY = screenY;
                scrollDistance = 0;
            }
        }else {

            activeScreen.pointerPressed(touchID, screenX,screenY);
        }

    }

    @Override
    public boolean guiObjectReleased(GUIObject button) {
        return false;
    }

    @Override
    public boolean guiObjectPressed(GUIObject guiObject) {
        return false;
    }

    /**
     * Each field is nulled after disposal, so a second call skips the dispose calls.
     */
    @Override
    public void disposeAssets() {
        mapBone = null;
        if (mapSkeleton != null) {
            mapSkeleton.dispose();
        }
        mapSkeleton = null;
        comingSoonBone = null;
        level1Bone = null;
        levelButtons = null;
        if (font != null) {
            font.dispose();
        }
        font = null;

        messageQueue = null;
        animatedObject = null;
        guiObject = null;
        if (background != null) {
            background.dispose();
        }
        background = null;

        timer = null;
        if (overlaySkeleton != null) {
            overlaySkeleton.dispose();
        }
        overlaySkeleton = null;
        if (overlay != null) {
            overlay.dispose();
        }
        overlay = null;
        if (header != null) {
            header.dispose();
        }
        header = null;
        if (footer != null) {
            footer.dispose();
        }
        footer = null;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * synchronized plus the loading flag stop a second run while one is in progress. Builds the
     * map skeleton, finds the scroll bones, moves the map toward the current level, then creates
     * one button per level; ready is set last, so input and paint stay off until every button
     * exists.
     */
    public synchronized void loadLevels(){

        if (loading) return;

        loading = true;
        SoundManager.stopAllSounds();
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/LevelSelect/", 1);
        SkeletonResources buttonSkeletonResources = new SkeletonResources("Images/GUI/LevelSelect/pallete/", 0.5f);

        BitmapCacher.loadGUIAssets();

        if(font == null){
            font = BitmapCacher.gameFont;
        }

        messageQueue = new MessageQueue();

        mapSkeleton= new SpineSkeleton(this, skeletonResources);

        mapSkeleton.setAnimation("idle", true);
        mapBone = mapSkeleton.skeleton.findBone("map");
        mapSkeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        mapSkeleton.update();

        comingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
        level1Bone = mapSkeleton.skeleton.findBone("level1");

        setupLayout();

        int levelNumber = LevelInfo.getCurrentLevelID();
        Bone levelBone;

        // Ids from 12 up all use the level12 bone as the focus.
        if (levelNumber >= 12) {
            levelBone = mapSkeleton.skeleton.findBone("level" + 12);
        } else {
            levelBone = mapSkeleton.skeleton.findBone("level" + LevelInfo.getCurrentLevelID());
        }

        // Past level 2, the map is shifted to bring the current level's bone toward the screen
        // middle. For example, height 720 and a world y of 900 give deltaY -540, which is
        // subtracted from mapBone's y.
        if (LevelInfo.getCurrentLevelID() > 2) {
            float deltaY = GameManager.screenHeight / 2f - levelBone.getWorldY();

            mapBone.setY(mapBone.getY() - deltaY);
        }
        // Buttons cover ids 1 through size - 1, as getLevel(i + 1) shows; for example 13 entries
        // in levels give 12 buttons for levels 1 to 12.
        levelButtons = new LevelButtons[LevelInfo.levels.size() - 1];

        for (int i = 0; i < levelButtons.length; i++) {
            Level level = LevelInfo.getLevel(i + 1);
            String name = "level" + level.getId();
            // Each button is tied to the map bone named "level" plus its id.
            levelBone = mapSkeleton.skeleton.findBone(name);

            levelButtons[i] = new LevelButtons(buttonSkeletonResources, level, levelBone);
        }

        loading = false;
        ready = true;
    }
    public final void initLevels()
    {
        loadLevels();
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch pointSpriteBatch, float alpha) {
        if (!ready) {}
    }

    @Override
    public void paintShapes(ModelBatch transform) {}

    /**
     * Until ready only the wait text is drawn, its x offset from the centre by the full measured
     * width. Level buttons are drawn on both branches, after the overlay screen when one is
     * active.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

        if (!ready){
            if(BitmapCacher.gameFont != null) {
                BitmapCacher.gameFont.drawColorScaled("Please Wait...",spriteBatch,(GameManager.screenWidth/2) - BitmapCacher.gameFont.measureWidth("Please Wait..."),GameManager.screenHeight/2,255,255,255,255,1.5f);
            }
            return;
        }

        if(activeScreen != null )
        {
            activeScreen.paint(spriteBatch);
        }else {
            drawScene(spriteBatch);
        }

        for(int i = 0; i<levelButtons.length; i++) {
            levelButtons[i].paint(spriteBatch);
        }
    }

    public final void drawScene(PolygonSpriteBatch batch) {

        // The map is drawn first so the buttons and messages appear on top of it.
        SpineSkeleton.draw(batch, mapSkeleton.skeleton);

        for(int i = 0; i<levelButtons.length; i++) {
            levelButtons[i].paint(batch);
        }
        messageQueue.paint(batch);
    }

    @Override
    public void dispatchMessage(int type, int status, String[] viewCommands) {

    }

    @Override
    public void onTextInput(int type, String text) {

    }

    public class LevelButtons implements AnimationEventListener{
        public SpineSkeleton skeleton;
        public Bone bone;
        public CollisionSpine collision;
        public Level level;
        public Bone panelBone;
        public float scale = 0.9f;


        /**
         * applyState picks the starting animation before the collision helper is built on the same
         * skeleton; panelBone is where paint centres the level name.
         */
        public LevelButtons(SkeletonResources resources, Level level, Bone bone) {
            skeleton = new SpineSkeleton(this, resources);
            this.level = level;
            this.bone = bone;

            int nextLevel =LevelInfo.getCurrentLevelID()+1;

            if(nextLevel >= LevelInfo.totalLevels) {
                nextLevel = LevelInfo.totalLevels;
            }

            Level nextLevelVar =LevelInfo.getLevel(nextLevel);

            this.level.getId();
            nextLevelVar.getId();

           applyState(this.level);

            collision = new CollisionSpine(skeleton.skeleton);
            panelBone = skeleton.skeleton.findBone("panel");
        }

        /**
         * Chooses a looped animation: the current level gets the current-level pose, a locked
         * level the lock pose and any other level the completed pose, each with a boss variant.
         */
        public void applyState(Level level) {

            if (LevelInfo.getCurrentLevelID() == level.getId()) {
                if (level.isBoss) {
                    skeleton.setAnimation(BOSS_CURRENT_LEVEL_ANIM, true);
                } else {
                    skeleton.setAnimation(CURRENT_LEVEL_ANIM, true);
                }
            } else if (!level.isUnlocked()) {
                if (level.isBoss) {
                    skeleton.setAnimation(BOSS_LOCK_ICON_ANIM, true);
                } else {
                    skeleton.setAnimation(LOCK_LEVEL_ANIM, true);
                }
            } else {
                if (level.isBoss) {
                    skeleton.setAnimation(BOSS_COMPLETED_ANIM, true);
                } else {
                    skeleton.setAnimation(COMPLETED_ANIM, true);
                }
            }
            skeleton.update();
            skeleton.update();
        }

        public void deallocate(){
            skeleton.dispose();
        }

        /**
         * Runs when a clicked animation ends: makes selectedLevel current, clears it and starts
         * the outer view's timer, which update waits on before pushing view 500.
         */
        @Override
        public void onAnimationComplete(int animationID) {
            if (animationID == CLICKED_ANIM ||  animationID == BOSS_CLICKED_ANIM) {
                LevelInfo.setCurrentLevel(selectedLevel);
                selectedLevel = -1;
                transitioning = true;

                timer.start();
            }
        }

        @Override
        public void onAnimationEvent(int id, float v, String s) {

        }

        @Override
        public void onAnimationLoopComplete(int trackIndex, int cycleCount) {}

        /**
         * True only when the collision box under the point is named "boundingbox".
         */
        public boolean isTouched(float x, float y)
        {
            if(collision.getBoxNameAt(x,y).equals("boundingbox")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Pins the button skeleton to its map bone's world position each frame so it moves with
         * the map; any exception is printed and the rest of that frame's update skipped.
         */
        public void update (){

            try
            {
                skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
                skeleton.update();
                collision.update();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        public void paint (PolygonSpriteBatch batch){

            SpineSkeleton.draw(batch,skeleton.skeleton);
            String name = level.getName();

            // Centres the name on panelBone: x minus half the text width, y minus half the line
            // height, drawn at scale 0.9.
            font.drawScaled(batch, name, panelBone.getWorldX() - font.measureWidth(name)/2.0f,panelBone.getWorldY() - font.getLineHeight()/2.0f, scale);

            collision.paint(batch,Point.ZERO);
        }

    }

    /**
     * Ignored until ready; otherwise goes to view 516, the id ViewSplash assigns itself.
     */
    @Override
    public void onBackPressed() {
        if (!ready) return;
        Game.playMenuSound();
        Game.pushView(516);
    }

}
