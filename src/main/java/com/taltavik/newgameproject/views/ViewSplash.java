/*
 * Splash screen: a static image fades in while a progress indicator shows, and after 3000 ms the
 * managers are initialised once, the level-select view is prebuilt if the player profile is
 * loaded, and portrait and landscape entry animations start. When the portrait entry ends both
 * skeletons loop their idle animation, and releasing a touch then sets entryFinished. After that
 * fadeProgress climbs and the next view is chosen: level select past level 2, otherwise gameplay
 * on the first, second or third level. The back button opens quit dialog 2011, whose first button
 * leads update to quitGame.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.AutoAdjustGUIElementManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

public  class ViewSplash extends GameView implements AnimationEventListener, AndroidProgressDialogBox.AndroidProgessListener{

    public int alpha = 255;
    public float spin = 0;
    public Bitmap splashImage;
    public boolean entryFinished;

    public float pulse = 180;
    public boolean quitConfirmed;

    /**
     * True only while disposeAssets runs; it is cleared again at the end of that method.
     */
    public boolean disposed = false;


    /**
     * Static, so Game.initManagers runs once per process even if the splash is shown again.
     */
    public static boolean initDone=false;
    public int portraitEntryAnim = PlatformService.getId("portrait_entry"),portraitIdleAnim = PlatformService.getId("portrait_idle");

    public int landscapeEntryAnim = PlatformService.getId("landscape_entry"),landscapeIdleAnim = PlatformService.getId("landscape_idle");



    public ViewSplash() {
        super("ViewSplash");

        AutoAdjustGUIElementManager.getInstance().clear();

        quitConfirmed = false;
        PlatformService.onSplashCreated();
        viewId = 516;
        splashImage = new Bitmap("Images/GUI/splashScreen/splashscreen.png");
        loadSkeletons();
        // started stays false until the 3000 ms wait in update ends; paint uses it to choose
        // between the static image and the skeletons.
        started = false;

        PlatformService.showProgressAt(GameManager.screenWidth /2, (int)(GameManager.screenHeight*0.6f));
        startTime = PlatformService.currentTimeMillis();
        // The splash image fades in from fully transparent.
        alpha = 0;

        SoundManager.stopAllSounds();

    }

    @Override
    public void disposeAssets() {

        if (disposed) return;
        disposed = true;

            //  remove images
            if (splashImage != null) splashImage.dispose();
            splashImage = null;

            if (portraitSkeleton != null) {
                portraitSkeleton.dispose();
            }
            portraitSkeleton = null;

            if (landscapeSkeleton != null) {
                landscapeSkeleton.dispose();
            }
            landscapeSkeleton = null;



        // Clearing the flag lets a later call proceed, but the nulled fields mean it then disposes
        // nothing.
        disposed =false;

    }

    @Override
    public void deallocate(){
        disposeAssets();

        releaseStatics();
    }



    /**
     * Plays a menu sound when touched during the portrait idle loop, before a release has finished
     * the splash.
     */
    @Override
    public void pointerPressed(int pointer, int x, int y) {

        if ( portraitSkeleton.currentAnimation == portraitIdleAnim && !entryFinished) {
            Game.playMenuSound();
        }
    }

    /**
     * Only the portrait skeleton is checked; onAnimationComplete moves both skeletons to idle
     * together.
     */
    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (portraitSkeleton.currentAnimation == portraitIdleAnim) {
            entryFinished = true;
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {}


    @Override
    public void onBackPressed() {
        PlatformService.showDialog(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"},null, new boolean[]{true, false});
    }

    @Override
    public void progressDialogEvent(String name, String message, String buttonLabels) {

    }

    /**
     * currentView is cleared before the old view is deallocated, and any exception is printed so
     * exitGame still runs.
     */
    public final void quitGame(){
        try{
            GameView view = GameManager.currentView;
            GameManager.currentView = null;
            ListsToDisposeLists.disposeAll();
            if(view!=null){
                view.deallocate();
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }

        PlatformService.exitGame();
    }


    /**
     * Starts at 160; the two checks in update lower it to 159 on the first update and leave it
     * there.
     */
    public int offset = 160;

    @Override
    public void update() {

        if (quitConfirmed) {
            quitGame();
            return;
        }

        if (offset >= 160) {
            offset = offset - 1;
        }
        if (offset >= 160) {
            offset = offset - 1;
        }

        // fadeProgress rises 3 per update from 0, passing 255 at 258 after 86 updates; the switch
        // also waits until 3000 ms have passed since construction, and fadeProgress keeps rising
        // meanwhile.
        if (entryFinished) {
            fadeProgress = fadeProgress + 3;
            if (fadeProgress > 255 && (PlatformService.currentTimeMillis() - startTime) > 3000) {
                fadeProgress = 255;

                // Past level 2 the prebuilt nextView is shown; ids 2, 1 and anything lower instead
                // select the third, second and first level and start gameplay directly.
                if(LevelInfo.getCurrentLevelID() > 2)
                {
                    GameManager.currentView = nextView;
                    return;
                }

                if(LevelInfo.getCurrentLevelID() > 1 ){
                    LevelInfo.setCurrentLevel(LevelInfo.getThirdLevel().getId());
                }else if(LevelInfo.getCurrentLevelID() > 0){
                    LevelInfo.setCurrentLevel(LevelInfo.getSecondLevel().getId());
                }else{
                    LevelInfo.setCurrentLevel(LevelInfo.getFirstLevel().getId());
                }
                GameManager.currentView = new ViewGameplay();
                return ;
            }
        }

        // Reaches 255 after 85 updates of 3.
        if (alpha < 255) {
            alpha = alpha + 3;

        }


        pulse = pulse + 0.4f;
        spin = spin + 0.5f;

        // Runs once the 3000 ms wait is over; each block inside is guarded by a flag so it happens
        // only once.
        if (PlatformService.currentTimeMillis() - startTime > 3000) {

            if (!initDone) {
                Game.initManagers();
                initDone = true;
            }

            if (!started) {

                SoundManager.stopAllSounds();

                // nextView stays null when the profile is not loaded by this point.
                if (PlayerProfile.isLoaded) {
                    nextView = new ViewLevelSelect();
                }

                started = true;
                PlatformService.hideProgress();

                portraitSkeleton.setAnimation(portraitEntryAnim, 1);
                landscapeSkeleton.setAnimation(landscapeEntryAnim, 1);
                portraitSkeleton.update();
                portraitSkeleton.update();
                landscapeSkeleton.update();
                landscapeSkeleton.update();
            }
        }




        // Both skeletons are kept centred every frame; paint draws only the one matching the
        // orientation.
        portraitSkeleton.skeleton.setX(GameManager.screenWidth *0.5f);
        portraitSkeleton.skeleton.setY(GameManager.screenHeight *0.5f);

        portraitSkeleton.update();


        landscapeSkeleton.skeleton.setX(GameManager.screenWidth *0.5f);
        landscapeSkeleton.skeleton.setY(GameManager.screenHeight *0.5f);

        landscapeSkeleton.update();
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch pointSpriteBatch, float alpha) {
    }

    /**
     * Only the portrait entry's completion switches both skeletons to their looping idle
     * animations, which the pointer handlers check for.
     */
    @Override
    public void onAnimationComplete(int animationID) {
        if(animationID == portraitEntryAnim) {
            portraitSkeleton.setAnimation(portraitIdleAnim, -1);
            landscapeSkeleton.setAnimation(landscapeIdleAnim, -1);
        }
    }


    public final void loadSkeletons(){
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/splashScreen" , 1);
        portraitSkeleton = new SpineSkeleton(this, skeletonResources);
        landscapeSkeleton = new SpineSkeleton(this, skeletonResources);
    }

    public SpineSkeleton portraitSkeleton;
    public SpineSkeleton landscapeSkeleton;

    public static void releaseStatics(){
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        if(started) {
            // Before started only the splash image is drawn, using the fading alpha.
            if (GameGDX.currentOrientation == GameGDX.orientation.potrait) {
                SpineSkeleton.draw(spriteBatch,portraitSkeleton.skeleton);
            }else {
                SpineSkeleton.draw(spriteBatch,landscapeSkeleton.skeleton);
            }
        }

            if (!started) {
                Bitmap.draw(spriteBatch, splashImage, (GameManager.screenWidth / 2) - splashImage.getWidth() / 2, (GameManager.screenHeight / 2) - splashImage.getHeight() / 2, 255, 255, 255, alpha);
        }

    }

    public GameView nextView;
    public boolean started;
    public int fadeProgress = 0;
    public  long startTime;

    @Override
    public void dispatchMessage(int type, int status, String[] viewCommands) {
        // Dialog 2011 is the quit prompt from onBackPressed; status 0 is taken as Yes, and the
        // quit itself happens on the next update.
        if (type == 2011) {
            if (status == 0) {
                MusicManager.stopMusic();
                quitConfirmed = true;
            }
        }
    }

    @Override
    public void keyPressed(int keyCode, int extra) {}

    @Override
    public void keyReleased(int keyCode, int extra) {}

    @Override
    public void keyHeld(int keyCode, int extra) {}

    @Override
    public void paintShapes(ModelBatch transform) {}


    @Override
    public void onTextInput(int type, String text) {}

    @Override
    public void onAnimationEvent(int id, float value, String text) {
        if (id == 12) {
            MusicManager.playMusic(1);
        }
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

}
