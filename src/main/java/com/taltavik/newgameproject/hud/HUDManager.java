/*
 * Keeps the gameplay HUD as static state: images, icons, the preparation timer with its button,
 * and the wave counters. loadHud must run first, because update, draw, onTouch and deallocate use
 * the icons and the image dictionary it builds. createTimer comes later, once the map has a
 * player. During preparation, update ticks the timer and wakes the map's entities on the frame it
 * finishes. Wave totals come in through addWave and spawns through addWaveProgress, and draw turns
 * those two values into "Wave n / total" or a boss icon.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.DigitalTimer;
import com.taltavik.newgameproject.TowerDefence.PowerCellInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.TowerDefence.WaveManagerController;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

public class HUDManager {
    public static GUIObject pauseButton;
    public static DigitalTimer gameTimer;
    public static GUIObject healthIcon;
    public static GUIObject powerCellIcon;
    public static GUIObject waveIcon;
    public static GUIObject pauseIcon;
    public static Bitmap pixelBitmap;
    public static Bitmap bossIconBitmap;
    public static Bitmap powerCellSmallBitmap;
    public static Bitmap powerCellBigBitmap;
    public static HUDWaveInfo waveInfo;
    public static HUDTimeElapsed timeElapsed;
    public static GameFont hudFont;
    public static int totalWaves;
    /**
     * A float because waves under a controller count in fractions; see addWaveProgress.
     */
    public static float wavesSpawned;
    public static DictionaryKeyValue<String, Bitmap> hudImages;
    /**
     * Managers whose waves are already included in totalWaves.
     */
    public static ArrayList<WaveManager> activeWaves;

    public static void reset() {
        // Frees the pause icon, wave banner and elapsed-time display, but keeps hudImages, the
        // font and the wave counters, which deallocate frees.
        if (pauseIcon != null) {
            pauseIcon.release();
        }
        pauseIcon = null;
        if (waveInfo != null) {
            waveInfo.releaseResources();
        }
        waveInfo = null;
        if (timeElapsed != null) {
            timeElapsed.release();
        }
        timeElapsed = null;
    }

    public static void clearPauseIcon(){
        pauseIcon = null;
    }

    public static void addWaveProgress(WaveManager m) {
        if (m.waveManagerController != null) {
            // Under a controller each manager adds 1/n, so one round across all n managers counts
            // as one wave; with 4 managers each adds 0.25.
            wavesSpawned += 1f / m.waveManagerController.waveManagers.size();
        }else{
            wavesSpawned ++ ;
        }
    }

    public static float getWavesSpawned() {
        return wavesSpawned;
    }

    public static void deallocate() {
        // Every bitmap in hudImages is disposed before the dictionary is cleared, so loadHud must
        // have run and hudImages must be non-null.
        Object[] keys = hudImages.getAllKeys();
        for (int i = 0; i < hudImages.size(); i++) {
            hudImages.get(
                    (String) keys[i]).dispose();
        }
        hudImages.clear();
        hudImages = null;
        if (hudFont != null) {
            hudFont.dispose();
        }
        hudFont = null;

        if (waveInfo != null) {
            waveInfo.deallocate();
        }
        waveInfo = null;

        if (timeElapsed != null) {
            timeElapsed.deallocate();
        }
        pauseIcon.deallocate();
        pauseIcon=null;
        if (timeElapsed != null){
            timeElapsed.deallocate();
        }
        timeElapsed = null;
    }

    public static float getPowerCellWidth() {
        return powerCellIcon.getAnchorX();
    }

    public static float getPowerCellHeight() {
        return powerCellIcon.getAnchorY();
    }

    public static void loadHud() {
        // The counters are zeroed here, so a new level starts at Wave 0 / 0 until addWave fills
        // totalWaves.
        activeWaves = new ArrayList<>();
        totalWaves = 0;
        wavesSpawned = 0;
        // The last level's timer must not count on (and start the waves) behind the pool screen.
        gameTimer = null;
        Bitmap.loadPackage("Images/GUI/HUD/package");
        BitmapCacher.beginHudLoading();
        BitmapCacher.loadHudFont();
        hudFont = BitmapCacher.gameFont;
        hudImages = new DictionaryKeyValue<>();
        // The atlas lookup picks the source: with an atlas, each region becomes a Bitmap keyed by
        // its name; without one, every file under Images/GUI/HUD is loaded and keyed by its path
        // with that prefix removed.
        TextureAtlas atlas = Bitmap.assetManager.get("Images/GUI/HUD/package.atlas", false);
        if (atlas != null) {
            for (int i = 0; i < atlas.getRegions().size; i++) {
                TextureAtlas.AtlasRegion r = atlas.getRegions().get(i);
                // A region that fails to load is logged and skipped, so its key is absent.
                try {
                    hudImages.put(r.name, new Bitmap("Images/GUI/HUD/" + r.name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ArrayList<String> imgPath = new ArrayList<String>();
            BitmapCacher.listFiles("Images/GUI/HUD", imgPath, true);
            for (int i = 0; i < imgPath.size(); i++) {
                hudImages.put(imgPath.get(i).replace("Images/GUI/HUD/", ""), new Bitmap(imgPath.get(i)));
            }
        }
        BitmapCacher.endHudLoading();
        BitmapCacher.loadTimerButtons();

        // pause, health, powerCell and wave must be present, because their sizes are read below to
        // build the icons.
        Bitmap pauseBitmap = hudImages.get("pause");
        Bitmap heartBitmap = hudImages.get("health");
        Bitmap p_cellsBitmap = hudImages.get("powerCell");
        Bitmap w_progressBitmap = hudImages.get("wave");
        pixelBitmap = hudImages.get("pixel");
        bossIconBitmap = hudImages.get("bossIcon");
        powerCellBigBitmap = hudImages.get("powerCellBig");
        powerCellSmallBitmap = hudImages.get("powerCellSmall");

        pauseButton = GUIObject.createScaledAnimation(99, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.85f), new Bitmap[]{BitmapCacher.timerButtonBitmap, BitmapCacher.timerButtonPressedBitmap}, 0.5f);
        // The pause icon is inset from the right edge by half its 1.5x width: a bitmap 64 wide
        // becomes 96 wide, so its x is screenWidth - 48.
        pauseIcon = GUIObject.createSprite(111, GameManager.screenWidth - pauseBitmap.getWidth() * 1.5f / 2f,
                (pauseBitmap.getHeight()) / 2f + GameGDX.frameDivisor + 25f, pauseBitmap, pauseBitmap.getWidth() * 1.5f, pauseBitmap.getHeight() * 1.5f);

        healthIcon = GUIObject.createSprite(111, (GameManager.screenWidth * 0.25f),
                (heartBitmap.getHeight()) / 2f + GameGDX.frameDivisor + 25f, heartBitmap, heartBitmap.getWidth() * 1.5f, heartBitmap.getHeight() * 1.5f);

        powerCellIcon = GUIObject.createSprite(111, (GameManager.screenWidth * 0.48f),
                (p_cellsBitmap.getHeight()) / 2f + GameGDX.frameDivisor + 25f, p_cellsBitmap, p_cellsBitmap.getWidth() * 1.5f, p_cellsBitmap.getHeight() * 1.5f);

        // Unlike the other icons, the wave icon is offset by its full bitmap height rather than
        // half.
        waveIcon = GUIObject.createSprite(111, (GameManager.screenWidth * 0.75f),
                (w_progressBitmap.getHeight()) + GameGDX.frameDivisor + 25f, w_progressBitmap, w_progressBitmap.getWidth() * 1.5f, w_progressBitmap.getHeight() * 1.5f);

        // The wave banner, shown as each wave begins (refreshWaveInfo) and ends (setWaveTime).
        waveInfo = new HUDWaveInfo();
    }

    public static boolean isTimerFinished() {
        // Requires createTimer to have run, since gameTimer is null before that.
        return HUDManager.gameTimer.isTimeUp();
    }

    public static boolean isTimeElapsedOver() {
        return (HUDManager.timeElapsed != null) && HUDManager.timeElapsed.isTimeUp();
    }

    public static void decrementTotalWaves() {
        totalWaves--;
    }

    public static void refreshWaveInfo() {
        if (HUDManager.waveInfo != null)
            HUDManager.waveInfo.onFirstUpdate();
    }

    public static void createTimer() {
        gameTimer = new DigitalTimer(PolygonMap.getInstance().getPlayer().getPreparationTime() * 1000);
        gameTimer.onReset();
        gameTimer.setDrawEnabled(true);
    }

    public static void update() {
        if (gameTimer != null) {
            // Captured before the tick, so entity activation happens only on the frame the timer
            // finishes.
            boolean preparing = !isTimerFinished();
            ArrayList<PlayerCard> cards = PlayerCardManager.getInstance().getMenuCards();
            boolean allCardsUnAvailable = true;
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).isAvailable()) {
                    allCardsUnAvailable = false;
                }
            }
            // When no menu card is available, a countdown above 5 seconds drops to 3 (20 left
            // becomes 3); at 5 or below it is left alone.
            if (allCardsUnAvailable && gameTimer.getSeconds() > 5) {
                gameTimer.setSeconds(3);
            }
            gameTimer.update();
            // The end of the preparation wakes the level's entities: the map's start switch starts
            // the waves.
            if (preparing && isTimerFinished()) {
                PolygonMap.getInstance().activateEntities();
            }
            // Each frame the button is placed one button height from the timer's position.
            pauseButton.setPosition(gameTimer.position.x, gameTimer.position.y + pauseButton.getHeight());
        }


        if (HUDManager.waveInfo != null)
            HUDManager.waveInfo.updateWave();
    }

    public static void addWave(WaveManager waveManager) {
        // A manager already seen adds nothing, so repeated calls do not inflate totalWaves.
        if (!activeWaves.contains(waveManager)) {
            activeWaves.add(waveManager);
            totalWaves += waveManager.waves.size();
        }else
        {Debug.log("adsa");}
    }

    public static void startTimer() {
        gameTimer.start();
    }

    public static void draw(PolygonSpriteBatch batch) {
        if (gameTimer != null) {
            gameTimer.paint(batch);
        }
        pauseIcon.draw(batch);
        healthIcon.draw(batch);
        powerCellIcon.draw(batch);
        waveIcon.draw(batch);

        PowerCellInfo pcInfo = PolygonMap.getInstance().getPlayer();

        String hp = "" + pcInfo.getCurrentHP();
        // Each number is centered 20 px to the right of its icon's x and offset by half a line
        // height from the icon's y.
        hudFont.draw(hp, batch, healthIcon.getX() + 20f - (hudFont.measureWidth(hp) / 2f), healthIcon.getY()
                - (hudFont.getLineHeight() / 2f));

        String power = "" + pcInfo.getPowerCells();
        hudFont.draw(power, batch, powerCellIcon.getX() + 20f - (hudFont.measureWidth(power) / 2f), powerCellIcon.getY()
                - (hudFont.getLineHeight() / 2f));

        // Once spawns exceed the total, or on a boss level, the counter is replaced by the boss
        // icon drawn at half scale.
        if (wavesSpawned > totalWaves || LevelInfo.getCurrentLevel().isBoss) {
            Bitmap.drawBitmap(batch, bossIconBitmap, waveIcon.getX() - bossIconBitmap.getWidth() / 2f, waveIcon.getY() - bossIconBitmap.getHeight() / 2f,
                    bossIconBitmap.getWidth() / 2, bossIconBitmap.getHeight() / 2, 0, 0.5f, 0.5f);
        } else {
            // wavesSpawned is truncated, so 2.75 shows as Wave 2.
            String str = "Wave " + (int) wavesSpawned + " / " + totalWaves + "";
            hudFont.draw(str, batch, waveIcon.getX() - (hudFont.measureWidth(str) / 2f), waveIcon.getY()
                    - (hudFont.getLineHeight() / 2f));
        }
        if (HUDManager.waveInfo != null)
            HUDManager.waveInfo.drawSkeleton(batch);

        if (HUDManager.timeElapsed != null)
            HUDManager.timeElapsed.draw(batch);


        // gameTimer is null until createTimer runs, as at the top of draw.
        if (gameTimer != null && gameTimer.isActive()) {
            // The button's horizontal scale follows the timer's pulse, halved.
            pauseButton.scaleX = gameTimer.pulseAnimation.getScale() / 2f;
            pauseButton.draw(batch);
        }

    }

    public static boolean isPauseIconPressed(int x,int y){
        return pauseIcon != null && pauseIcon.containsPoint(x,y);
    }
    public static void onTouch(int pointer, int x, int y) {
        // Needs both loadHud and createTimer done; a tap on the button while the timer is active
        // starts it and plays the menu sound.
        if (pauseButton.containsPoint(x, y) && gameTimer.isActive()) {
            startTimer();
            Game.playMenuSound();
        }
    }

    public static void setWaveTime(float timeInSeconds) {
        if (waveInfo != null)
            waveInfo.startTimer(timeInSeconds);
    }

    public static boolean containsWave(WaveManager w) {
        return activeWaves.contains(w);
    }

    public static Bitmap getImage(String key) {
        return hudImages.get(key);
    }

    public static void removeWaves(WaveManagerController waveManagerController) {
        // Recounts the controller's managers. First, each manager already counted has its waves
        // subtracted, and every dontCount wave subtracts one more. Then the smallest manager size
        // is added, and each manager adds that minimum minus its own size. Example: totalWaves 10,
        // including managers of 3 and 5 waves, gives 10-8=2, then +3=5, then +0-2=3. With no
        // managers, the start value 999 is added as it is.
        int minWaveCount = 999;

        for (int i = 0; i < waveManagerController.waveManagers.size(); i++) {
            WaveManager wManager = waveManagerController.waveManagers.get(i);
            int previousCount = wManager.waves.size();
            if (HUDManager.containsWave(wManager))
                HUDManager.totalWaves -= wManager.waves.size();
            for(int j=0;j< wManager.waves.size();j++){
                if(wManager.waves.get(j).dontCount){
                    HUDManager.totalWaves-=1;
                }
            }
            if (previousCount< minWaveCount) {
                minWaveCount = previousCount;
            }
        }
        totalWaves = totalWaves+minWaveCount;
        activeWaves.addAll(waveManagerController.waveManagers);
        for (int i = 0; i < waveManagerController.waveManagers.size(); i++) {
           int newCount = waveManagerController.waveManagers.get(i).waves.size();
           totalWaves =totalWaves+ (minWaveCount - newCount);

        }
    }

    public static void refresh() {
    }


}
