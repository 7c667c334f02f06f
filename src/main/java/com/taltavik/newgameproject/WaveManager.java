/*
 * Runs a map's enemy waves. The static linkWaves and linkSpawnPoints attach waves and spawn points
 * to each manager. An activation switch event then calls startWaves, which sorts the waves by
 * number and spawns the first one. After that, each firing of waveTimer in update moves on to the
 * next wave, taken in list order when isSequence is set and from wavePool otherwise. When the list
 * runs out, advanceWave restarts it while loops remain. Otherwise it finishes by signalling the
 * end switch and removing the manager, or goes idle if the manager is switch-activated. Defaults
 * for every manager come from one shared CSV config, overridden per map entity.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TowerDefence.WaveManagerController;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class WaveManager extends GameObject implements EntityLifecycleListener {
    /**
     * isActive gates update and shouldUpdate; isDisposed guards dispose against re-entry.
     */
    public boolean isSequence, isActivatedFromWaveSwitch, isActive, isDisposed = false;

    /**
     * Number of passes through the wave list: -1 means no limit, and it is 1 when looping is off.
     */
    public int loopCount;
    public boolean isPaused = false;
    public int waveCounter = 0;

    /**
     * Shared by all managers; loadConfig fills it once, and disposeConfig or clearConfig drop it
     * so the next constructor reloads it.
     */
    public static ConfigrationAttributes configAttributes;
    public ArrayList<Wave> waves;
    public ArrayList<WaveManagerSpawnPoint> spawnPoints;
    public Timer waveTimer;

    public Wave currentWave;
    /**
     * sequenceIndex picks the wave in sequence mode; spawnIndex bounds the list in both modes.
     * Both are incremented and reset together, so in sequence mode they stay equal. loopsCompleted
     * counts finished passes of the list.
     */
    public int sequenceIndex, spawnIndex, loopsCompleted;
    public boolean useNonRepeatingSpawnPoints;

    /**
     * Bounds of the between-waves interval, split on "-": "3-6" gives {"3","6"}. The first entry
     * is also the default timer length.
     */
    public String[] intervalStrings;
    public Entity endSwitch;
    /**
     * Holds wave indices for the order used when isSequence is false; built by createSpawnOrder.
     */
    public NumberPool<Integer> wavePool;
    public NumberPool<WaveManagerSpawnPoint> spawnPointPool;

    /**
     * When set, this manager is neither drawn nor updated by the map; see shouldUpdate and
     * shouldDraw.
     */
    public WaveManagerController waveManagerController;
    /**
     * One-based number of the first wave to play in sequence mode.
     */
    public int startWaveAt;

    public EntityCreatorAlphaGuns2 entityCreator;

    public WaveManager(EntityMapInfo mapInfo) {
        super(Constants.TYPE_WAVE_MANAGER, mapInfo);
        // The config must be loaded first, because loadAttributes falls back to it for any
        // attribute the map entity lacks.
        loadConfig();
        loadAttributes(mapInfo.attributes);

        waves = new ArrayList<Wave>();
        spawnPoints = new ArrayList<WaveManagerSpawnPoint>();
        // Reads intervalStrings, so it relies on loadAttributes having run just before.
        waveTimer = new Timer(Float.parseFloat(intervalStrings[0]));
        loopsCompleted = 0;
        entityCreator = new EntityCreatorAlphaGuns2();

        // startWaveAt is one-based: a value of 3 sets both indices to 2, so the first spawn is the
        // third wave after sorting. Outside sequence mode the value is ignored.
        if (startWaveAt > 1 && isSequence) {
            sequenceIndex = startWaveAt - 1;
            spawnIndex = sequenceIndex;
        }
    }

    public static void disposeConfig() {
        if(configAttributes!=null){
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    public static void clearConfig() {
        configAttributes = null;
    }

    /**
     * Returning early keeps a single config instance shared across managers.
     */
    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/WaveManager.csv");
    }

    public final void loadAttributes(DictionaryKeyValue<String, String> m) {
        // Each map attribute, when present, overrides the matching config default.
        intervalStrings = Utility.split(((m.containsKey("intervalBetweenTwoWaves")) ? m.get("intervalBetweenTwoWaves") : configAttributes.intervalBetweenTwoWaves), "-");

        boolean isLoop = (m.containsKey("isLoop")) ? Boolean.parseBoolean(m.get("isLoop")) : configAttributes.isLoop;
        isSequence = (m.containsKey("isSequence")) ? Boolean.parseBoolean(m.get("isSequence")) : configAttributes.isSequence;
        isActivatedFromWaveSwitch = (m.containsKey("isActivatedFormWaveSwitch")) ? Boolean.parseBoolean(m.get("isActivatedFormWaveSwitch")) : configAttributes.isActivatedFromWaveSwitch;

        // Defaults to 1, which leaves both indices at 0.
        startWaveAt = Integer.parseInt(m.getOrDefault("startWaveAt", "1"));

        // Read through getConfigValue, so a map attribute wins over the config value.
        useNonRepeatingSpawnPoints = Boolean.parseBoolean(getConfigValue("useNonRepeatingRandomSpawnPoints"));

        // A looping manager without loopCount gets -1, which hasLoopsRemaining reads as unlimited.
        if (isLoop) {
            loopCount = (m.containsKey("loopCount")) ? Integer.parseInt(m.get("loopCount")) : -1;
        } else {
            loopCount = 1;
        }

    }

    public final String getConfigValue(String key) {
        // The config value is looked up even when the map has the key; it is only used as the
        // fallback.
        return entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }

    /**
     * Each wave names its manager by entity id in belongsTo, and that id must resolve to a
     * WaveManager. Waves whose manager is not in the entity map stay unattached. delayForNextWave
     * and waveNumber are copied onto the wave only when present.
     */
    public static void linkWaves(DictionaryKeyValue linkableObjects) {
        Object keysArray[] = linkableObjects.getAllKeys();

        for (int i = 0; i < keysArray.length; i++) {
            Wave wave = (Wave) linkableObjects.get(keysArray[i]);
            String waveManaagerId = wave.entityMapInfo.attributes.get("belongsTo");
            WaveManager manager = (WaveManager) PolygonMap.entityMap.get(waveManaagerId);

            if (wave.entityMapInfo.attributes.get("delayForNextWave") != null) {
                wave.spawnDelay = Float.parseFloat(wave.entityMapInfo.attributes.get("delayForNextWave"));
            }

            if (wave.entityMapInfo.attributes.get("waveNumber") != null) {
                wave.waveNumber = Integer.parseInt(wave.entityMapInfo.attributes.get("waveNumber"));
            }

            if (manager != null) {
                manager.addWave(wave, manager);
            }
        }
    }

    public static void linkSpawnPoints(DictionaryKeyValue linkableObjects) {
        Object keysArray[] = linkableObjects.getAllKeys();
        DictionaryKeyValue<Integer, WaveManager> waveManagersById = new DictionaryKeyValue<Integer, WaveManager>();

        for (int i = 0; i < keysArray.length; i++) {
            WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) linkableObjects.get(keysArray[i]);
            // belongsTo may list several comma-separated ids, so one spawn point can be shared by
            // managers and controllers. Ids of other object types are skipped.
            String waveManagerIds[] = Utility.split(spawnPoint.entityMapInfo.attributes.get("belongsTo"), ",");

            for (int k = 0; k < waveManagerIds.length; k++) {
                GameObject gameObject = (GameObject) PolygonMap.entityMap.get(waveManagerIds[k]);
                if (gameObject != null) {
                    if (gameObject instanceof WaveManager) {
                        WaveManager manager = (WaveManager) PolygonMap.entityMap.get(waveManagerIds[k]);
                        if (manager != null) {
                            manager.addSpawnPoint(spawnPoint);
                            waveManagersById.put(manager.uniqueId, manager);
                        }
                    } else if (gameObject instanceof WaveManagerController) {
                        WaveManagerController controller = (WaveManagerController) PolygonMap.entityMap.get(waveManagerIds[k]);
                        if (controller != null) {
                            controller.addSpawnPoint(spawnPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bubble sort into ascending waveNumber. The strict comparison leaves equal numbers in their
     * original order; for example, [3,1,2] becomes [1,2,3] after the first pass.
     */
    public static void sortWavesByNumber(ArrayList<Wave> waves) {
        int n = waves.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < (n - i); j++) {
                //Bubble sort by wave number
                if (waves.get(j - 1).waveNumber > waves.get(j).waveNumber) {
                    Wave b = waves.get(j - 1);
                    Wave c = waves.get(j);
                    // The swap is done by removal and reinsertion: with b and c at j-1 and j, the
                    // list goes b,c to c to c,c to c to c,b.
                    waves.remove(j - 1);
                    waves.insert(j - 1, c);
                    waves.remove(j);
                    waves.insert(j, b);
                }
            }
        }
    }

    public final void sortWaves() {
        sortWavesByNumber(waves);
    }

    @Override
    public void update() {
        if (isActive) {
            // The timer runs only after resetTimer starts it. Stopping it on firing makes it fire
            // once per gap between waves.
            if (waveTimer.update(deltaTime)) {
                waveTimer.stop();
                sequenceIndex = sequenceIndex + 1;
                spawnIndex = spawnIndex + 1;
                // A true result means advanceWave has already handled the end of the list itself;
                // only false leaves the next wave to be spawned here.
                if (!advanceWave()) {
                    spawnCurrentWave();
                }
            }
        }
    }

    /**
     * Both status checks return false before any wave has spawned.
     */
    public boolean isCurrentWaveActive() {
        if (currentWave == null) {
            return false;
        }
        return currentWave.isEnemyClearOk(true);
    }

    public boolean isCurrentWaveCleared() {
        if (currentWave == null) {
            return false;
        }
        return currentWave.isWaveComplete(true);
    }

    public boolean advanceWave() {
        // Stepping past the last wave completes one pass of the list.
        if (spawnIndex >= waves.size()) {
            loopsCompleted = loopsCompleted + 1;
        }

        // Example: with 3 waves and loopCount 2, the first overrun makes loopsCompleted 1 and the
        // list restarts; the second makes it 2 and the manager ends.
        if (!hasLoopsRemaining() && spawnIndex >= waves.size()) {
            if (!isActivatedFromWaveSwitch) {
                activateEndSwitch();
            } else {
                // Resetting the entities and both indices lets a later activation switch event
                // start again from the first wave.
                for (int i = 0; i < waves.size(); i++) {
                    Wave wave = waves.get(i);
                    wave.reorderEntities();
                }

                spawnIndex = 0;
                sequenceIndex = 0;
                isActive = false;
            }

            return true;
        } else if (spawnIndex >= waves.size()) {
            // Loops remain, so the list restarts at the first wave and it is spawned here, which
            // is why true is returned to update.
            spawnIndex = 0;
            sequenceIndex = 0;
            for (int i = 0; i < waves.size(); i++) {
                Wave nextWave = waves.get(i);
                nextWave.reorderEntities();
            }

            spawnCurrentWave();
            return true;
        }

        return false;
    }

    public final void spawnCurrentWave() {
        // In sequence mode the two indices are equal, so once sequenceIndex runs past the end the
        // second branch is skipped as well and nothing spawns.
        if (isSequence && sequenceIndex < waves.size()) {
            Wave nextWave = waves.get(sequenceIndex);

            // Wave entities are added to the map only on the first pass; later loops reuse them
            // after reorderEntities.
            if (loopsCompleted == 0) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), nextWave, entityMapInfo.name, entityMapInfo.attributes);
            }
            nextWave.releaseConfig();
            nextWave.deactivate();
            currentWave = nextWave;

            nextWave.startWave();
        } else if (spawnIndex < waves.size()) {
            // wavePool exists here only because startWaves builds it whenever isSequence is false.
            Wave nextWave = waves.get(wavePool.getNext());

            if (loopsCompleted == 0) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), nextWave, entityMapInfo.name, entityMapInfo.attributes);
            }
            nextWave.releaseConfig();
            nextWave.deactivate();
            currentWave = nextWave;

            nextWave.startWave();
        }
    }

    public final void createSpawnOrder() {
        // Index i in the pool is position i in the list as sorted at that moment.
        Integer orderAry[] = new Integer[waves.size()];
        for (int i = 0; i < orderAry.length; i++) {
            orderAry[i] = i;
        }

        wavePool = new NumberPool<Integer>(orderAry);
    }

    /**
     * Reached both when the last loop ends and on an activation event with value 0.
     */
    public void activateEndSwitch() {
        CameraController.unlockCamera();
        findEndSwitch();
        if (endSwitch != null) {
            // notify the end switch that all waves are done
            endSwitch.onExternalEvent(604, this);
        }

        setRemove(true);
    }

    public void findEndSwitch() {
        // The manager's own belongsTo names its end switch. If no entity is found, only a debug
        // line is printed and the manager is still removed.
        String routeId = entityMapInfo.attributes.get("belongsTo");
        endSwitch = PolygonMap.entityMap.get(routeId);

        if (endSwitch == null) {
            Debug.print("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + routeId);
        } else {
            Debug.print("end switch activated: " + endSwitch);
        }
    }

    /**
     * Requires that a wave has already spawned, since currentWave starts null.
     */
    public GameObject getCurrentWaveEntity() {
        return currentWave.findSpawnPoint(true);
    }

    public void addWave(Wave wave, WaveManager waveManager) {
        wave.manager = waveManager;
        waves.add(wave);
    }

    public final void startWaves() {
        // Sorting must come before createSpawnOrder, because the pool holds positions in the
        // sorted list.
        sortWaves();

        if (!isSequence) {
            createSpawnOrder();
        }

        spawnCurrentWave();
    }

    /**
     * Example: with loopCount 2, it returns true while loopsCompleted is 0 or 1 and false from 2
     * on.
     */
    public boolean hasLoopsRemaining() {
        if (loopCount == -1) return true;
        if (loopsCompleted >= loopCount) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreated() {
        super.onCreated();

        HUDManager.addWave(this);
    }

    /**
     * Unlike the pause switch event, this leaves isPaused false, so a later activation event can
     * start the waves again.
     */
    public void pauseWaves() {
        isActive = false;

        if (currentWave != null) {
            currentWave.deactivate();
        }
    }

    public void resetWaves() {
        for (int i = 0; i < waves.size(); i++) {
            Wave wave = waves.get(i);
            wave.reorderEntities();
        }
    }

    /**
     * A value of -1 selects a random length between the two interval bounds; any other value is
     * used as it is.
     */
    public void setInterval(float seconds) {
        waveTimer = createTimer(seconds);
    }

    public void resetTimer() {
        waveTimer.start();
    }

    public Timer createTimer(float seconds) {
        if (seconds == -1) {
            // Needs a min-max interval string, since a single value has no second bound to read.
            return new Timer(PlatformService.randomFloat(Float.parseFloat(intervalStrings[0]), Float.parseFloat(intervalStrings[1])));
        } else {
            return new Timer(seconds);
        }
    }

    @Override
    public void dispose() {
        if (isDisposed) {
            return;
        }

        // The flag blocks re-entrant calls while waves and spawn points are torn down, and it is
        // cleared once super.dispose returns.
        isDisposed = true;

        if (waves != null) {
            for (int i = 0; i < waves.size(); i++) {
                if ((waves.get(i) != null)) {
                    waves.get(i).destroy();
                }
            }
            waves.clear();
        }
        waves = null;

        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if ((spawnPoints.get(i) != null)) {
                    spawnPoints.get(i).dispose();
                }
            }
            spawnPoints.clear();
        }
        spawnPoints = null;

        entityCreator = null;
        wavePool = null;

        if (currentWave != null) {
            currentWave.destroy();
        }
        currentWave = null;


        super.dispose();
        isDisposed = false;
    }

    public void addSpawnPoint(WaveManagerSpawnPoint point) {
        spawnPoints.add(point);
        // The pool is rebuilt from a fresh array on each addition, so it covers every spawn point
        // added so far.
        WaveManagerSpawnPoint arry[] = new WaveManagerSpawnPoint[spawnPoints.size()];
        for (int i = 0; i < arry.length; i++) {
            arry[i] = spawnPoints.get(i);
        }
        spawnPointPool = new NumberPool<WaveManagerSpawnPoint>(arry);
    }

    @Override
    public boolean isDamageable() {
        return false;
    }

    @Override
    public void onEntityDestroyed(Entity entity) {
    }

    @Override
    public void onEntityCreated(Entity entity) {
    }

    /**
     * Inactive managers, paused ones included, are not updated, so the wave timer does not
     * advance. A manager in a controller is updated by its controller, not by the map.
     */
    @Override
    public boolean shouldUpdate(Rect rect) {
        return isActive && waveManagerController == null;
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {
    }

    @Override
    public boolean isCollisionActive() {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean shouldDraw(Rect rect) {
        // Nothing is drawn while the gameplay view has a tutorial panel open, or when a controller
        // owns the manager.
        boolean popupActive = (ViewGameplay.getInstance() != null && ViewGameplay.getInstance().tutorialPanel != null);
        isVisible = true;
        return waveManagerController == null && !popupActive;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String attribute, float value) {
        // Each attribute is checked on its own; unrecognised attributes are ignored.
        if (attribute.equalsIgnoreCase("activation")) {
            // An already active manager ignores activation, and so does a paused one, which needs
            // a resume event first.
            if (value == 1 && !isActive && !isPaused) {
                isPaused = false;
                Debug.print("Activate WaveManager: " + this);
                isActive = true;
                startWaves();
            } else if (value == 0) {
                activateEndSwitch();
            }
        }
        if(attribute.equalsIgnoreCase("pause") && value == 1){
            Debug.print("Pause WaveManager: " + this);
            isActive = false;
            isPaused = true;
            if(currentWave != null){
                // The wave is deactivated only when waveTimer is not enabled. While it is enabled,
                // clearing isActive alone halts the countdown, because update skips it.
                if(!waveTimer.isEnabled()){
                    currentWave.deactivate();
                }
            }
        }
        if(attribute.equalsIgnoreCase("resume") && value == 1){
            isPaused = false;
            Debug.print("Resume WaveManager: " + this);
            isActive = true;
            if(currentWave != null){
                // This mirrors the pause case: the wave is reactivated only when the timer is not
                // enabled.
                if(!waveTimer.isEnabled()){
                    currentWave.activate();
                }
            }
        }
        if (attribute.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (value == 1) {
                CameraController.lockCamera();
                ViewGameplay.playerQuery.setLocked(true);
            } else if (value == 0) {
                CameraController.unlockCamera();
                ViewGameplay.playerQuery.setLocked(false);
            }
        }
        if (attribute.equalsIgnoreCase("scale")) {
            setScale(value);
        }
        if (attribute.equalsIgnoreCase("rotation")) {
            rotation = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch b, Point cameraPoint) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }
}
