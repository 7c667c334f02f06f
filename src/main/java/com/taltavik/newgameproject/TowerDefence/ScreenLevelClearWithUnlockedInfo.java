/*
 * Runs the screen shown after a level is won: show() turns lives lost into up to three stars,
 * marks the level cleared, unlocks the next one and starts the mission-clear animation. update()
 * and paint() first play an intro in which the unlocked player cards, given earlier through
 * setPlayerCards, grow under a white overlay paced by introTimer and then fadeTimer. After that,
 * the state field switches drawing and updating between the mission banner and the level panel,
 * and onAnimationComplete moves through the chain: banner, panel entry, one star per finished star
 * animation, then navigation after the next or restart button animation. While the rating panel is
 * up, it takes every touch and freezes the skeletons. show() must run before the level panel is
 * painted, because it creates the font.
 */
package com.taltavik.newgameproject.TowerDefence;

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
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.hud.HUDManager;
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

public class ScreenLevelClearWithUnlockedInfo extends Screen {

    /**
     * Animation ids are looked up once by name and compared against the id handed to
     * onAnimationComplete, so each name here has to match an animation in the skeleton data.
     */
    public static final int missionClearId = PlatformService.getId("MissionClear1");
    public static int portraitEnterId = PlatformService.getId("portrait_enter");
    public static int portraitContinueId = PlatformService.getId("portrait_countinue");
    public static int portraitRestartId = PlatformService.getId("portrait_restart");
    public static int portraitIdleId = PlatformService.getId("portrait_idle");
    public static final int starId = PlatformService.getId("star");

    static {
        PlatformService.getId("_bulletLettars1");
    }

    /**
     * Indexed by star slot 0 to 2. onAnimationComplete sets an entry when that star's animation
     * starts, and onAnimationEvent reads the flags to swap in the star attachments.
     */
    public boolean[] starCollected = new boolean[3];
    public boolean isRatingShown=false;
    /**
     * Black fade level from 0 to 255, used only in the fadeOut state; it grows by 4 per update.
     */
    public float fadeAlpha = 0.0f;
    /**
     * Controls which skeleton update() advances and which branch paint() draws once the intro is
     * done.
     */
    public States state;

    public GameFont font;
    public SpineSkeleton levelSkeleton;
    public SpineSkeleton missionSkeleton;
    /**
     * Set by show() from lives lost, and each true slot queues one star.
     */
    public boolean unlockedSlot1, unlockedSlot0, unlockedSlot2;
    public SpineSkeleton starSkeleton;
    public Bone[] starSlots;
    public CollisionSpine levelCollision;
    /**
     * Star slots still waiting to appear, in slot order; the head is removed as each star
     * animation starts.
     */
    public ArrayList<Integer> starQueue;
    /**
     * Intro overlay strength from 0 to 1, eased toward 1 each update and multiplied by 255 when
     * painted.
     */
    public float overlayAlpha;

    public Bone levelNameBone;
    public Bone levelNameLandscapeSlot;
    public String levelName;
    /**
     * Paces the first intro phase; when it finishes, fadeTimer starts.
     */
    public Timer introTimer;
    public Timer fadeTimer;
    /**
     * Stays false until fadeTimer finishes; until then, update() and paint() run only the card
     * intro and return early.
     */
    public boolean isIntroDone;

    public GUIObject[] ratingButtons;
    public GUIObject submitButton;
    public Point ratingPos;
    public Point ratingRowPos;
    /**
     * 0 means no star has been picked yet; 1 to 5 come from the star buttons.
     */
    public int userRating;
    public Slot levelBox;
    public Slot levelBox2;
    /**
     * True for levels whose name contains "beginning"; these hide the LEVEL slots and shift the
     * title left.
     */
    public boolean isBeginningLevel;
    /**
     * Pixels taken from the level name's x position: 90 for beginning levels, otherwise 0.
     */
    public float titleOffset;

    public Rect leftBox;
    public Rect rightBox;
    public TextBox leftTitle;
    public TextBox leftSubtitle;
    public TextBox rightTitle;
    public TextBox rightSubtitle;
    public Bitmap panelBitmap;
    public Bitmap descriptionBitmap;

    /**
     * Decides between the one-box and two-box layouts in layoutCards; setPlayerCards sets it from
     * the list size.
     */
    public int cardCount = 2;
    public PlayerCard leftCard;
    public PlayerCard rightCard;
    public float panelY;
    /**
     * missionClear shows the banner, levelClear shows the star panel with its buttons, and fadeOut
     * darkens the screen before moving to the next view.
     */
    public enum States
    {
        missionClear,
        levelClear,
        fadeOut;
    }
    /**
     * Set to true only while releaseResources runs.
     */
    public boolean isUnloaded=false;
    /**
     * Loads the skeletons, bone and slot handles and rating buttons once; show() resets the
     * per-level state each time the screen opens.
     */
    public ScreenLevelClearWithUnlockedInfo(int id, GameView v){
        super(id,v,"LevelClearScreen");
        state = States.levelClear;
        isIntroDone=false;
        overlayAlpha=0f;
        introTimer=new Timer(2.0f);
        fadeTimer=new Timer(1.0f);
        cardCount=2;
        titleOffset=0;
        BitmapCacher.loadGUIAssets();
        // The transparent screen bitmap is static in BitmapCacher, so it is loaded only by the
        // first instance and shared after that.
        if (BitmapCacher.transparentScreen == null) {
            BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        }
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/small",1);
        levelSkeleton = new SpineSkeleton(this,skeletonResources);
        // Centres the level skeleton. update() sets the same position again every frame in
        // levelClear, so it follows screen size changes.
        levelSkeleton.skeleton.setPosition(GameManager.screenWidth/2 , GameManager.screenHeight/2);
        // Hit boxes come from this skeleton's bounding boxes; pointerPressed asks it for the box
        // name under a touch.
        levelCollision = new CollisionSpine(levelSkeleton.skeleton);

        skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClear",1);
        missionSkeleton = new SpineSkeleton(this,skeletonResources);

        // Slot order matches the starCollected index used by onAnimationComplete.
        starSlots = new Bone[3];
        starSlots[0] = levelSkeleton.skeleton.findBone("star1");
        starSlots[1] = levelSkeleton.skeleton.findBone("star2");
        starSlots[2] = levelSkeleton.skeleton.findBone("star3");

        // One star skeleton is reused for all three stars: it moves to each slot's bone and
        // replays the star animation.
        starSkeleton = new SpineSkeleton(this, BitmapCacher.starResources);

        ratingPos=new Point(GameManager.screenWidth/2,GameManager.screenHeight/2);
        ratingButtons=new GUIObject[5];
        // Starting positions only; paint recomputes the rating layout every frame. Star i sits at
        // ratingRowPos.x + w + 20 + (w + 15) * i, so with a star width of 40 the offsets are 60,
        // 115, 170, 225 and 280.
        ratingRowPos = new Point(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, GameManager.screenHeight * 0.7f);

        for (int i = 0; i < ratingButtons.length; i++) {
            ratingButtons[i] = GUIObject.createFromBitmap(i+1,ratingRowPos.x + BitmapCacher.ratingStarEmpty.getWidth() + 20 + (BitmapCacher.ratingStarEmpty.getWidth() + 15) * i,ratingRowPos.y, BitmapCacher.ratingStarEmpty);
        }

        // The x value stays fixed; paint only changes the submit button's y each frame.
        submitButton = GUIObject.createFromBitmap(4999,GameManager.screenWidth/2,GameManager.screenHeight*0.85f, BitmapCacher.ratingSubmitButton);
        starQueue = new ArrayList<>();
        levelNameBone = levelSkeleton.skeleton.findBone("levelName");
        levelNameLandscapeSlot = levelSkeleton.skeleton.findBone("levelNameLandscape");

        levelBox = levelSkeleton.skeleton.findSlot("LEVEL");
        levelBox2 = levelSkeleton.skeleton.findSlot("LEVEL2");
        HUDManager.getImage("emptyIcon");
        panelBitmap = HUDManager.getImage("panel");
        descriptionBitmap = HUDManager.getImage("description");
    }
    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void onMessage(String eventId) {

    }

    @Override
    public void handleInput(int type, int subType, String[] data) {

    }

    /**
     * The superclass handles the event first. Event type 22 then shows the collected stars on the
     * level skeleton itself, turning the animated stars into lasting attachments.
     */
    @Override
    public void onAnimationEvent(int type, float value, String data) {
        super.onAnimationEvent(type,value,data);
        // Each flag is checked on its own, so one event shows every star collected so far, in any
        // order.
        if(type == 22)
        {
            if(starCollected[1])
            {
                levelSkeleton.skeleton.setAttachment("star2", "star");
            }
            if(starCollected[0])
            {
                levelSkeleton.skeleton.setAttachment("star1", "star");
            }
            if(starCollected[2])
            {
                levelSkeleton.skeleton.setAttachment("star3", "star");
            }
        }
    }

    /**
     * The rating panel, when shown, takes every press, so the level buttons underneath can't be
     * hit until it is submitted.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if(isRatingShown)
        {
            boolean buttonClick = false;
            // All five stars are tested with no break; if hit areas overlapped, the highest index
            // hit would win.
            for (int i = 0; i < 5; i++) {
                if(ratingButtons[i].containsPoint(x,y))
                {
                    userRating = i + 1;
                    buttonClick = true;
                }
            }
            if(buttonClick)
            {
                return;
            }
            // Submitting with userRating still 0 falls into the "4 or less" branch below, the same
            // as a low rating.
            if(submitButton.containsPoint(x,y))
            {
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("UserRating", ""+userRating);
                    dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
                    AnalyticsManager.logEvent("RateApp",dictionaryKeyValue,false);
                }catch (Exception e)
                {
                    Debug.log("Error while logging event");
                }
                // Saving "rated" makes the "NA" check in onAnimationComplete fail from now on, so
                // the panel is not offered again.
                Storage.save("rateApp", "rated");
                isRatingShown =false;
                // Ratings 0 to 4 send the extra bad-rating event and a thank-you message; only 5
                // opens the platform's rate page.
                if(userRating<=4)
                {
                    sendRatingAnalytics();
                    PlatformService.showMessage("Alpha Defense", "Thank you for rating");
                }
                if(userRating == 5)
                {
                    GameGDX.instance.platform.openRatePage();
                }
                isRatingShown =false;
                Game.playMenuSound();
            }
            return;
        }
        // An empty box name is treated the same as no box, so only named boxes count as button
        // hits.
        String boundingBoxName = levelCollision.getBoxNameAt(x,y);
        if (boundingBoxName != null) {
            if (boundingBoxName.equals("")) {
                boundingBoxName = null;
            }
        }
        if (boundingBoxName != null) {
            // These only start the button animations. onAnimationComplete navigates when they
            // finish, so the animation always plays out first.
            if (boundingBoxName.equals("nextBox")) {
                levelSkeleton.setAnimation(portraitContinueId, 1);
            } else if (boundingBoxName.equals("restartBox")) {
                levelSkeleton.setAnimation(portraitRestartId, 1);
            }
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pause() {
    }

    /**
     * Registers the screen for GUI adjustment, records tutorial completion, scores the stars,
     * creates the font, marks the level cleared, unlocks the next level and starts the
     * mission-clear and panel-entry animations.
     */
    @Override
    public void show() {
        AutoAdjustGUIElementManager.getInstance().addScreen(this);
        levelName=LevelInfo.getCurrentLevel().getName();
        // The name check ignores case, so "Beginning" also counts.
        if (levelName.toLowerCase().contains("beginning"))
        {
            titleOffset=90;
            isBeginningLevel=true;
            Storage.save("TUT_0_COMPLETE","true");
        }
        else {
            titleOffset=0;
            isBeginningLevel=false;
        }
        // Level id 1 marks the second tutorial flag as complete, whatever the level's name.
        if(LevelInfo.getCurrentLevel().getId()==1)
        {
            Storage.save("TUT_1_COMPLETE","true");
        }
        starQueue.clear();
        // fewer lives lost means more stars
        int livesLost = PolygonMap.getInstance().getPlayer().getMaxHP() - PolygonMap.getInstance().getPlayer().getCurrentHP();
        // 0 lives lost unlocks slots 0, 1 and 2. For 1 or 2, the case falls through into default,
        // which sets slot 1 again, so the result is slots 0 and 1. Any other count, including
        // negative ones, unlocks only slot 1.
        switch (livesLost)
        {
            case 0:
                unlockedSlot0 = true;
                unlockedSlot1 = true;
                unlockedSlot2 = true;
                break;
            case 2:
            case 1:
                unlockedSlot0 = true;
                unlockedSlot1 = true;
            default:
                unlockedSlot1 = true;
                break;
        }

        // Queued in slot order; onAnimationComplete takes one entry per finished animation, so
        // the stars appear one after another.
        if(unlockedSlot0) starQueue.add(0);
        if(unlockedSlot1) starQueue.add(1);
        if(unlockedSlot2) starQueue.add(2);

        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LevelInfo.getCurrentLevel().setCleared(true);

        // The last level has nothing after it, so nothing is unlocked for it.
        if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
            LevelInfo.unlockNextLevel();
        }
        // Starting in missionClear means update() advances only the banner until its animation
        // completes.
        state = States.missionClear;
        missionSkeleton.setAnimation(missionClearId,1);
        sendLevelClearAnalytics();
        levelSkeleton.setAnimation(portraitEnterId,1);
    }

    @Override
    public void hide() {
        AutoAdjustGUIElementManager.getInstance().removeScreen(this);
    }

    /**
     * Each branch starts the next animation, so the whole sequence runs from completion callbacks:
     * banner, panel entry, then one star per finished star animation. The button animations lead
     * to navigation.
     */
    @Override
    public void onAnimationComplete(int id) {
        if(id == missionClearId)
        {
            // The rating panel appears only when the platform allows it and the level id is at
            // least LevelInfo.getLevelId(1,3), until the player has rated.
            isRatingShown = (PlatformService.isRatingSupported() && LevelInfo.getCurrentLevel().getId() >= LevelInfo.getLevelId(1,3) && Storage.get("rateApp", "NA").equals("NA"));
            state = States.levelClear;
            // The panel's entry animation is restarted here, because update() does not advance the
            // level skeleton while the state is missionClear.
            levelSkeleton.setAnimation(portraitEnterId,1);
            MusicManager.playLevelClearMusic();
        }
        else if(id == portraitEnterId)
        {
            // The idle animation loops (count -1) under the stars. The first queued star starts
            // here, and each later one starts when the previous star animation completes.
            levelSkeleton.setAnimation(portraitIdleId , -1);
            if(starQueue.size() > 0)
            {
                int index = starQueue.get(0);
                starCollected[index] = true;
                starSkeleton.skeleton.setPosition(starSlots[index].getWorldX(),starSlots[index].getWorldY());
                starSkeleton.setAnimation(starId,1);
                starQueue.remove(0);
            }
        }
        else if(id == starId)
        {
            // When the queue is empty, the star chain stops and the star skeleton stays at the
            // last slot.
            if(starQueue.size() > 0)
            {
                int index = starQueue.get(0);
                starCollected[index] = true;
                starSkeleton.skeleton.setPosition(starSlots[index].getWorldX(),starSlots[index].getWorldY());
                starSkeleton.setAnimation(starId,1);
                starQueue.remove(0);
            }
        }
        else if (id == portraitContinueId) {
            // Before the last level, the current level moves to the next one and view 500 is
            // pushed; after the last level, view 505 is pushed instead.
            if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
                LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getId());
                Game.pushView(500);
            } else {
                Game.pushView(505);
            }
        } else if (id == portraitRestartId) {
            // Restart leaves gameplay through ViewGameplay with false as its argument.
            ViewGameplay.exitGameplay(false);
        }
    }

    /**
     * The intro is drawn first and returns early. After it, one state branch is drawn, and the
     * rating panel is drawn last, on top of everything.
     */
    @Override
    public void paint(PolygonSpriteBatch batch) {
        // Every overlay is drawn 20% past each screen edge (140% of width and height), so it still
        // covers the screen if the batch is shifted or scaled.
        if(!isIntroDone)
        {
            // First intro phase: a white overlay fades in under the cards. With overlayAlpha at
            // 0.5, the alpha is 127.
            if(!fadeTimer.isEnabled())
            {
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,255,255,255,(int)(overlayAlpha*255));

                if (leftCard != null) leftCard.drawCard(batch);

                if (rightCard != null) rightCard.drawCard(batch);
            }
            else {
                // Fade phase: solid white and the cards, then black rising over them as
                // overlayAlpha climbs again from 0.
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,255,255,255,255);
                if (leftCard != null) leftCard.drawCard(batch);

                if (rightCard != null) rightCard.drawCard(batch);
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,0,0,0,(int)(overlayAlpha*255));

            }
            return;
        }
        else {
            // levelClear: dark backdrop at alpha 200, the panel skeleton, the star skeleton, the
            // level name, and one description box per card.
            if(state == States.levelClear)
            {
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,0,0,0,200);
                SpineSkeleton.draw(batch, levelSkeleton.skeleton);
                SpineSkeleton.draw(batch, starSkeleton.skeleton);
                if(GameGDX.currentOrientation == GameGDX.orientation.potrait){
                    // The name is centred on the bone and scaled with it. Example: bone x 540,
                    // text width 200, scale 1 and offset 0 give x = 540 - 100 = 440; a beginning
                    // level gives 350.
                    font.drawScaledXY(batch, levelName, levelNameBone.getWorldX() - (font.measureWidth(levelName) / 2.0f) * levelNameBone.getScaleX() - titleOffset,levelNameBone.getWorldY() - (font.getLineHeight() * levelNameBone.getScaleY()) / 2,levelNameBone.getScaleX() * 1,levelNameBone.getScaleY() * 1);
                }else {
                    font.drawScaledXY(batch, levelName, levelNameLandscapeSlot.getWorldX() - (font.measureWidth(levelName) / 2.0f) * levelNameLandscapeSlot.getScaleX() - titleOffset,levelNameLandscapeSlot.getWorldY() - (font.getLineHeight() * levelNameLandscapeSlot.getScaleY()) / 2,levelNameLandscapeSlot.getScaleX() * 1,levelNameLandscapeSlot.getScaleY() * 1);
                }
                // leftBox and the text boxes exist only after layoutCards; setPlayerCards calls it
                // before it sets leftCard, so this null check also covers them.
                if (leftCard != null) {
                    Bitmap.drawBitmap(batch, descriptionBitmap, leftBox.getX(), leftBox.getY());
                    leftCard.drawAnim(batch);

                    // The title is centred horizontally in the box and sits 30 pixels below its
                    // top edge.
                    leftTitle.draw(batch, leftBox.getX() + leftBox.getWidth() * 0.5f, leftBox.getY() + 30, 1f, 255, 255, 255, 255);

                    leftSubtitle.draw(batch, leftBox.getX() + 200, leftBox.getY() + leftTitle.font.lineHeight * 2, 1f, 255, 255, 255, 255);
                }
                if (rightCard != null) {
                    Bitmap.drawBitmap(batch, descriptionBitmap, rightBox.getX(), rightBox.getY() + 0);
                    rightCard.drawAnim(batch);

                    rightTitle.draw(batch, rightBox.getX() + rightBox.getWidth() * 0.5f, rightBox.getY() + 0 + 30, 1f, 255, 255, 255, 255);

                    rightSubtitle.draw(batch, rightBox.getX() + 200, rightBox.getY() + 0 + leftTitle.font.lineHeight * 2, 1f, 255, 255, 255, 255);
                }
                // The caption is placed at 55% of the height in landscape and at 7% in portrait,
                // centred horizontally.
                if (GameGDX.currentOrientation == GameGDX.orientation.landscape)
                    BitmapCacher.textFont.draw("You have Unlocked..", batch, GameManager.screenWidth / 2 - BitmapCacher.textFont.measureWidth("You have Unlocked..") / 2, GameManager.screenHeight * 0.55f);
                else
                    BitmapCacher.textFont.draw("You have Unlocked..", batch, GameManager.screenWidth / 2 - BitmapCacher.textFont.measureWidth("You have Unlocked..") / 2, GameManager.screenHeight * 0.07f);
            }
            else if(state == States.missionClear)
            {
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,0,0,0,100);
                SpineSkeleton.draw(batch, missionSkeleton.skeleton);
            }else {
                // fadeOut: black with fadeAlpha cast to int, from 0 up to 255.
                Bitmap.fillRect(batch,-GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,0,0,0, (int) fadeAlpha);
            }
        }
        if(isRatingShown)
        {
            // Centres the panel horizontally and lifts it by a star height and a submit-button
            // height, leaving room below for the star row and the button.
            ratingPos.set(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, GameManager.screenHeight / 2 - BitmapCacher.ratingPanel.getHeight()/2 - BitmapCacher.ratingStarEmpty.getHeight() - submitButton.height);
            Bitmap.fillRect(batch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 230);

            Bitmap.drawBitmap(batch, BitmapCacher.ratingPanel, ratingPos.x, ratingPos.y);

            // Star i + 1 shows filled when i < userRating, and 0 shows all five empty. Values
            // above 5 don't match any branch, so the last frames stay.
            if(userRating == 5)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarFilled;
            }
            else if(userRating == 4)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }
            else if(userRating == 3)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }
            else if(userRating == 2)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }
            else if(userRating == 1)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarFilled;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }
            else if(userRating == 0)
            {
                ratingButtons[0].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[1].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[2].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[3].frames[0] = BitmapCacher.ratingStarEmpty;
                ratingButtons[4].frames[0] = BitmapCacher.ratingStarEmpty;
            }

            for (int i = 0; i < 5; i++) {
                // ratingRowPos is set here to the origin of the rating row.
                ratingRowPos.set(GameManager.screenWidth / 2 - BitmapCacher.ratingPanel.getWidth() / 2, ratingPos.y + BitmapCacher.ratingPanel.getHeight() + BitmapCacher.ratingStarEmpty.getHeight());
                ratingButtons[i].setPosition(ratingRowPos.x + BitmapCacher.ratingStarEmpty.getWidth() + 20 + (BitmapCacher.ratingStarEmpty.getWidth() + 15) * i, ratingRowPos.y);
                ratingButtons[i].draw(batch);
            }

            // The submit button sits one button height below the star row: panel bottom + star
            // height + 2 × button height.
            submitButton.setPosition(submitButton.getX(), ratingPos.y + BitmapCacher.ratingPanel.getHeight() + BitmapCacher.ratingStarEmpty.getHeight() + submitButton.height * 2);
            submitButton.draw(batch);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    /**
     * The isUnloaded guard stops a nested call while release is running. The flag is reset at the
     * end, so a later call runs again and finds the null-checked fields already cleared.
     */
    @Override
    public void releaseResources() {
        if(isUnloaded) return;
        isUnloaded = true;
        if(font!=null)font.dispose();
        font=null;
        if(starSkeleton!=null)starSkeleton.dispose();
        starSkeleton=null;
        if(missionSkeleton!=null)missionSkeleton.dispose();
        missionSkeleton=null;
        if(levelSkeleton!=null)levelSkeleton.dispose();
        levelSkeleton=null;
        levelCollision=null;
        starSlots=null;
        if(starQueue!=null)starQueue.clear();
        starQueue=null;
        starCollected=null;
        state=null;
        ratingPos=null;
        ratingButtons=null;
        submitButton=null;
        // After this method the screen holds null skeletons and arrays, so it can't be shown or
        // painted again without being rebuilt.
        isUnloaded = false;
    }

    /**
     * layoutCards creates new Rect and TextBox objects, so card positions and texts are applied to
     * them again here for whichever cards exist.
     */
    @Override
    public void resize() {
        super.resize();
        layoutCards();

        // Three branches, because one or both cards may be missing; rightBox exists only in the
        // two-card layout.
        if (leftCard != null && rightCard != null) {
            leftCard.setAnimPosition(leftBox.getX(), leftBox.getY() + leftBox.getHeight() / 2 + 20);
            leftTitle.setTextWithAlignment(leftCard.title);
            leftSubtitle.setTextWithAlignment(leftCard.description);

            rightCard.setAnimPosition(rightBox.getX(), rightBox.getY() + rightBox.getHeight() / 2 + 20);
            rightTitle.setTextWithAlignment(rightCard.title);
            rightSubtitle.setTextWithAlignment(rightCard.description);
        } else if (leftCard != null) {
            leftCard.setAnimPosition(leftBox.getX(), leftBox.getY() + leftBox.getHeight() / 2 + 20);
            leftTitle.setTextWithAlignment(leftCard.title);
            leftSubtitle.setTextWithAlignment(leftCard.description);
        } else if (rightCard != null) {
            rightCard.setAnimPosition(rightBox.getX(), rightBox.getY() + rightBox.getHeight() / 2 + 20);
            rightTitle.setTextWithAlignment(rightCard.title);
            rightSubtitle.setTextWithAlignment(rightCard.description);
        }
    }

    @Override
    public void resume() {
    }

    /**
     * Runs the card intro until isIntroDone. After that, the gameplay frame keeps updating behind
     * the screen, and the skeleton for the current state is updated unless the rating panel is up.
     */
    @Override
    public void update() {
        if(!isIntroDone)
        {
            // Moves 5% of the remaining way to 1 each frame: 0, then 0.05, then 0.0975, and so on.
            overlayAlpha = Utility.lerp(overlayAlpha,1,0.05f);
            // Both timers are idle only on the first intro frame, since fadeTimer is started as
            // soon as introTimer stops. That frame starts introTimer and plays sound 385 once.
            if (!introTimer.isEnabled() && !fadeTimer.isEnabled())
            {
                introTimer.start();
                SoundManager.playSound(385, false);
            }
            // When introTimer.update() returns true, the intro hands over to the fade: introTimer
            // stops, fadeTimer starts and the overlay restarts from 0.
            if(introTimer.update())
            {
                introTimer.stop();
                fadeTimer.start();
                overlayAlpha=0.0f;
            }
            else if(fadeTimer.isEnabled())
            {
                // When fadeTimer.update() returns true, the intro ends; the cards still get this
                // frame's update before the return.
                if(fadeTimer.update())
                {
                    fadeTimer.stop();
                    isIntroDone=true;
                }

                overlayAlpha = Utility.lerp(overlayAlpha,1,0.05f);
            }

            // Two cards aim one card width either side of centre, 5 pixels apart. Example: screen
            // width 1080 and card width 100 give 435 and 645. Both grow toward scale 2 at 6% per
            // frame.
            if (leftCard != null && rightCard != null) {
                leftCard.setTargetPosition(GameManager.screenWidth / 2 - leftCard.cardImage.getWidth() / 2 * 2 - 5, GameManager.screenHeight / 2);

                rightCard.setTargetPosition(GameManager.screenWidth / 2 + rightCard.cardImage.getWidth() / 2 * 2 + 5, GameManager.screenHeight / 2);

                leftCard.scale = Utility.lerp(leftCard.scale, 2, 0.06f);

                rightCard.scale = Utility.lerp(rightCard.scale, 2, 0.06f);

                leftCard.update();
                rightCard.update();
            } else if (leftCard != null) {
                // A single card aims at the screen centre and grows more slowly, at 1% per frame.
                leftCard.setTargetPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                leftCard.scale = Utility.lerp(leftCard.scale, 2, 0.01f);
                leftCard.update();
            } else if (rightCard != null) {
                rightCard.setTargetPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
                rightCard.scale = Utility.lerp(rightCard.scale, 2, 0.01f);
                rightCard.update();
            }
            return;
        }
        ViewGameplay.getInstance().updatePlayingFrame();
        // An open rating panel pauses every skeleton and the fade, so nothing moves on until it is
        // submitted.
        if(!isRatingShown)
        {
            if(state == States.levelClear)
            {
                levelSkeleton.skeleton.setPosition(GameManager.screenWidth/2 , GameManager.screenHeight/2);
                starSkeleton.skeleton.getRootBone().setScale(1);
                starSkeleton.update();
                // Beginning levels clear both LEVEL slot attachments every frame, before the
                // skeleton update, so the panel shows no level label.
                if(isBeginningLevel) {
                    levelBox.setAttachment(null);
                    levelBox2.setAttachment(null);
                }
                levelSkeleton.update();
                levelCollision.update();
            }
            else if(state == States.missionClear)
            {
                missionSkeleton.skeleton.setPosition(GameManager.screenWidth/2 , GameManager.screenHeight/2);
                missionSkeleton.update();
            }
            else {
                // From 0, it reaches 255 after 64 updates (4 × 64 = 256, capped at 255), and the
                // screen then moves on.
                fadeAlpha += 4;
                if (fadeAlpha >= 255) {
                    fadeAlpha = 255;

                    // Reaching full black moves to the next level through view 500, or to view 502
                    // after the last level.
                    if (LevelInfo.getCurrentLevel().getId() < LevelInfo.totalLevels) {
                        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel().getId());
                        Game.pushView(500);
                    } else {
                        Game.pushView(502);

                    }
                }
            }
        }
    }

    /**
     * Sent only for submitted ratings of 4 or less. Failures are logged and swallowed, so the
     * rating flow carries on.
     */
    public final void sendRatingAnalytics() {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("UserRating",userRating+"");
            dictionaryKeyValue.put("currentOrientation", GameGDX.currentOrientation.name());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            AnalyticsManager.logEvent("BadRating",dictionaryKeyValue,false);
        } catch (Exception e)
        {
            Debug.log("Error while logging event");
        }
    }

    /**
     * Builds the card boxes and text boxes for the current orientation and cardCount. boxWidth
     * comes from the panel width and boxHeight from the panel height. A 400x600 panel gives boxes
     * 380 wide and 258 tall.
     */
    public final void layoutCards()
    {
        // Example: screen height 1920 puts panelY at 1209.6. The portrait two-card layout moves it
        // up again, and the portrait one-card layout resets it to the middle.
        panelY = (GameManager.screenHeight * 0.63f);
        float boxWidth = panelBitmap.getWidth() * 0.95f;
        float boxHeight = panelBitmap.getHeight() * 0.43f;

        if (GameGDX.currentOrientation == GameGDX.orientation.potrait) {
            // One card or none: only the left box and left texts are rebuilt, and any right-hand
            // objects from an earlier layout are left as they were.
            if (cardCount < 2) {
                panelY = GameManager.screenHeight * 0.5f;
                leftBox = new Rect(GameManager.screenWidth * 0.5f - boxWidth / 2, panelY - (boxHeight * 1.2f), boxWidth, boxHeight);
                leftTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                leftSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);
            } else
            {
                // With panelY 1209.6 and boxHeight 258, the left box top is 1209.6 - 309.6 - 360 =
                // 540 and the right box is 300 lower, at 840; both are centred horizontally.
                leftBox = new Rect(GameManager.screenWidth / 2f - boxWidth / 2, panelY - (boxHeight * 1.2f) - 90 * 4, boxWidth, boxHeight);
                rightBox = new Rect(GameManager.screenWidth / 2f - boxWidth / 2, panelY - (boxHeight * 1.2f) - 90 * 4 + 300, boxWidth, boxHeight);
                leftTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                leftSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);


                rightTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                rightSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);
            }
        } else {
            if (cardCount < 2) {
                leftBox = new Rect(GameManager.screenWidth * 0.5f - boxWidth / 2, GameManager.screenHeight * 0.15f, boxWidth, boxHeight);
                leftTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                leftSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);

            } else {
                // In landscape, the boxes sit side by side from 2% of the width, with the right
                // box starting exactly one box width later, both at 15% of the height.
                leftBox = new Rect(GameManager.screenWidth * 0.02f, GameManager.screenHeight * 0.15f, boxWidth, boxHeight);
                rightBox = new Rect(GameManager.screenWidth * 0.02f + boxWidth, GameManager.screenHeight * 0.15f, boxWidth, boxHeight);
                leftTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                leftSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);


                rightTitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.5f), "TITLE 123", 1, 4, 1, 10, null, null);
                rightSubtitle = new TextBox(BitmapCacher.textFont, (int) (leftBox.getWidth() * 0.63f), "", 2, 3, 1, 10, null, null,false);
            }
        }
    }

    /**
     * Logs lives left, power cells, level name, unlocked level and orientation. Any exception is
     * caught and logged, so show() carries on.
     */
    public final void sendLevelClearAnalytics() {
        try
        {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("lives",PolygonMap.getInstance().getPlayer().getCurrentHP()+"");
            dictionaryKeyValue.put("powerCells",PolygonMap.getInstance().getPlayer().getPowerCells()+"");
            // The level name is added only when there is a current level; the other keys are
            // always added.
            if(LevelInfo.getCurrentLevel() != null)
            {
                dictionaryKeyValue.put("level",LevelInfo.getCurrentLevel().getName()+"");
            }
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getUnlockedLevel());
            dictionaryKeyValue.put("currentOrientation", GameGDX.currentOrientation.name());
            AnalyticsManager.logEvent("Level_Clear",dictionaryKeyValue,false);
        } catch (Exception e)
        {
            Debug.log("Error while logging event");
        }
    }

    /**
     * Only the first two cards are used: index 0 becomes the left card and index 1 the right card.
     * Each one is unlocked, placed in its box and given its title and description.
     */
    public void setPlayerCards(ArrayList<PlayerCard> cards) {
        // cardCount has to be set before layoutCards, because it picks between the one-box and
        // two-box layouts; an empty list lays out one box and sets no card.
        cardCount = cards.size();
        layoutCards();
        for (int i = 0; i < cards.size(); i++) {
            if (i == 0) {
                leftCard = cards.get(i);
                leftCard.setAnimPosition(leftBox.getX(), leftBox.getY() + leftBox.getHeight() / 2 + 20);
                leftCard.unlock();
                leftTitle.setTextWithAlignment(leftCard.title);
                leftSubtitle.setTextWithAlignment(leftCard.description);
            }

            if (i == 1) {
                rightCard = cards.get(i);
                rightCard.setAnimPosition(rightBox.getX(), rightBox.getY() + rightBox.getHeight() / 2 + 20);
                rightCard.unlock();
                rightTitle.setTextWithAlignment(rightCard.title);
                rightSubtitle.setTextWithAlignment(rightCard.description);
            }
        }
    }
}
