/*
 * Shows the side-mission success panel and tallies the mission stats. show marks the current
 * mission complete, adds its cash and gold rewards, and places the panel off-screen at twice the
 * screen width. loadAssets must have run first, because show uses continueButton and
 * clearAnimSkeleton. update runs a phase machine. The clear animation plays first, and its
 * completion moves to the fade-in, which darkens the view to fadeAlphaMax. The intro then waits on
 * introTimer and slides the panel to the centre, and the tally counts up one stat row at a time.
 * When statsTimer fires, the outro slides the panel out and the fade-out lifts the dimming,
 * returning to the tally phase. Releasing the continue button starts pauseTimer and notifies
 * ScreenGameOver.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenSideMissionLevelComplete extends Screen {

    protected ScreenSideMissionLevelComplete() {
        // This screen is built with id 0 and no view.
        super(0, null);
    }

    /**
     * Static, and set back to 190 on each show.
     */
    public static int fadeAlphaMax = 190;

    /**
     * Set at class load and again by show.
     */
    public static float centerX = GameManager.screenWidth / 2, centerY = GameManager.screenHeight / 2;
    /**
     * panelX is the panel's centre x. statsX is the left edge of the stat rows, kept 1.5 row
     * widths left of panelX.
     */
    public static float panelX, statsX;

    /**
     * Alpha of the black overlay, moved between 0 and fadeAlphaMax by the fade phases.
     */
    public int fadeAlpha;
    public int phase;

    //Constants
    private final static int TALLY_STATS_CODE = 6;
    private final static int FADE_IN_CODE = 1;
    private final static int CLEAR_ANIM_CODE = 0;
    private final static int INTRO_ANIM_CODE = 3;
    private final static int OUTRO_ANIM_CODE = 4;
    private final static int FADE_OUT_CODE = 2;

    public int tickCount;
    public Timer introTimer;
    public Timer statsTimer, pauseTimer;
    public Timer soundTimer;
    public GUIObject continueButton;
    public Timer tallyTimer;
    public Timer readyTimer;
    public GameFont font;
    /**
     * Rows below tallyStage show their final value, the row equal to it counts up, and rows above
     * it show 0. A value of -1 is bumped to 0 by update.
     */
    public int tallyStage;

    public String rowLabels[];
    public float rowY[];
    public int waveCount, accuracy, enemiesKilled, deathCount, cashEarned, goldEarned;
    /**
     * Handle of the looping count sound 367, used to check whether it is still playing.
     */
    public long tallySoundId;

    public SpineSkeleton clearAnimSkeleton;
    public SkeletonResources clearAnimResources;
    /**
     * Static, and freed only by disposeBackground, not by releaseResources.
     */
    public static Bitmap background;
    public boolean isDisposing;

    public static void disposeBackground() {
        if (background != null)
            background.dispose();
        background = null;
    }

    @Override
    public void releaseResources() {
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if (introTimer != null) {
            introTimer.deallocate();
        }
        introTimer = null;

        if (statsTimer != null) {
            statsTimer.deallocate();
        }
        statsTimer = null;

        if (soundTimer != null) {
            soundTimer.deallocate();
        }
        soundTimer = null;

        if (tallyTimer != null) {
            tallyTimer.deallocate();
        }
        tallyTimer = null;

        if (continueButton != null) {
            continueButton.deallocate();
        }
        continueButton = null;

        if (pauseTimer != null) {
            pauseTimer.deallocate();
        }
        pauseTimer = null;

        if (font != null) {
            font.dispose();
        }
        font = null;

        if (readyTimer != null) {
            readyTimer.deallocate();
        }
        readyTimer = null;

        if (clearAnimSkeleton != null) {
            clearAnimSkeleton.dispose();
        }
        clearAnimSkeleton = null;

        if (clearAnimResources != null) {
            clearAnimResources.dispose();
        }
        clearAnimResources = null;

        super.releaseResources();
        isDisposing = false;
    }

    /**
     * The text is shifted left by half its scaled width and up by half the scaled line height.
     * Example: a width of 100 at scale 1.4 starts drawing 70 left of x.
     */
    public void drawCenteredString(PolygonSpriteBatch batch, String text, float x, float y, GameFont f, float scale) {
        f.drawColorScaled(text, batch, x - f.measureWidth(text) / 2 * scale, y - f.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {

        // The clear animation is drawn only during its own phase, underneath the black overlay.
        if (phase == CLEAR_ANIM_CODE) {
            SpineSkeleton.draw(batch, clearAnimSkeleton.skeleton);
        }
        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);


        /* render background image*/
        Bitmap.drawBitmap(batch, BitmapCacher.missionPanel, panelX - BitmapCacher.missionPanel.getWidth() / 2, centerY - BitmapCacher.missionPanel.getHeight() / 2);


        // The title and SUCCESS sit 0.42 and 0.32 panel heights above the screen's middle.
        drawCenteredString(batch, LevelInfo.getCurrentLevel().getName(), panelX, GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() * 0.42f, font, 1.7f);

        drawCenteredString(batch, "Success".toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() * 0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++) {
            // In alternate mode the last row (gold) is skipped, because loadAssets leaves its
            // label null in that mode.
            if ((!Game.alternateMode || i != rowY.length - 1)) {
                Bitmap.drawBitmap(batch, BitmapCacher.missionStatRow, statsX, rowY[i]);
                font.drawScaled(batch, rowLabels[i], statsX + BitmapCacher.missionStatRow.getWidth() * 0.07f, rowY[i] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * 0.7f, 0.7f);
            }
        }
        // Values go in one column half a panel width right of statsX. Each value is centred
        // vertically on its row at scale 1.2.
        float x = statsX + BitmapCacher.missionPanel.getWidth() * 0.5f;
        float scale = 1.2f;
        font.drawScaled(batch, waveCount + "", x, rowY[0] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        font.drawScaled(batch, accuracy + " %", x, rowY[1] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        font.drawScaled(batch, enemiesKilled + "", x, rowY[2] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        font.drawScaled(batch, deathCount + "", x, rowY[3] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        font.drawScaled(batch, cashEarned + " ", x, rowY[4] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        if (!Game.alternateMode) {
            font.drawScaled(batch, goldEarned + " " + GameFont.separator, x, rowY[5] + BitmapCacher.missionStatRow.getHeight() / 2 - (font.getLineHeight() / 2) * scale, scale);
        }

        // The continue button and the selector highlight only appear during the tally phase.
        if (phase == TALLY_STATS_CODE) {
            continueButton.draw(batch);
        }

        if (buttonSelector != null && phase == TALLY_STATS_CODE) {
            buttonSelector.paint(batch);
        }

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // A press only switches the button frame and plays a sound; the action happens on release.
        if (continueButton.containsPoint(x, y)) {
            continueButton.advanceFrame();
            SoundManager.playSound(157, false);
        }
    }

    @Override
    public void keyPressed(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyDown(key);
            // key 118 presses the selected button
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                // The key press is sent as a pointer press at the selected button's anchor. It
                // only takes effect if that anchor lies inside the button.
                pointerPressed(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
            }
        }
    }

    @Override
    public void pointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onPointerMoved(x, y);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        if (continueButton.containsPoint(x, y)) {
            continueButton.advanceFrame();
            // pauseTimer starts here; when it fires, update stops it and skips the rest of that
            // frame.
            pauseTimer.start();
            ScreenGameOver.onContinuePressed();
            buttonSelector.deselect();
        }
    }

    @Override
    public void show() {

        InputToGameMapper.setMenuMode(true);
        SoundManager.stopAllSounds();
        MusicManager.stopMusic();
        continueButton.visible = false;
        centerX = GameManager.screenWidth / 2;
        centerY = GameManager.screenHeight / 2;
        // The panel starts off-screen to the right, and the intro slides it to centreX.
        panelX = GameManager.screenWidth * 2.0f;
        statsX = panelX - BitmapCacher.missionStatRow.getWidth() * 1.5f;
        fadeAlpha = 0;
        phase = CLEAR_ANIM_CODE;
        // Reset here because the field is static and shared.
        fadeAlphaMax = 190;
        clearAnimSkeleton.setAnimation(ScreenLevelClear.missionClearId, 1);

        // The rewards are added in show, so every call to show grants them again.
        AreaInfo.currentArea.missionManager.completeMission(AreaInfo.currentArea.currentMission);
        PlayerWallet.addCurrency(AreaInfo.currentArea.currentMission.cashReward, 1);
        PlayerWallet.addCurrency(AreaInfo.currentArea.currentMission.goldReward, 0);

        // A new selector is built on each show with continue preselected, so key 118 works at
        // once.
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(continueButton);
        buttonSelector.setSelectedButton(continueButton);

    }

    @Override
    public void keyReleased(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyUp(key);
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                // Mirrors keyPressed, so releasing key 118 runs the same release path as a tap.
                pointerReleased(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
            }
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onAnimationComplete(int animId) {
        // The clear skeleton is the only one created with this screen as its listener. Its
        // completion ends the clear phase.
        phase = FADE_IN_CODE;
    }

    @Override
    public void pause() {

    }

    @Override
    public void loadAssets() {
        // Placed at 90% of the screen's width and height, with normal and pressed frames.
        continueButton = GUIObject.createAnimationDefault(
                2223,
                (int) (GameManager.screenWidth * 0.90f),
                (int) (GameManager.screenHeight * 0.90f),
                new Bitmap[]{
                        BitmapCacher.missionContinueButton,
                        BitmapCacher.missionContinueButtonPressed
                }

        );

        try {
            // The font is loaded once. On an IOException it stays null.
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[6];
        // Example: for a panel 440 high, the first row is 80 above the screen's middle and each
        // later row is 47 lower (440 / 11 = 40, plus 7).
        rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.missionPanel.getHeight() / 2 + BitmapCacher.missionPanel.getHeight() / 11 * 3.5f; //initial
        float movementY = BitmapCacher.missionPanel.getHeight() / 11;
        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + movementY + 7f; //adding by previous
        }

        // The resources survive repeated loadAssets calls, but the skeleton is rebuilt each time.
        if (clearAnimResources == null) {
            clearAnimResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
        }
        clearAnimSkeleton = new SpineSkeleton(this, clearAnimResources);

        rowLabels = new String[6];
        rowLabels[0] = "NO. OF WAVES";
        rowLabels[1] = "ACCURACY";
        rowLabels[2] = "ENEMIES KILLED";
        rowLabels[3] = "DEATHS";
        rowLabels[4] = "CASH EARNED";
        // In alternate mode rowLabels[5] stays null.
        if (!Game.alternateMode)
            rowLabels[5] = "GOLD EARNED";
        // introTimer delays the slide-in. statsTimer ends the tally and starts the outro.
        // pauseTimer runs after continue is released.
        introTimer = new Timer(1.0f);
        statsTimer = new Timer(50000.0f);
        pauseTimer = new Timer(2f);
        // The slide-in sound and the pause between tallied rows.
        soundTimer = new Timer(0.5f);
        tallyTimer = new Timer(0.5f);
    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // When pauseTimer fires, this frame skips collisions, the phase step and
        // ScoreManager.update.
        if (pauseTimer.update()) {
            pauseTimer.stop();
            return;
        }
        CollisionManager.checkCollisions();

        switch (phase) {

            case FADE_IN_CODE:
                updateFadeIn();
                break;
            case CLEAR_ANIM_CODE:
                // The clear animation is re-centred on every frame before it advances.
                clearAnimSkeleton.skeleton.setX(GameManager.screenWidth / 2);
                clearAnimSkeleton.skeleton.setY(GameManager.screenHeight / 2);
                clearAnimSkeleton.update();
                break;
            case INTRO_ANIM_CODE:
                updateIntro();
                break;
            case OUTRO_ANIM_CODE:
                updateOutro();
                break;
            case FADE_OUT_CODE:
                updateFadeOut();
                break;
            case TALLY_STATS_CODE:
                if (tallyStage == -1) {
                    tallyStage++;
                }
                // When statsTimer fires, the outro starts with sound 369.
                if (statsTimer.update()) {
                    phase = OUTRO_ANIM_CODE;
                    SoundManager.playSound(369, false);
                }

                // Counting only runs while statsTimer is not running.
                if (!statsTimer.isEnabled()) {
                    updateTally();
                }
                break;
        }

        ScoreManager.update();
    }

    public final void stepFadeIn() {
        // The result is cast back to int on each step. updateFadeIn waits for an exact match with
        // fadeAlphaMax.
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, fadeAlphaMax, 3.0f);
    }

    public final void updateFadeIn() {
        stepFadeIn();

        if (fadeAlpha == fadeAlphaMax) {
            // Once fully dark, the intro delay and the slide-in sound timer start together, and
            // the music is stopped.
            introTimer.start();
            MusicManager.stopMusic();
            phase = INTRO_ANIM_CODE;
            soundTimer.start();
        }
    }

    public final void updateFadeOut() {
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, 0.0f, 3.0f);
        if (fadeAlpha == 0) {
            // When the fade-out finishes, the screen returns to the tally phase instead of
            // closing.
            phase = TALLY_STATS_CODE;
        }
    }

    public final void updateIntro() {
        if (!introTimer.isEnabled()) {
            // statsX is taken from panelX before the lerp, so the rows trail the panel by one
            // frame. Example: with the usual lerp and a width of 1000, the panel closes 10% of the
            // gap from 2000 to 500 each frame. It gets within 0.3 after 81 frames, which shows the
            // button and starts the tally.
            statsX = panelX - BitmapCacher.missionStatRow.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);
            if (Math.abs(panelX - centerX) < 0.3f) {
                continueButton.visible = true;
                phase = TALLY_STATS_CODE;
            }
        } else {
            // While introTimer runs, the panel waits. Once the timer fires it is stopped, and the
            // slide starts on the next frame.
            if (introTimer.update()) {
                introTimer.stop();
            }
        }
        // soundTimer runs on its own and plays sound 370 once.
        if (soundTimer.update()) {
            soundTimer.stop();
            SoundManager.playSound(370, false);
        }
    }

    public final void updateOutro() {
        statsX = panelX - BitmapCacher.missionStatRow.getWidth() * 1.5f;


        // The outro heads for 1.3 screen widths, closing 8% of the gap each frame.
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            phase = FADE_OUT_CODE;
        }

    }

    public final void updateTally() {
        tickCount++;
        // Rows are passed in display order. tallyStat only advances the row that matches
        // tallyStage, so one row counts at a time.
        waveCount = tallyStat(0, PlayerProfile.getWavesCleared(), waveCount);
        accuracy = tallyStat(1, (int) ScoreManager.accuracy.getValue(), accuracy);
        enemiesKilled = tallyStat(2, ScoreManager.getEnemyKills() + ScoreManager.getBossKills(), enemiesKilled);
        deathCount = tallyStat(3, ScoreManager.getDeaths(), deathCount);
        cashEarned = tallyStat(4, AreaInfo.currentArea.currentMission.cashReward, cashEarned);
        goldEarned = tallyStat(5, AreaInfo.currentArea.currentMission.goldReward, goldEarned);
    }

    /**
     * The current row moves 80% of the way to its target each frame, rounded up. Example: for 50
     * it goes 0, 40, 48, 50, then the stage advances, sound 368 plays and tallyTimer pauses the
     * next row. A target of 0 or less finishes on the first call. While tallyTimer runs, the value
     * is returned unchanged.
     */
    public final int tallyStat(int row, int value, int focusValue) {

        if (tallyTimer.isEnabled()) {
            if (tallyTimer.update())
                tallyTimer.stop();

            return focusValue;
        }
        if (row == tallyStage) {
            focusValue = (int) Math.ceil(Utility.lerp(focusValue, value, .8f));

            if (focusValue >= value) {
                focusValue = value;
                if (row == 7) {

                    if (!statsTimer.isEnabled() && phase == TALLY_STATS_CODE) {
                        statsTimer.start();
                    }

                }

                tallyStage++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                tallyTimer.start();
            } else {
                // The looping count sound is restarted whenever it is not playing while the row is
                // still counting.
                if (!SoundManager.isPlaying(367, tallySoundId)) {
                    tallySoundId = SoundManager.playSound(367, true);
                }

            }
        } else if (row > tallyStage) {
            focusValue = 0;
        } else {
            focusValue = value;
        }

        return focusValue;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        // The level map is drawn behind the overlay and panel.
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
}
