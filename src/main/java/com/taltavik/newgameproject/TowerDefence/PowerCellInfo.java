/*
 * Keeps a level's resource and health counters: a power cell stock that grows by incrementAmount
 * whenever the income timer fires and is capped at maxPowerCells, and a player HP counter that
 * opens the pause menu on reaching zero. Every tuning value is parsed once in the constructor from
 * the string property map, falling back to the field defaults. Switch events start, pause or
 * resume the timer, and drainPowerCells charges each enemy's cost at most once and clears the card
 * selection. Its paint and collision methods do nothing.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PowerCellInfo extends GameObject {
    /**
     * These initial values are the defaults for any property the map does not supply.
     */
    public int startingPowerCells=200;
    public int incrementAmount = 10;
    public Timer incrementTimer;
    public DictionaryKeyValue<String, String> properties;
    public int currentHP = 5;
    public int maxPowerCells = 500;
    public int powerCells;

    public int getPowerCells() {
        // Only the reported value changes under this debug flag; the stored count still rises and
        // falls.
        if(Debug.unlimitedResources)
            return 999;
        return powerCells;
    }

    public int getMaxHP() {
        return maxHP;
    }

    public int getCurrentHP() {
        return currentHP;
    }

    public int preparationTime = 30;
    public int getPreparationTime() {
        return preparationTime;
    }

    public final int maxHP;
    public PowerCellInfo(DictionaryKeyValue<String, String> propertiesList)
    {
        super(9098);
        properties = propertiesList;
        // Integer.parseInt throws NumberFormatException for a non-numeric property, which aborts
        // construction.
        startingPowerCells = Integer.parseInt(getProperty("startingPowerCells", startingPowerCells + ""));
        incrementAmount = Integer.parseInt(getProperty("incrementAmount", incrementAmount + ""));
        float incrementTime = Float.parseFloat(getProperty("incrementTimer", "5"));
        incrementTimer = new Timer(incrementTime);
        currentHP = Integer.parseInt(getProperty("playerHP", currentHP + ""));
        // maxHP is fixed at the starting HP read here; later setCurrentHP calls do not change it.
        maxHP = currentHP;
        powerCells = startingPowerCells;
        maxPowerCells = Integer.parseInt(getProperty("maxPowerCells", maxPowerCells + ""));
        preparationTime = Integer.parseInt(getProperty("preparationTime", preparationTime + ""));

        // The timer runs from construction, so income begins at once unless a switch pauses it.
        startTimer();
        drainedEnemies = new ArrayList<>();
    }
    @Override
    public void update() {
        // Passive income: incrementAmount each time the increment timer runs out (the level's
        // end switch pauses it).
        if (incrementTimer.update()) {
            addPowerCells(incrementAmount);
        }
        // The cap is applied only here, so addPowerCells can exceed it until the next update: with
        // a cap of 500, 495 plus 10 gives 505, then 500.
        if(powerCells>maxPowerCells)
            powerCells = maxPowerCells;
    }
    public void startTimer()
    {
        incrementTimer.start();
    }
    public void pauseTimer()
    {
        incrementTimer.pause();
    }
    public void takeDamage()
    {
        if(Debug.godMode)
            return;
        // From 1 this reaches 0 and opens the pause menu; at 0 it passes -1 to ScoreManager before
        // clamping, and the menu is shown again.
        currentHP--;
        ScoreManager.onHealthHit(currentHP);
        if(currentHP<0)
            currentHP = 0;
        if(currentHP==0)
        {
            ViewGameplay.getInstance().showPauseMenu();
        }
    }
    public void resumeTimer()
    {
        incrementTimer.resume();
    }
    public String getProperty(String key, String defaultVal)
    {
        String val = properties.get(key);
        if(val==null)
            val = defaultVal;
        return  val;
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw, String key, float value) {
        super.onSwitchEvent(sw, key, value);
        if(key.equalsIgnoreCase("activate"))
        {
            // Values other than 0, 1 and 2 are ignored.
            if(value==1)
                startTimer();
            else if(value==0)
                pauseTimer();
            else if(value==2)
                resumeTimer();
        }
    }
    public void addPowerCells(int amount)
    {
        powerCells+=amount;
        // A negative amount spends cells, with the count floored at 0.
        if(powerCells<0)
            powerCells=0;
    }
    public void setCurrentHP(int health)
    {
        currentHP=health;
    }
    public ArrayList<EnemyCustomAnim> drainedEnemies;
    // each enemy drains power cells only once
    public void drainPowerCells( float cost, EnemyCustomAnim enemy)
    {
        if(drainedEnemies.contains(enemy))
            return;
        drainedEnemies.add(enemy);
        PlayerCardManager.getInstance().deselectAll();
        // The compound assignment narrows the float result to int, so 200 minus 12.5 leaves 187.
        powerCells -= cost;
        if(powerCells<0)
            powerCells=0;
    }
    public void paintHUD(PolygonSpriteBatch polygonSpriteBatch)
    {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onGameStateChange(int gameState) {

    }

    @Override
    public void onDamage(int damage, float bulletAngle, String attackerID) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }
}
