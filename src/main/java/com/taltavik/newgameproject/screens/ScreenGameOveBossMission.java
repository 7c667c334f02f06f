/*
 * Runs the failed-mission results screen as a small state machine driven by update. show resets
 * the layout and sets state 1. The black overlay then fades in, and the results panel slides in
 * from past the right edge. State 6 then tallies up to five stat rows, one after another, while
 * the retry and quit buttons are shown. paint only reads fields that update changes, such as
 * overlayAlpha, panelX, statsX and the tallied values. Keys are replayed as presses and releases
 * at the selected button, so they take the same path as touch. A release sets nextScreenId and
 * starts exitTimer, and when that timer fires update pushes that screen.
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenGameOveBossMission extends Screen {
    // 1: fade in, 3: slide in, 6: stats tally, 4: slide out, 2: fade out
    public int state;
    /**
     * Top y of each stat row, computed once in loadAssets from the panel height.
     */
    public float[] rowY;
    /**
     * Index of the row being tallied now. Rows before it show their target, rows after it show 0,
     * and tallyStat moves it on by one when its row reaches its target.
     */
    public int revealedRows;
    public GUIObject quitButton;
    public GameFont font;
    public String[] rowLabels;
    public boolean disposing;
    public Timer exitTimer;
    public Timer appearTimer, statsTimer, soundTimer, tallyTickTimer;
    public int tickCount;
    /**
     * Values drawn on the rows, counted up by tallyStat toward the real figures.
     */
    public int timeLapsed, cashEarned, accuracy, goldEarned, deaths;
    public int overlayAlpha;
    /**
     * Screen pushed when exitTimer fires. It is set on a button release and reset to -999 after
     * the push.
     */
    public int nextScreenId;
    /**
     * Handle of the looping tally sound 367, kept so tallyStat can ask whether that instance still
     * plays before starting another.
     */
    public long tallySoundHandle;
    public Timer transitionTimer;
    /**
     * Elapsed time read from ScoreManager in show, used as the target of the time row.
     */
    public int totalTime;

    protected ScreenGameOveBossMission() {
        super(0, null);
    }

    /**
     * Alpha the overlay fades toward. show lowers it to 190, and onAnimationComplete sets it back
     * to 255 whichever animation ended.
     */
    public static int overlayMaxAlpha = 255;
    /**
     * Computed at class load and recomputed in show, so a screen size change between visits is
     * picked up.
     */
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    /**
     * x of the panel's centre. show starts it at twice the screen width, off-screen right, and it
     * is eased toward centerX and later back out.
     */
    public static float panelX;
    /**
     * Left edge of the stat rows, kept 1.5 row widths left of panelX so the rows move with the
     * panel.
     */
    public static float statsX;
    public GUIObject retryButton;
    public static Bitmap overlayBitmap;

    /**
     * Disposes the shared static overlay bitmap if one exists and clears the field, so a second
     * call does nothing.
     */
    public static void disposeOverlay() {
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        PolygonMap.getInstance().paint(batch);
    }

    @Override
    public void onAnimationComplete(int animID) {
        overlayMaxAlpha = 255;
    }

    @Override
    public void keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyDown(keyCode);

            // Key 118 replays the key as a tap at the selected button, so keys use the same press
            // path as touch. keyReleased does the same for release.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
                }
            }
        }
    }

    @Override
    public void show() {
        InputToGameMapper.setInputEnabled(true);
        // Read once here, so the time row tallies to the time at the moment the screen was shown.
        totalTime =  ScoreManager.getElapsedTime();
        SoundManager.stopAllSounds();
        MusicManager.stopMusic();
        SoundManager.playSound(151, false);

        // Both buttons stay hidden until the slide-in reaches the centre.
        retryButton.visible = false;
        quitButton.visible = false;

        centerX = GameManager.screenWidth / 2;
        centerY = GameManager.screenHeight / 2;
        panelX = GameManager.screenWidth * 2;
        statsX = panelX - BitmapCacher.statsRowBitmap.getWidth() * 1.5f;

        overlayAlpha = 0;
        // Each show restarts the sequence from a fully transparent overlay in state 1.
        state = 1;

        overlayMaxAlpha = 190;

        // Lives at or below zero are refilled before the player can choose retry.
        if(PlayerProfile.getLives() <= 0) {
            PlayerProfile.refillLives();
        }

        // A new selector is built on every show, with retry preselected so key 118 acts on it
        // first.
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(retryButton);
        buttonSelector.addButton(quitButton);
        buttonSelector.setSelectedButton(retryButton);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void loadAssets() {
        // Buttons sit at 10% and 90% of the width and at 90% of the height, each given its normal
        // and pressed bitmaps in that order.
        retryButton = GUIObject.createAnimationDefault(222,
                (int) (GameManager.screenWidth * .1f), (int) (GameManager.screenHeight * .9f),
                new Bitmap[]{BitmapCacher.retryButtonBitmap, BitmapCacher.retryButtonPressedBitmap});

        quitButton = GUIObject.createAnimationDefault(2223,
                (int) (GameManager.screenWidth * .9f), (int) (GameManager.screenHeight * .9f),
                new Bitmap[]{BitmapCacher.quitButtonBitmap, BitmapCacher.quitButtonPressedBitmap});

        try {
            // The font is loaded only once, and an IOException is printed rather than thrown.
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[5];

        float padding = (BitmapCacher.gameOverPanelBitmap.getHeight() / 8);

        // Example: a 400-high panel gives a padding of 50. Row 0 is then at screenHeight/2 - 200 +
        // 125 = screenHeight/2 - 75, and each later row is 56 lower.
        rowY[0] = GameManager.screenHeight /2 - BitmapCacher.gameOverPanelBitmap.getHeight()/2 + padding * 2.5f;

        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + padding + 6;
        }

        rowLabels = new String[5];
        rowLabels[0] = "ACCURACY";
        rowLabels[1] = "DEATHS";
        rowLabels[2] = "TIME LAPSED";
        rowLabels[3] = "CASH EARNED";

        // The gold label is set only outside promo builds. paint skips that last row in promo
        // builds, so the unset label is never drawn.
        if(!Game.isPromoBuild) {
            rowLabels[4] = "GOLD EARNED";
        }

        appearTimer = new Timer(1f);
        statsTimer = new Timer(50000f);

        exitTimer = new Timer(2f);
        // The slide-in sound and the pause between tallied rows.
        soundTimer = new Timer(0.5f);
        tallyTickTimer = new Timer(0.5f);

    }

    @Override
    public void update() {

        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // exitTimer is checked before everything else. Once it fires, the queued screen is pushed
        // and the rest of this update is skipped.
        if (exitTimer.update()) {
            exitTimer.stop();
            Game.pushView(nextScreenId);
            nextScreenId = -999;
            return;
        }

        CollisionManager.checkCollisions();

        switch (state) {
            case 1:
                stateFadeIn();
                break;
            case 2:
                stateFadeOut();
                break;
            case 3:
                stateSlideIn();
                break;
            case 4:
                stateSlideOut();
                break;
            case 6:
                // A revealedRows of -1 is raised to 0 before tallying, so the tally starts at the
                // first row.
                if(revealedRows == -1){
                    revealedRows++;
                }
                // When statsTimer fires, state 4 starts the slide-out with sound 369.
                if (statsTimer.update()) {
                    state = 4;
                    SoundManager.playSound(369, false);
                }

                // Rows are tallied only while statsTimer is not running.
                if (!statsTimer.isEnabled()) {
                    updateStats();
                }
                break;
        }
        ScoreManager.update();
    }

    public final void fadeOverlayIn() {
        // Steps overlayAlpha toward overlayMaxAlpha with a step argument of 3, then casts the
        // result back to int.
        overlayAlpha = (int) Utility.moveTowards(overlayAlpha, overlayMaxAlpha, 3);
    }

    public final void stateFadeIn() {
        this.fadeOverlayIn();

        // The fade-in ends only when the alpha exactly equals overlayMaxAlpha. appearTimer then
        // delays the slide, and soundTimer times its sound.
        if (overlayAlpha == overlayMaxAlpha) {
            appearTimer.start();
            MusicManager.stopMusic();
            state = 3;
            soundTimer.start();
        }
    }

    public final void stateFadeOut() {
        overlayAlpha = (int) Utility.moveTowards(overlayAlpha, 0, 3);

        if (overlayAlpha == 0) {
            state = 6;
        }

    }

    public final void stateSlideIn() {

        // While appearTimer runs, the panel stays where it is. Once the timer has fired and been
        // stopped, each update eases panelX toward centerX with factor .1 and drags statsX along.
        if (!appearTimer.isEnabled()) {
            statsX = panelX - BitmapCacher.statsRowBitmap.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, .1f);
            // Easing alone gives no fixed end point, so the slide is treated as finished within
            // 0.3 of the centre.
            if (Math.abs(panelX - centerX) < .3f) {
                retryButton.visible = true;
                quitButton.visible = true;
                state = 6;
            }
        }else if(appearTimer.update()){
            appearTimer.stop();
        }

        // soundTimer runs separately from the slide; it plays sound 370 once and then stops.
        if (soundTimer.update()) {
            soundTimer.stop();
            SoundManager.playSound(370, false);
        }

    }

    public final void stateSlideOut() {
        statsX = panelX - BitmapCacher.statsRowBitmap.getWidth() * 1.5f;
        // Mirrors the slide-in, easing toward 1.3 screen widths with factor .08. State 2 then
        // fades the overlay out, after which the state returns to 6.
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, .08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < .3f) {
            state = 2;
        }

    }

    public final void updateStats() {
        tickCount++;

        // Tallies advance only on every third call: tickCount 1 and 2 return early, 3 tallies, 4
        // and 5 return, 6 tallies, and so on.
        if (tickCount % 3 != 0) {
            return;
        }
        accuracy = tallyStat(0, (int) ScoreManager.accuracy.getValue(), accuracy);
        deaths = tallyStat(1, ScoreManager.getDeaths(), deaths);
        timeLapsed = tallyStat(2, this.totalTime, timeLapsed);
        // Cash and gold have a target of 0, so those rows finish on their first tally call.
        cashEarned = tallyStat(3, 0, cashEarned);
        goldEarned =tallyStat(4, 0, goldEarned);
    }

    public void drawCenteredText(PolygonSpriteBatch batch, String text, float x, float y, GameFont f, float scale) {
        // Centres the text horizontally on x and vertically on y, with the measured width and line
        // height scaled by scale; the colour is fixed to opaque white.
        f.drawColorScaled(text, batch, x - (f.measureWidth(text) / 2) * scale, y - f.getLineHeight() * scale / 2, 255, 255, 255, 255, scale);
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {

        Bitmap.fillRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, overlayAlpha);
        Bitmap.drawBitmap(batch, BitmapCacher.gameOverPanelBitmap, panelX - BitmapCacher.gameOverPanelBitmap.getWidth() / 2, centerY - BitmapCacher.gameOverPanelBitmap.getHeight() / 2);
        // The title and "FAILED" follow panelX horizontally but sit at fixed heights, set as
        // fractions of the panel height above the screen centre.
        drawCenteredText(batch, LevelInfo.getCurrentLevel().getName(), panelX, GameManager.screenHeight / 2 - (BitmapCacher.gameOverPanelBitmap.getHeight() * .42f), font, 1.7f);
        drawCenteredText(batch, ("Failed").toUpperCase(), panelX, GameManager.screenHeight / 2 - (BitmapCacher.gameOverPanelBitmap.getHeight() * (.32f)), font, 1.4f);


        for (int i = 0; i < rowY.length; i++) {
            // In promo builds the last row, gold, is neither drawn nor labelled.
            if(Game.isPromoBuild && i==rowY.length-1){
                continue;
            }
            Bitmap.drawBitmap(batch, BitmapCacher.statsRowBitmap, statsX, rowY[i]);
            font.drawScaled(batch, rowLabels[i], statsX + BitmapCacher.statsRowBitmap.getWidth() * .07f,  rowY[i] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * .7f,   .7f);
        }

        // Values start half a panel width right of the rows' left edge. The time row is shown
        // through Time.formatTime.
        float valueX = statsX + BitmapCacher.gameOverPanelBitmap.getWidth() * .5f;
        font.drawScaled(batch, "" + accuracy, valueX, rowY[0] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(batch, "" + deaths, valueX, rowY[1] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(batch, "" + Time.formatTime(timeLapsed), valueX, rowY[2] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        font.drawScaled(batch, "" + cashEarned, valueX, rowY[3] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        if(!Game.isPromoBuild) {
            font.drawScaled(batch,  goldEarned + " " + GameFont.separator, valueX, rowY[4] + BitmapCacher.statsRowBitmap.getHeight() / 2 - font.getLineHeight() / 2 * 1.2f, 1.2f);
        }

        // Buttons and the selector highlight are drawn only in state 6.
        if (state == 6) {

            retryButton.draw(batch);
            quitButton.draw(batch);
            if (buttonSelector != null) {
                buttonSelector.paint(batch);
            }
        }

    }

    @Override
    public void releaseResources() {
        // The disposing flag makes a nested call during release return at once. It is cleared at
        // the end, so a later release runs again.
        if (disposing) {
            return;
        }
        disposing = true;

        // Each resource is released and its field nulled, and the null checks let release run
        // after a partial load.
        if (appearTimer != null) {
            appearTimer.deallocate();
        }
        appearTimer = null;

        if (statsTimer != null) {
            statsTimer.deallocate();
        }
        statsTimer = null;

        if (soundTimer != null) {
            soundTimer.deallocate();
        }
        soundTimer = null;

        if (tallyTickTimer != null) {
            tallyTickTimer.deallocate();
        }
        tallyTickTimer = null;


        if (retryButton != null) {
            retryButton.deallocate();
        }
        retryButton = null;

        if (quitButton != null) {
            quitButton.deallocate();
        }
        quitButton = null;

        if (exitTimer != null) {
            exitTimer.deallocate();
        }
        exitTimer = null;
        if (font != null) {
            font.dispose();
        }
        font = null;

        if (transitionTimer != null) {
            transitionTimer.deallocate();
        }
        transitionTimer = null;

        super.releaseResources();
        disposing = false;
    }

    @Override
    public void handleInput(int type, int button, String[] data) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Only one button reacts per press, with retry tested first. advanceFrame moves it to its
        // next frame, and sound 157 plays.
        if (retryButton.containsPoint(x, y)) {
            retryButton.advanceFrame();
            SoundManager.playSound(157, false);
        }else if (quitButton.containsPoint(x, y)) {
            quitButton.advanceFrame();
            SoundManager.playSound(157, false);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

        // Retry reloads the current level by name and queues screen 500 for when exitTimer fires.
        if (retryButton.containsPoint(x, y)) {
            retryButton.advanceFrame();
            nextScreenId = 500;
            exitTimer.start();
            LevelInfo.loadLevel(LevelInfo.getCurrentLevel().getName());
        }else if (quitButton.containsPoint(x, y)) {
            quitButton.advanceFrame();
            // Quit goes where the game-over screen's quit goes: the level select once more than
            // two levels are unlocked, else the splash.
            nextScreenId = LevelInfo.getUnlockedLevel() > 2 ? 505 : 516;
            exitTimer.start();
        }

        // A button still on frame 1 after the release checks is advanced once more. This covers,
        // for example, a press that ends off the button.
        if (retryButton.frameIndex == 1) {
            retryButton.advanceFrame();
        }

        if (quitButton.frameIndex == 1) {
            quitButton.advanceFrame();
        }

    }

    @Override
    public void keyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyUp(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getAnchorX(), (int) buttonSelector.getSelectedButton().getAnchorY());
                }
            }
        }
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Returns the value to show for row position, given its target correctValue and the value
     * shown now. While tallyTickTimer runs as the pause after a finished row, every call updates
     * that shared timer and returns stat unchanged. Rows past revealedRows show 0, and rows before
     * it show their target.
     */
    public final int tallyStat(int position, int correctValue, int stat) {
        if (tallyTickTimer.isEnabled()) {
            if (tallyTickTimer.update()) {
                tallyTickTimer.stop();
            }
            return stat;
        }

        if (position == revealedRows) {
            // Eases the active row toward its target with factor 0.8. Rounding up lets the count
            // land on the integer target instead of stalling just below it.
            stat = (int) Math.ceil(Utility.lerp(stat, correctValue, 0.8f));
            // On reaching or passing the target, the row is clamped to it. revealedRows then moves
            // on, the loop sound stops, sound 368 plays and the pause starts.
            if (stat >= correctValue) {
                if ((position == 6)) {
                    if (!statsTimer.isEnabled() && state == 6) {
                        statsTimer.start();
                    }

                }
                revealedRows++;
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);
                tallyTickTimer.start();

                return correctValue;
            }
            // The loop sound restarts only when the stored instance has stopped, so one instance
            // plays during a row's tally.
            if (!SoundManager.isPlaying(367, tallySoundHandle)) {
                tallySoundHandle = SoundManager.playSound(367, true);
            }
        } else if (position > revealedRows) {
            return 0;
        } else {
            return correctValue;
        }

        return stat;
    }

    @Override
    public void pointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onPointerMoved(x, y);
        }
    }
}
