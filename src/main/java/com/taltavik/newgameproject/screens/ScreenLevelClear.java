/*
 * Plays the end-of-level sequence over the still-running gameplay map: a mission-clear animation,
 * then a level-clear panel that awards up to three stars based on health lost, then the next
 * level, a restart or another view. show records progress, fills the star queue and starts the
 * animations. update advances whichever skeleton matches state, and onAnimationComplete moves the
 * sequence from one animation to the next. An optional five-star rating dialog can sit on top;
 * while it shows, update freezes the animations and pointerReleased sends every tap to the dialog.
 * Analytics events are logged when the level is cleared and when the player rates.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.IOException;

/**
 * All screen state lives in public fields that paint, update, the input handlers and the animation
 * callbacks read and write; state chooses which skeleton is updated and drawn.
 */
public class ScreenLevelClear extends Screen {
    /**
     * Top-left of the rating panel. paint recomputes it on every frame while the dialog shows, so
     * the constructor value is replaced before it is drawn.
     */
    public Point ratingPosition;
    public GUIObject[] ratingStars;
    public GUIObject rateButton;
    public Point starsRowPosition;
    /**
     * Number of stars picked in the rating dialog: 0 until a star is tapped, then 1 to 5. paint
     * fills that many stars, and pointerReleased uses it to choose between the store page and the
     * thank-you message.
     */
    public int userRating;
    /**
     * Set only in onAnimationComplete when mission clear finishes. While true, update stops
     * advancing the screen and pointerReleased ignores the panel's hit boxes.
     */
    public boolean showingRatingDialog;


    public SpineSkeleton mainSkeleton;
    public SpineSkeleton missionClearSkeleton, starsSkeleton;
    public CollisionSpine collision;
    /**
     * Shifts the level name left when it is drawn; show sets 90 for the tutorial level and 0
     * otherwise.
     */
    public float textOffset;
    /**
     * Animation names are turned into ids once here. onAnimationComplete compares its animId
     * against these ids to pick the next step.
     */
    public static int enterId = PlatformService.getId("enter");
    public static int continueId = PlatformService.getId("countinue");
    public static int restartId = PlatformService.getId("restart");
    public static int idleId = PlatformService.getId("idle");
    public static final int starId = PlatformService.getId("star");
    public static final int missionClearId = PlatformService.getId("MissionClear1");
    public Slot levelSlot;
    /**
     * Star indices (0 to 2) still waiting for their effect, in play order; show fills it and
     * onAnimationComplete takes from the front.
     */
    public ArrayList<Integer> starQueue;
    /**
     * Bones star1 to star3 of the main skeleton; their world positions anchor the star effect
     * skeleton.
     */
    public Bone[] starBones;
    /**
     * Set in show from the health lost; each true flag adds its index to starQueue.
     */
    public boolean canUseStar0, canUseStar1, canUseStar2;
    /**
     * Marks a star once its effect has started; onAnimationEvent reads it to attach the star image
     * to the matching slot.
     */
    public boolean[] starEarned = new boolean[3];
    public boolean isTutorial;
    public GameFont font;
    public String levelName;
    public Bone levelNameBone;
    /**
     * Alpha of the fade-out overlay, from 0 up to 255.
     */
    public float fadeAlpha = 0;
    public boolean disposed;

    /**
     * missionClear at start, levelClear after the mission-clear animation completes; any other
     * value, including null after releaseResources, takes the fade branches in paint and update.
     */
    public States state = States.missionClear;

    static {
        // Requests an id for this name when the class loads and discards the returned value.
        PlatformService.getId("_bulletLettars1");
    }

    public enum States {
        missionClear,
        levelClear,
        fadeOut
    }

    /**
     * Loads both skeletons, the star effect and the rating widgets up front, so show only has to
     * pick stars and start animations.
     */
    public ScreenLevelClear(int id, GameView v) {
        super(id, v, "LevelClearScreen");
        BitmapCacher.clearUnused();
        // Shared bitmap, loaded only by the first instance that finds it missing.
        if (BitmapCacher.transparentScreen == null) {
            BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        }

        mainSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/LevelClearScreen", 1.0f));
        mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Hit boxes come from the main skeleton's attachments; pointerReleased looks them up by
        // name.
        collision = new CollisionSpine(mainSkeleton.skeleton);

        /**
         * missionClear
         */
        missionClearSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/LevelClearScreen/missionClear", 1.0f));

        starBones = new Bone[3];
        // The bone names must exist in the skeleton data. If one is missing, the array holds null
        // and placing a star effect at it would fail.
        starBones[0] = mainSkeleton.skeleton.findBone("star1");
        starBones[1] = mainSkeleton.skeleton.findBone("star2");
        starBones[2] = mainSkeleton.skeleton.findBone("star3");
        starsSkeleton = new SpineSkeleton(this, BitmapCacher.starEffectResources);


        ratingPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        ratingStars = new GUIObject[5];
        // Row starts at the left edge of the rating panel, centred horizontally.
        starsRowPosition = new Point(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, GameManager.screenHeight * 0.7f);
        for (int i = 0; i < ratingStars.length; ++i) {
            // Each star is one star width plus 20 in from the row start, with a step of star width
            // plus 15. For a 40-wide star the x offsets are 60, 115, 170, 225 and 280.
            float posX = starsRowPosition.x + BitmapCacher.ratingStarEmpty.getWidth() + 20 + (BitmapCacher.ratingStarEmpty.getWidth() + 15) * i;
            float posY = starsRowPosition.y;
            ratingStars[i] = GUIObject.createFromBitmap(i + 1, posX, posY, BitmapCacher.ratingStarEmpty);
        }
        // The button's x stays at screen centre; paint only moves it vertically.
        rateButton = GUIObject.createFromBitmap(4999, GameManager.screenWidth / 2, GameManager.screenHeight * 0.85f, BitmapCacher.rateButtonBitmap);
        starQueue = new ArrayList<>();
        // Used every frame: the bone positions and scales the level name, and the slot is emptied
        // on the tutorial level.
        levelNameBone = mainSkeleton.skeleton.findBone("levelName");
        levelSlot = mainSkeleton.skeleton.findSlot("LEVEL");
    }

    @Override
    public void releaseResources() {
        // disposed is set on entry and cleared again on exit, so the guard only stops a call that
        // arrives while a release is still running.
        if (disposed) {
            return;
        }
        disposed = true;


        if (font != null) font.dispose();
        font = null;
        // Each owned resource is disposed, then its field is nulled.
        if (starsSkeleton != null) {
            starsSkeleton.dispose();
        }
        starsSkeleton = null;
        if (missionClearSkeleton != null) {
            missionClearSkeleton.dispose();
        }
        missionClearSkeleton = null;

        if (mainSkeleton != null) {
            mainSkeleton.dispose();
        }
        mainSkeleton = null;
        collision = null;
        starBones = null;
        if (starQueue != null) {
            starQueue.clear();
        }
        starQueue = null;
        starEarned = null;
        state = null;
        ratingPosition = null;
        ratingStars = null;
        rateButton = null;
        disposed = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // The overlay rectangle reaches 20% past each screen edge, so it still covers the screen
        // when the view is offset.
        if (state == States.levelClear) { // Level Clear

            //screenX, screenY, width, height, red, green, blue, alpha
            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);

            SpineSkeleton.draw(batch, mainSkeleton.skeleton);
            SpineSkeleton.draw(batch, starsSkeleton.skeleton);
            // Text is drawn at 1.5 times the bone scale and shifted left by half its scaled width,
            // so it centres on the bone. A 100-wide name at scale 1 starts 75 left of the bone,
            // minus textOffset.
            font.drawScaledXY(batch, levelName, levelNameBone.getWorldX() - font.measureWidth(levelName) * 1.5f / 2 * levelNameBone.getScaleX() - textOffset, levelNameBone.getWorldY() - font.getLineHeight() * levelNameBone.getScaleY() * 1.5f / 2, levelNameBone.getScaleX() * 1.5f, levelNameBone.getScaleY() * 1.5f);
        } else if (state == States.missionClear) { // Mission Clear

            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);


            SpineSkeleton.draw(batch, missionClearSkeleton.skeleton);
        } else { // Fade out
            //screenX, screenY, width, height, red, green, blue, alpha
            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, (int) fadeAlpha);
        }

        if (showingRatingDialog) {
            // The panel is centred horizontally. Vertically it sits half its height above centre,
            // raised again by one star height and one button height, which leaves room for the row
            // and the button below it.
            ratingPosition.set(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, GameManager.screenHeight / 2 - BitmapCacher.ratingPanel.getHeight() / 2 - BitmapCacher.ratingStarEmpty.getHeight() - rateButton.height);
            // Alpha 230 is much darker than the 100 used behind the panels, so the dialog stands
            // out over whatever was drawn before it.
            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 230);
            Bitmap.drawBitmap(batch, BitmapCacher.ratingPanel, ratingPosition.x, ratingPosition.y);
            // The first userRating stars get the filled bitmap and the rest the empty one. A value
            // outside 0 to 5 leaves the frames as they were.
            if (userRating == 5) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarFilled;
            } else if (userRating == 4) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarEmpty;
            } else if (userRating == 3) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarEmpty;
            } else if (userRating == 2) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarEmpty;
            } else if (userRating == 1) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarEmpty;
            } else if (userRating == 0) {
                ratingStars[0].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[1].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingStars[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }

            for (int i = 0; i < 5; ++i) {
                // The row sits one star height below the bottom of the panel; x uses the same
                // spacing as the constructor.
                starsRowPosition.set(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, ratingPosition.y + BitmapCacher.ratingPanel.getHeight() + BitmapCacher.ratingStarEmpty.getHeight());
                float posX = starsRowPosition.x + BitmapCacher.ratingStarEmpty.getWidth() + 20 + (BitmapCacher.ratingStarEmpty.getWidth() + 15) * i;
                float posY = starsRowPosition.y;
                ratingStars[i].setPosition(posX, posY);
                ratingStars[i].draw(batch);
            }
            // The button is placed two button heights below the level the stars are measured from.
            rateButton.setPosition(rateButton.getX(), ratingPosition.y + BitmapCacher.ratingPanel.getHeight() + BitmapCacher.ratingStarEmpty.getHeight() + rateButton.height * 2);
            rateButton.draw(batch);
        }
    }


    @Override
    public void show() {
        /**
         * stop music currently running
         */
        MusicManager.stopMusic();
        // Stopping the music first leaves silence until playLevelClearMusic runs at the end of
        // mission clear.
        levelName = LevelInfo.getCurrentLevel().getName();
        // A case-insensitive match on "beginning" marks the tutorial: its name gets a 90-pixel
        // left shift, its LEVEL slot is emptied in update, and its completion flag is saved.
        if (levelName.toLowerCase().contains("beginning")) {
            this.textOffset = 90;
            isTutorial = true;
            Storage.save("TUT_0_COMPLETE", "true");
        } else {
            this.textOffset = 0;
            isTutorial = false;
        }
        if (LevelInfo.getCurrentLevel().getId() == 1) {
            Storage.save("TUT_1_COMPLETE", "true");
        }

        /**
         * set stars earned variables
         */
        starQueue.clear();
        // HP lost decides the stars. Max 5 and current 3 gives 2, which queues stars 0 and 1. A
        // loss of 3 or more queues only star 1, and no loss queues all three.
        int deaths = PolygonMap.getInstance().getPlayer().getMaxHP() - PolygonMap.getInstance().getPlayer().getCurrentHP();
        if (deaths == 0) {
            canUseStar0 = true;
            canUseStar1 = true;
            canUseStar2 = true;
        } else if (deaths == 1 || deaths == 2) {
            canUseStar0 = true;
            canUseStar1 = true;
        } else {
            canUseStar1 = true;
        }

        if (canUseStar0) {
            starQueue.add(0);
        }
        if (canUseStar1) {
            starQueue.add(1);
        }
        if (canUseStar2) {
            starQueue.add(2);
        }

        // A load failure is only printed, and show carries on marking the level cleared.
        try {
            this.font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Progress is saved here, before any animation plays, so leaving through the restart path
        // still counts the level as cleared.
        LevelInfo.getCurrentLevel().setCleared(true);
        // The last level has no next level to unlock.
        if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
            LevelInfo.unlockNextLevel();
        }


        // Only the mission-clear skeleton is updated in missionClear state, so the main skeleton's
        // enter animation does not advance until onAnimationComplete starts it again.
        missionClearSkeleton.setAnimation(missionClearId, 1);
        sendLevelClearEvent();
        mainSkeleton.setAnimation(enterId, 1);
    }

    @Override
    public void update() {
        // The gameplay frame advances in every state, including while the dialog blocks the rest.
        ViewGameplay.getInstance().updatePlayingFrame();
        // Returning here freezes every skeleton, so no animation can complete and the sequence
        // waits for the rate button.
        if (showingRatingDialog) {
            return;
        }
        if (state == States.levelClear) {
            mainSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            // The effect skeleton's root scale is forced to 1 every frame before it updates.
            starsSkeleton.skeleton.getRootBone().setScale(1f);
            starsSkeleton.update();
            if (isTutorial) {
                // the tutorial level clears the LEVEL element
                levelSlot.setAttachment(null);
            }
            mainSkeleton.update();
            // Hit boxes are refreshed after the skeleton update so they match the pose drawn this
            // frame.
            collision.update();
        } else if (state == States.missionClear) {
            missionClearSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            missionClearSkeleton.update();
        } else { // Transition wait
            // At 4 per update, the overlay reaches 252 after 63 updates and is clamped to 255 on
            // the 64th, which then switches views.
            fadeAlpha += 4;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
                // Same next-level rule as the continue path, but the last level goes to view 502
                // here instead of 505.
                if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
                    LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getId());
                    Game.pushView(500);
                } else {
                    Game.pushView(502);
                }
            }
        }
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        // The gameplay map stays visible behind the overlays.
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void pointerPressed(int pointer, int mx, int my) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void handleInput(int type, int button, String[] data) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerReleased(int pointer, int mx, int my) {
        // While the dialog is open, taps never reach the panel's hit boxes.
        if (showingRatingDialog) {
            boolean touched = false;
            for (int i = 0; i < 5; ++i) {
                // The loop does not stop at the first hit, so if star bounds overlap the
                // highest-numbered star tapped wins.
                if (ratingStars[i].containsPoint(mx, my)) {
                    userRating = i + 1;
                    touched = true;
                }
            }
            if (touched) {
                return;
            }
            // A tap that misses both the stars and the button is ignored and the dialog stays
            // open.
            if (rateButton.containsPoint(mx, my)) {
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("UserRating", "" + userRating);
                    dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
                    AnalyticsManager.logEvent("RateApp", dictionaryKeyValue, false);
                } catch (Exception e) {
                    Debug.print("Error while logging event");
                }

                // Saving "rated" stops onAnimationComplete from reopening the dialog, because it
                // only opens while the stored value is still the "NA" default.
                Storage.save("rateApp", "rated");
                showingRatingDialog = false;
                // A rating of 0, when no star was tapped, also counts as a low rating and logs the
                // BadRating event.
                if (userRating <= 4) {
                    sendBadRatingEvent();
                    PlatformService.showMessage("Alpha Defense", "Thank you for rating");
                }
                if (userRating == 5) {
                    GameGDX.instance.platform.openRatePage();
                }
                showingRatingDialog = false;
                Game.playMenuSound();
            }
        } else {
            // A tap that hits no named box does nothing.
            String rectHit = collision.getBoxNameAt(mx, my);
            if (rectHit == null || rectHit.equals("")) {
                return;
            }
            if (rectHit.equals("nextBox")) {
                // Only the animation starts here; the level change or restart happens in
                // onAnimationComplete when it finishes.
                mainSkeleton.setAnimation(continueId, 1);
            } else if (rectHit.equals("restartBox")) {
                mainSkeleton.setAnimation(restartId, 1);
            }
        }
    }

    @Override
    public void pointerDragged(int pointer, int mx, int my) {

    }

    @Override
    public void onAnimationEvent(int id,float value, String text) {
        // The parent handler runs first for every event id.
        super.onAnimationEvent(id,value,text);
        // Only events with id 22 react. Each earned star's slot is updated so the shown stars
        // match starEarned.
        if(id == 22){
            // starEarned is set when a star's effect starts, so an event with id 22 shows only the
            // stars whose effects have already begun.
            if (starEarned[1]) {
                mainSkeleton.skeleton.setAttachment("star2", "star");
            }
            if (starEarned[0]) {
                mainSkeleton.skeleton.setAttachment("star1", "star");
            }
            if (starEarned[2]) {
                mainSkeleton.skeleton.setAttachment("star3", "star");
            }
        }
    }  @Override
    public void onAnimationComplete(int animId) {
        // Finishing mission clear switches to levelClear and restarts enter on the main skeleton.
        // The rating dialog is shown only when the platform supports rating and the level id is at
        // or past getLevelId(1, 3), until the player has rated.
        if (animId == missionClearId) {
            // Show Dialog
            showingRatingDialog = false;
            // Each condition is checked in order; the saved "rateApp" value defaults to "NA" when
            // nothing is stored.
            if (PlatformService.isRatingSupported() && LevelInfo.getCurrentLevel().getId() >= LevelInfo.getLevelId(1, 3) && Storage.get("rateApp", "NA").equals("NA")) {
                showingRatingDialog = true;
            }
            state = States.levelClear;
            // The main skeleton's enter animation is set again so it plays from the start once
            // levelClear updates begin.
            mainSkeleton.setAnimation(enterId, 1);
            MusicManager.playLevelClearMusic();

        } else if (animId == enterId) {
            // When enter finishes the panel switches to idle and the first queued star effect
            // starts. For a queue of [0, 1], star 0 plays at the star1 bone; when its effect
            // completes, star 1 plays; after that the queue is empty and nothing more starts.
            mainSkeleton.setAnimation(idleId, -1);
            if (starQueue.size() > 0) {
                int starIndex = starQueue.get(0);
                starEarned[starIndex] = true;

                // The single effect skeleton moves to each star bone in turn, so star effects
                // never overlap.
                starsSkeleton.skeleton.setPosition(starBones[starIndex].getWorldX(), starBones[starIndex].getWorldY());
                starsSkeleton.setAnimation(starId, 1);
                starQueue.remove(0);
            }
        } else if (animId == starId) {
            if (starQueue.size() > 0) {
                int starIndex = starQueue.get(0);
                starEarned[starIndex] = true;
                starsSkeleton.skeleton.setPosition(starBones[starIndex].getWorldX(), starBones[starIndex].getWorldY());
                starsSkeleton.setAnimation(starId, 1);
                starQueue.remove(0);
            }
        } else if (animId == continueId) {
            // Before the last level, continue advances the current level and pushes view 500; on
            // the last level it pushes view 505.
            if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
                LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getId());
                Game.pushView(500);
            } else {
                Game.pushView(505);
            }
        } else if (animId == restartId) {
            // Restarting leaves gameplay through ViewGameplay with false; the cleared flag saved
            // in show stays set.
            ViewGameplay.exitGameplay(false);
        }
    }

    /**
     * Reports a rating of 4 or less together with the orientation and unlocked level. Any
     * exception is caught and printed, so the rating flow carries on.
     */
    public final void sendBadRatingEvent() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("UserRating", "" + userRating);

            dictionaryKeyValue.put("currentOrientation", GameGDX.currentOrientation.name());

            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEvent("BadRating", dictionaryKeyValue, false);
        } catch (Exception e) {
            Debug.print("Error while logging event");
        }

    }

    /**
     * Logs lives left, power cells, level name, unlocked level and orientation. Any exception is
     * caught and printed, so show still starts the panel animation.
     */
    public final void sendLevelClearEvent() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "" + PolygonMap.getInstance().getPlayer().getCurrentHP());
            dictionaryKeyValue.put("powerCells", "" + PolygonMap.getInstance().getPlayer().getPowerCells());

            // The level name is added only when a current level exists; the other values are
            // always added.
            if (LevelInfo.getCurrentLevel() != null) {
                dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getName());
            }
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            dictionaryKeyValue.put("currentOrientation", GameGDX.currentOrientation.name());
            AnalyticsManager.logEvent("Level_Clear", dictionaryKeyValue, false);
        } catch (Exception e) {

            Debug.print("Error while logging event");
        }


    }

    /**
     * All static ids are assigned in field initialisers when the class loads, so this hook and the
     * two below do nothing.
     */
    public static void initializeStatics() {

    }

    public static void resetStatics() {

    }

    public static void clearStatics() {

    }

}
