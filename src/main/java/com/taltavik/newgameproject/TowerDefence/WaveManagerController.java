package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * A class which gets added in the map file and holds reference to all the WaveManagers in the level. It reports whether all the Waves
 * are ready and whether all of them are done.
 */
public class WaveManagerController extends GameObject
{
    public boolean allWavesDone = false;    // true when every wave manager reports finished
    public boolean allWavesReady = false;    // true when every wave manager reports ready

    public ArrayList<WaveManager> waveManagers = new ArrayList();

    public NumberPool<WaveManagerSpawnPoint> spawnPointPool;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints = new ArrayList();

    public WaveManagerController(EntityMapInfo mapInfo)
    {
        super(7981, mapInfo);

    }

    @Override
    public void onDestroy() { }

    @Override
    public void onReset() { }

    @Override
    public void update()
    {
        //checking once again every wave
        allWavesDone = true;
        // Both flags start true and are ANDed, so with no wave managers both stay true.
        allWavesReady = true;

        for (int i = 0; i < waveManagers.size(); i++) {
            WaveManager waveManager = waveManagers.get(i);
            allWavesReady &= waveManager.isCurrentWaveCleared();
        }
        // The flags are computed before the managers update, so they reflect the state from before
        // this frame's update.
        for (int i = 0; i < waveManagers.size(); i++) {
            WaveManager waveManager = waveManagers.get(i);
            allWavesDone &= waveManager.isCurrentWaveActive();
        }

        for(int i=0;i<waveManagers.size();i++){
            WaveManager waveManager = waveManagers.get(i);
            waveManager.update();
        }

        // Once every manager has run its last wave and fired its end switch (which removes it),
        // the level is won: the placed units celebrate (event 458), and the end of a celebration
        // starts the level-end countdown; with no unit placed the countdown starts at once.
        boolean allEnded = !levelEnded && waveManagers.size() > 0;
        for (int i = 0; i < waveManagers.size() && allEnded; i++) {
            allEnded = waveManagers.get(i).isRemoved();
        }
        if (allEnded) {
            levelEnded = true;
            ViewGameplay.getInstance().setUnlockedCards(PlayerCardManager.getInstance().getCardsUnlockedNext());
            ArrayList<EnemyCustomAnimPlayer> units = PlayerCardManager.getInstance().getActivePlayers();
            if (units.size() == 0) {
                ViewGameplay.getInstance().startTimer();
            }
            for (int i = units.size() - 1; i >= 0; i--) {
                units.get(i).onExternalEvent(458, this);
            }
        }
    }

    /** Set once the level has been won, so the end runs only once. */
    public boolean levelEnded = false;

    public boolean isAllWavesDone()
    {
        return allWavesDone;
    }

    public boolean isAllWavesReady()
    {
        return allWavesReady;
    }


    /**
     * Returns the next pooled spawn point if any were added, else the wave manager's own spawn object.
     *
     * @return The game object to be spawned
     */
    public GameObject getSpawnObject(WaveManager waveManager)
    {
        // Once any spawn point has been added, the shared pool is used instead of the manager's
        // own spawn object.
        if (spawnPoints.size() > 0 && spawnPoints.get(0) != null)
            return spawnPointPool.getNext();
        else
            return waveManager.getCurrentWaveEntity();
    }

    /** The controller has no place on screen: it runs every frame, in or out of the view rect. */
    @Override
    public boolean shouldUpdate(Rect r) {
        return true;
    }

    @Override
    public boolean isInsideRect(Rect r)
    {
        // Reports itself in view only while no gameplay view instance exists.
        if (ViewGameplay.instance == null)
            return true;
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset)
    {

    }

    @Override
    public void initialize()
    {
        super.initialize();
        // belongsTo is a comma-separated list of entity names. Each must name a WaveManager in the
        // map, and each manager is pointed back at this controller.
        String[] managerNames = Utility.split(entityMapInfo.attributes.get("belongsTo"), ",");
        for (int i = 0; i < managerNames.length; i++) {
            Entity e = PolygonMap.entityMap.get(managerNames[i]);
            waveManagers.add((WaveManager) e);
            ((WaveManager) e).waveManagerController = this;
        }
        HUDManager.removeWaves(this);
    }

    /**
     * The method adds a spawnpoints to the wavemanager controller and sets up the spawnpoint pools.
     *
     * @param spawnPoint The WaveManagerSpawnPoint instance to be added
     */
    public void addSpawnPoint(WaveManagerSpawnPoint spawnPoint)
    {
        spawnPoints.add(spawnPoint);
        // The pool is rebuilt on every add, so it always holds every spawn point added so far.
        WaveManagerSpawnPoint[] pooledObjects = new WaveManagerSpawnPoint[spawnPoints.size()];

        // Converting from ArrayList to the Array to create the Pool
        for (int i = 0; i < pooledObjects.length; i++)
            pooledObjects[i] = spawnPoints.get(i);

        spawnPointPool = new NumberPool<>(pooledObjects);
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String useEvent, float value)
    {
        // Base handling runs first, then the event goes to every wave manager in list order.
        super.onSwitchEvent(sw, useEvent, value);
        for(int i=0;i<waveManagers.size();i++){
            WaveManager waveManager = waveManagers.get(i);
            waveManager.onSwitchEvent(sw, useEvent, value);
        }
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 sw, String useEvent, String value)
    {
        super.onSwitchStringEvent(sw, useEvent, value);
        // Tutorial steps: the text names what the player is shown to touch next.
        if (useEvent.equalsIgnoreCase("setCardTarget"))
            TutorialManager.getInstance().setCardTarget(value);
        else if (useEvent.equalsIgnoreCase("setEntityTarget"))
            TutorialManager.getInstance().setEntityTarget(value);
        else if (useEvent.equalsIgnoreCase("setSecondaryTarget"))
            TutorialManager.getInstance().setSecondaryTarget(value);
        else if (useEvent.equalsIgnoreCase("playAnimation"))
            TutorialManager.getInstance().playAnimation(value);
    }

    @Override
    public boolean onCollision(GameObject obj)
    {
        return false;
    }

    @Override
    public void onAnimationComplete(int animId)
    {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text)
    {
    }

}
