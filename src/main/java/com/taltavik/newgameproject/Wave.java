/*
 * Spawns one wave of entities for its WaveManager, one at a time on a timer, and decides when the
 * wave has finished. The static restoreEntities gives each map entity to the wave named in its
 * parentWave attribute and sorts sequence waves by order_in_wave. A wave starts through startWave,
 * then beginWave, then spawnNext. Each update then runs the timer through updateSpawning and
 * advanceWave, which call spawnNext again. End checks weigh the spawn counts, the live enemy count
 * and whether the manager has loops left. endWave updates the HUD and profile and fires the
 * wave-end switches. All waves share one static config, which is loaded by the first constructor.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class Wave extends GameObject implements EntityLifecycleListener {
    /**
     * Shared by all waves. Its fields are the fallbacks readConfig uses when a map attribute is
     * absent.
     */
    public static ConfigrationAttributes config;
    public boolean isSequence;
    /**
     * A "min-max" pair split on "-". spawnNext parses elements 0 and 1, so the value must have two
     * parts. For example, "1-3" gives each spawn timer a random duration between 1 and 3.
     */
    public String[] intervalRange;
    public ArrayList<Entity> entities;
    public int totalObjects; // Total objects in the wave
    /**
     * Always totalObjects minus spawnedCount. Because spawnedCount already counts the entity being
     * spawned, this is the number still to come after it.
     */
    public int remainingToSpawn; // Objects left to spawn
    public int currentIndex; // Current spawn index
    public int spawnedCount; // Number of spawned objects
    public boolean isActive; // Is this wave currently spawning
    public ArrayList<Switch_v2> waveEndSwitches;
    /**
     * Passed to manager.setInterval when the wave begins.
     */
    public float spawnDelay;
    public WaveManager manager;
    public Timer spawnTimer;
    public NumberPool<Integer> randomOrder;
    public Entity currentEntity;
    public boolean showHud;
    public boolean waitForEnemiesToDie;
    public boolean hasSpawnLimit = false;
    public int spawnLimit;
    /**
     * Counts entities still alive, as changed by events 606 and 607. When waitForEnemiesToDie is
     * set, the wave cannot end until it drops to zero.
     */
    public int liveEnemies;
    public boolean useSameSpawnLocation;
    public GameObject spawnPoint;
    public PathWay spawnPath;
    public boolean isFinalWave;
    public boolean disposing = false;
    public boolean dontCount;
    /**
     * Looked up by vfx id in onVFXEvent. A matching entity is removed from the dictionary and
     * added to the map.
     */
    public DictionaryKeyValue<Integer, Entity> entitiesByVfxId;
    /**
     * Moves together with liveEnemies. updateSpawning compares it with spawnLimit.
     */
    public int aliveCount;

    public static void releaseConfig() {
        // Disposes the shared config before dropping it, while clearConfig only drops the
        // reference.
        if (config != null) {
            config.dispose();
        }
        config = null;
    }

    /**
     * Entities whose parentWave names no existing wave are skipped and left uninitialized. Sorting
     * waits until every entity has been added, because each order must find its slot in the full
     * list.
     */
    public static void restoreEntities(DictionaryKeyValue waveMembers) {
        Object[] keys = waveMembers.getAllKeys();

        for (int i = 0; i < keys.length; i++) {
            Entity currentEntity = (Entity) waveMembers.get(keys[i]);
            String waveName = loadEntityParams(currentEntity);
            Wave wave = PolygonMap.waves.get(waveName);

            if (wave != null) {
                wave.addEntity(currentEntity);

                readOrderInWave(currentEntity);

                currentEntity.initialize();
            }
        }

        Iterator<String> iterator = PolygonMap.waves.keys();
        while (iterator.hasNext()) {
            Wave sequenceWave = PolygonMap.waves.get(iterator.next());
            if (sequenceWave.isSequence) {
                sequenceWave.sortEntitiesByOrder();
            }
        }
    }

    public static String loadEntityParams(Entity currentEntity) {
        // Returns the name of the owning wave. Spawn locations are comma-separated names, and
        // scale is applied only when the attribute exists.
        String waveName = currentEntity.entityMapInfo.attributes.get("parentWave");
        currentEntity.spawnLocations = Utility.split(currentEntity.entityMapInfo.attributes.get("spawnlocations"), ",");
        if (currentEntity.entityMapInfo.attributes.get("scale") != null) {
            currentEntity.setScale(Float.parseFloat(currentEntity.entityMapInfo.attributes.get("scale")));
        }
        return waveName;
    }

    public static void readOrderInWave(Entity entity) {
        // A missing attribute means order 0.
        entity.orderInWave = Integer.parseInt(entity.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }


    public static void clearConfig() {
        config = null;
    }

    public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    public Wave(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);

        // Config must be loaded before readConfig, which falls back to its fields.
        loadConfig();
        readConfig(entityMapInfo.attributes);
        entities = new ArrayList<>();
        addLifecycleListener(this);
        entitiesByVfxId = new DictionaryKeyValue<>();
    }

    @Override
    public void onReset() {
        totalObjects = 0;
        remainingToSpawn = 0;
        currentIndex = 0;
        spawnedCount = 0;
        isActive = false;
        if (spawnTimer != null) spawnTimer.stop();
    }

    public final void readConfig(DictionaryKeyValue<String, String> r) {
        // Map attributes override the config for the interval and for sequencing.
        // waitForEnemiesToDie and useSameSpawnLocation default to true, dontCount defaults to
        // false, and showHud is always true.
        if (r.containsKey("isFinalWave")) isFinalWave = Boolean.parseBoolean(r.get("isFinalWave"));
        intervalRange = Utility.split(r.containsKey("intervalBetweenTwoObjects") ? r.get("intervalBetweenTwoObjects") : config.intervalBetweenTwoObjects, "-");
        isSequence = r.containsKey("isSequence") ? Boolean.parseBoolean(r.get("isSequence")) : config.isSequence;
        showHud = true;
        waitForEnemiesToDie = Boolean.parseBoolean(r.getOrDefault("waitForEnemiesToDie", "true"));

        // A limit read here can also be set or replaced later by a switch event.
        if (r.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt(r.get("limitSpawnedEnemies"));
        }
        useSameSpawnLocation = Boolean.parseBoolean(r.getOrDefault("useSameSpawnLocationForAllObjects", "true"));
        dontCount = Boolean.parseBoolean(r.getOrDefault("dontCount", "false"));
    }


    @Override
    public void onAllObjectsCreated() {
        super.onAllObjectsCreated();
        // Runs only after every object exists, so the comma-separated switch ids can be found in
        // the entity map.
        if (this.entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList<>();
            String[] ids = Utility.split(this.entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < ids.length; i++) {
                Switch_v2 sw = (Switch_v2) PolygonMap.entityMap.get(ids[i]);
                waveEndSwitches.add(sw);
            }
        }
    }

    @Override
    public void updateFromParent() {
    }

    @Override
    public boolean shouldUpdate(Rect r) {
        // The wave only updates while its manager is active.
        return manager.isActive;
    }

    @Override
    public boolean shouldDraw(Rect r) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch composite, Point cameraPoint) {
        // Drawing is debug-only: it shows liveEnemies while the wave is spawning.
        if (!Debug.enabled) return;

        if (isActive && Debug.enabled) {
            DebugScreenDisplay.show(this, liveEnemies);
        }
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {
    }

    public void activate() {
        isActive = true;
    }

    public void deactivate() {
        isActive = false;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    @Override
    public boolean canBeTargeted() {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
        // A switch can impose a spawn limit at runtime. The float value is truncated, so 3.7
        // becomes 3.
        if (attribute.equals("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = (int) value;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void update() {
        // A single-entity wave already spawned its only entity in beginWave, so it skips the timer
        // and only checks for its end.
        if (!isActive) return;

        if (entities.size() == 1) {
            checkSequenceEnd();
            return;
        }

        updateSpawning();
    }

    @Override
    public void updateBounds() {

    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    public final void updateSpawning() {
        // Once nothing is left to spawn, every update re-checks the end conditions instead.
        if (remainingToSpawn <= 0) {
            checkWaveEnd();
            return;
        }

        // While the limit is reached, the timer is not advanced, so spawning pauses until enough
        // entities leave. For example, with spawnLimit 3 and aliveCount 3, nothing spawns.
        if (hasSpawnLimit && aliveCount >= spawnLimit) {
            return;
        }

        if (spawnTimer != null && spawnTimer.update(deltaTime)) {
            spawnTimer.stop();
            advanceWave();
        }
    }

    public final void checkSequenceEnd() {
        // There are three end cases. With no loops left and enemies cleared, the wave is removed.
        // With loops left and enemies cleared, it resets for the next loop. With loops left and
        // this as the manager's only wave, it resets without waiting for enemies.
        if (remainingToSpawn > 0) return;

        if (!manager.hasLoopsRemaining() && isEnemyClearOk(false)) {
            setRemove(true);
            endWave();
            return;
        }

        if (manager.hasLoopsRemaining() && isEnemyClearOk(false)) {
            onReset();
            endWave();
            return;
        }

        if (manager.hasLoopsRemaining() && manager.waves.size() == 1) {
            onReset();
            endWave();
        }
    }

    public final void checkWaveEnd() {
        // These are the same three cases as checkSequenceEnd, and each also requires
        // isWaveComplete.
        if (isWaveComplete(false) && !manager.hasLoopsRemaining() &&
                isEnemyClearOk(false)) {
            setRemove(true);
            endWave();
            return;
        }

        if (isWaveComplete(false) && manager.hasLoopsRemaining() &&
                isEnemyClearOk(false)) {
            onReset();
            endWave();
            return;
        }

        if (isWaveComplete(false) && manager.hasLoopsRemaining() &&
                manager.waves.size() == 1) {
            onReset();
            endWave();
        }
    }

    public final void advanceWave() {
        // For example, with totalObjects 5 and spawnedCount going from 2 to 3, remainingToSpawn
        // becomes 2 before the next spawn.
        currentIndex++;
        spawnedCount++;
        remainingToSpawn = totalObjects - spawnedCount;
        spawnNext();
    }

    public final Point pickSpawnPoint() {
        // Runs every time, even when a cached point is reused, so that the first spawn can fill
        // the cache.
        final GameObject randomSpawnObject = findSpawnObject();

        // With a shared location, the first chosen point and path are reused for the rest of the
        // wave, and the cached path is attached to each new entity.
        if (useSameSpawnLocation && spawnPoint != null) {
            if (spawnPath != null) {
                Debug.log("random Spawn Object = " + spawnPath);
                PathWay.attachWay(currentEntity, spawnPath, -1);
                Debug.log("Called For " + currentEntity.name);
            }
            return spawnPoint.position;

        } else if (randomSpawnObject instanceof WaveManagerSpawnPoint) {
            final WaveManagerSpawnPoint randomSpawnPoint = (WaveManagerSpawnPoint) randomSpawnObject;
            // Attaches the next path from the spawn point's pool only to an entity without a path,
            // and remembers it in spawnPath.
            if (randomSpawnPoint.pathWayPool != null && randomSpawnPoint.pathWayPool.size() > 0) {
                if (currentEntity.pathWay == null) {
                    final PathWay spawnPath = randomSpawnPoint.pathWayPool.getNext();
                    PathWay.attachWay(currentEntity, spawnPath, -1);
                    Debug.log("Called For " + currentEntity.name);
                    this.spawnPath = spawnPath;
                }
            }
        }

        // Caches the first pick. endWave clears the cache.
        if (spawnPoint == null) {
            spawnPoint = randomSpawnObject;
        }
        Debug.log("random Spawn Object = " + randomSpawnObject);
        return randomSpawnObject.position;
    }

    public final void addEntityToMap() {
        // Placeholder objects are never added to the map, they only advance the wave
        final boolean isPlaceholder = currentEntity.type == 9992;

        // A placeholder with spawns left advances at once instead of waiting for its timer.
        if (isPlaceholder && remainingToSpawn > 0) {
            spawnTimer.stop();
            advanceWave();
        } else if (isPlaceholder && remainingToSpawn <= 0) {
            checkWaveEnd();
        } else if (currentEntity.type != 44) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    /**
     * Integer.MAX_VALUE means nothing has spawned yet. After that, each spawn draws 0.01 below the
     * previous one; for example, a first drawOrder of 5 gives the next 4.99.
     */
    public float previousDrawOrder = Integer.MAX_VALUE;

    public final void spawnNext() {
        // In sequence mode currentIndex walks the sorted list. Otherwise the random branch takes
        // indices from randomOrder.
        if (isSequence && currentIndex < entities.size()) {
            currentEntity = entities.get(currentIndex);

            // Raises maxHP by waveCounter percent. For example, 100 with waveCounter 20 becomes
            // 120, and area mode then multiplies it again.
            currentEntity.maxHP += currentEntity.maxHP * (manager.waveCounter / 100.0f);

            if (LevelInfo.getCurrentLevel().isAreaMode && currentEntity.scalesWithArea) {
                currentEntity.maxHP *= AreaInfo.currentArea.hpMultiplier;
                currentEntity.setMaxHP(currentEntity.maxHP);
            }

            currentEntity.currentHP = currentEntity.maxHP;

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.spawnedByWave = true;
            }

            currentEntity.onExternalEvent(606, currentEntity);

            // The spawn point is picked after event 606 and after the HP scaling.
            Point randomSpawnLocation = pickSpawnPoint();

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(randomSpawnLocation);
                currentEntity.spawnWithParachute();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.parachute.setSpeed(10);
                }
            } else if (currentEntity.type != 9992) {
                currentEntity.position.set(randomSpawnLocation);
            }

            if (currentEntity.enemy != null) {
                currentEntity.enemy.onSpawnedByWave();
            }

            currentEntity.onExternalEvent(604, manager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reinitialize(currentEntity, -1);
            }

            // Each spawn starts a fresh timer with a random duration inside intervalRange, and
            // updateSpawning waits on it before the next spawn.
            spawnTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(this.intervalRange[0]), Float.parseFloat(this.intervalRange[1])));
            spawnTimer.start();

            addEntityToMap();
        } else if (spawnedCount <= entities.size()) {
            currentIndex = randomOrder.getNext();
            currentEntity = entities.get(currentIndex);

            currentEntity.maxHP += currentEntity.maxHP * (manager.waveCounter / 100.0f);
            currentEntity.currentHP = currentEntity.maxHP;

            if (LevelInfo.getCurrentLevel().isAreaMode && currentEntity.scalesWithArea) {
                currentEntity.maxHP *= AreaInfo.currentArea.hpMultiplier;
                currentEntity.setMaxHP(currentEntity.maxHP);
            }

            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if (currentEntity.enemy != null) {
                currentEntity.enemy.spawnedByWave = true;
                currentEntity.enemy.onSpawnedByWave();
            }

            currentEntity.onExternalEvent(606, currentEntity);

            Point randomSpawnPoint = pickSpawnPoint();

            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(randomSpawnPoint);
                currentEntity.spawnWithParachute();
                if (currentEntity.enemy != null) {
                    currentEntity.enemy.parachute.setSpeed(10);
                }
            } else {
                if (currentEntity.type != 9992)
                    currentEntity.position.set(randomSpawnPoint);
            }

            currentEntity.onExternalEvent(604, manager);

            if (currentEntity.pathWay != null) {
                currentEntity.pathWay.reinitialize(currentEntity, -1);
            }

            spawnTimer = new Timer(PlatformService.randomFloat(Float.parseFloat(this.intervalRange[0]), Float.parseFloat(this.intervalRange[1])));
            spawnTimer.start();

            addEntityToMap();
        }

        if (currentEntity != null) {
            if (previousDrawOrder != Integer.MAX_VALUE) {
                currentEntity.drawOrder = previousDrawOrder - 0.01f;
            }
            previousDrawOrder = currentEntity.drawOrder;
        }
    }

    public final void createRandomOrder() {
        // Builds a pool over every index from 0 to size-1 for the random branch of spawnNext.
        final Integer[] indices = new Integer[entities.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        randomOrder = new NumberPool<>(indices);
    }

    public GameObject findSpawnObject() {
        // A spawn object supplied by the entity's spawn parent wins over everything else.
        if (currentEntity.spawnParent != null && currentEntity.spawnParent.spawnObject != null) {
            return currentEntity.spawnParent.spawnObject;
        }

        final ArrayList<WaveManagerSpawnPoint> allowedSpawnPoints = new ArrayList<>();

        final String[] spawnLocations = currentEntity.spawnLocations;

        // Each location name is looked up in the entity map first. Otherwise it is matched
        // case-insensitively against the manager's spawn point names, and only activated points
        // are kept.
        for (int i = 0; i < spawnLocations.length; i++) {
            final WaveManagerSpawnPoint matchOBJ = (WaveManagerSpawnPoint) PolygonMap.entityMap.get(spawnLocations[i]);
            if (matchOBJ != null) {
                if (matchOBJ.isActivated) {
                    allowedSpawnPoints.add(matchOBJ);
                }
            } else {
                final String target = spawnLocations[i];

                for (int l = 0; l < manager.spawnPoints.size(); l++) {
                    final WaveManagerSpawnPoint mgObj = manager.spawnPoints.get(l);
                    if (mgObj.isActivated && mgObj.name.equalsIgnoreCase(target)) {
                        allowedSpawnPoints.add(mgObj);
                    }
                }
            }
        }

        // The entity is placed at the activated point nearest the player, or at a random one. If
        // no point qualifies, the choice passes to findSpawnPoint.
        if (allowedSpawnPoints.size() > 0) {
            if (currentEntity.spawnNearPlayer) {
                return pickClosestSpawnPoint(allowedSpawnPoints);
            } else {
                return allowedSpawnPoints.get(PlatformService.getRandom(allowedSpawnPoints.size()));
            }
        } else {
            return findSpawnPoint(false);
        }
    }

    public final GameObject pickClosestSpawnPoint(final ArrayList<WaveManagerSpawnPoint> allowed) {
        // Compares only horizontal distance. Points 9999 or more away never beat the start value,
        // and if none is closer a random one is used. For example, with the player at x 100 and
        // points at 40 and 180, the distances are 60 and 80, so the first point is chosen.
        float distance = 9999;
        int indexSelected = -1;
        for (int i = 0; i < allowed.size(); i++) {
            final WaveManagerSpawnPoint point = allowed.get(i);
            final float dis = Math.abs(ViewGameplay.playerManager.getPlayer().position.x - point.position.x);
            if (dis < distance) {
                distance = dis;
                indexSelected = i;
            }
        }

        if (indexSelected >= 0) {
            return allowed.get(indexSelected);

        } else {
            return allowed.get(PlatformService.getRandom(allowed.size()));
        }
    }

    /**
     * A manager controller decides unless forceSelf is set. The non-repeating pool ignores
     * activation. With no spawn points, or none activated, the manager itself is the spawn object.
     */
    public GameObject findSpawnPoint(boolean forceSelf) {
        if (!forceSelf && manager.waveManagerController != null) {
            return manager.waveManagerController.getSpawnObject(manager);
        }

        if (manager.spawnPoints.size() > 0 && manager.spawnPoints.get(0) != null) {
            if (manager.useNonRepeatingSpawnPoints) {
                return manager.spawnPointPool.getNext();
            }

            final ArrayList<WaveManagerSpawnPoint> allowed = new ArrayList<>();
            for (int i = 0; i < manager.spawnPoints.size(); i++) {
                final WaveManagerSpawnPoint point = manager.spawnPoints.get(i);
                if (point.isActivated) {
                    allowed.add(point);
                }
            }
            if (allowed.size() == 0) {
                return manager;
            }
            if (currentEntity.spawnNearPlayer) {
                return pickClosestSpawnPoint(allowed);
            } else {
                return allowed.get(PlatformService.getRandom(allowed.size()));
            }
        }

        return manager;
    }

    public final void sortEntitiesByOrder() {
        // Places each entity at the index given by its orderInWave, so orders must be unique and
        // lie within 0 to size-1. For example, orders 2, 0, 1 put the second entity first. A
        // repeated order throws, and an out-of-range order is reported through GameError.
        final Entity[] entitiesByOrder = new Entity[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            final Entity entity = entities.get(i);
            try {
                if (entitiesByOrder[entity.orderInWave] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + entity + ", " + name + ", order:" + entity.orderInWave);
                }
                entitiesByOrder[entity.orderInWave] = entity;
            } catch (ArrayIndexOutOfBoundsException ae) {
                GameError.showError(name + ": invalid order_in_wave: " + entity.orderInWave + ", " + entity.name);
            }
        }

        // re-fill the entities list from the temporary array
        entities.clear();
        for (Entity entity : entitiesByOrder) {
            entities.add(entity);
        }
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void reorderEntities() {
        // Replace the wave's entities with fresh instances built from their original map info
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!Constants.isPersistent(entity.type) && entity.type != 9992) {
                EntityMapInfo mapInfo = entity.entityMapInfo;
                entities.remove(i);
                Entity recreated = manager.entityCreator.getGameObject(PolygonMap.getInstance(), mapInfo);
                entities.insert(i, recreated);
                PolygonMap.entityMap.put(recreated.name, recreated);
            }
        }

        // Initialization runs only after all replacements are in place. Paths are attached to the
        // rebuilt list last.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            if (!Constants.isPersistent(entity.type) && entity.type != 9992) {
                ChildParentManager.assignParent(entity);
                entity.initialize();
                loadEntityParams(entity);
                readOrderInWave(entity);
            }
        }

        PathWay.attachWaysToMatchingEntities(PolygonMap.getInstance().pathWays, entities);
    }

    public void startWave() {
        Entity vfx = null;

        // A final wave first shows a VFX and begins only when onVFXEvent receives FINAL_WAVE. If
        // the VFX cannot be created, the wave begins at once.
        if (isFinalWave) {
            vfx = VFX.createVFX(VFX.FINAL_WAVE, Utility.toGameX(GameManager.screenWidth / 2), Utility.toGameY(GameManager.screenHeight * 0.25f), false, 1, 0, 2, false, this);
            if (vfx != null) vfx.drawOrder = 999;
        }

        if (vfx == null) {
            beginWave();
        }
    }

    public final void beginWave() {
        HUDManager.addWaveProgress(manager);
        if (showHud) {
            HUDManager.refreshWaveInfo();
        }

        // totalObjects is fixed here from the current list. The random order must exist before
        // spawnNext uses it.
        totalObjects = entities.size();

        if (!isSequence) createRandomOrder();

        // Counts the first entity before it spawns. For example, with 4 entities remainingToSpawn
        // becomes 3.
        spawnedCount++;
        remainingToSpawn = totalObjects - spawnedCount;
        isActive = true;
        manager.setInterval(spawnDelay);
        spawnNext();
    }

    public final void endWave() {
        if (spawnTimer != null) spawnTimer.stop();

        // In area mode, completing the area notifies every player's controller and returns early.
        // That path skips the switches, the timer reset and clearing the cached spawn point and
        // path.
        if (showHud) {
            PlayerProfile.onWaveCleared();
            if (LevelInfo.getCurrentLevel().isAreaMode && AreaInfo.isAreaComplete(PlayerProfile.getWavesCleared())) {
                Iterator<Player> iterator = ViewGameplay.playerManager.getPlayers().iterator();
                while (iterator.hasNext()) {
                    iterator.next().controller.onAreaCleared();
                }
                return;
            } else
                HUDManager.setWaveTime(manager.waveTimer.getTotalTime());
        }

        resetSwitches();
        manager.resetTimer();
        spawnPoint = null;
        spawnPath = null;
    }

    /**
     * Activates every wave-end switch resolved in onAllObjectsCreated.
     */
    public final void resetSwitches() {
        if (waveEndSwitches != null) {
            Iterator<Switch_v2> iterator = waveEndSwitches.iterator();
            while (iterator.hasNext()) {
                iterator.next().activate();
            }
        }
    }

    public boolean isWaveComplete(boolean debugMode) {
        // A manager controller decides unless debugMode is set. Without one, the wave is complete
        // once every entity has been counted as spawned.
        if (!debugMode && manager.waveManagerController != null) {
            return manager.waveManagerController.isAllWavesReady();
        }

        return entities != null && spawnedCount >= entities.size();
    }

    public boolean isEnemyClearOk(boolean debugMode) {
        // Without a controller, the enemies count as cleared when the wave does not wait for them
        // or liveEnemies is zero or below.
        if (!debugMode && manager.waveManagerController != null) {
            return manager.waveManagerController.isAllWavesDone();
        }

        return !waitForEnemiesToDie || liveEnemies <= 0;
    }

    @Override
    public void destroy(){
        // Guarded against re-entry. It disposes the manager, frees the timer and destroys the
        // wave-end switches before the base destroy, then clears the flag.
        if (disposing)
            return;
        disposing = true;

        if (manager != null) {
            manager.dispose();
        }

        manager = null;

        if (spawnTimer != null) {
            spawnTimer.deallocate();
        }

        spawnTimer = null;
        randomOrder = null;

        if (waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null) waveEndSwitches.get(i).destroy();
            }
            waveEndSwitches.clear();
        }

        waveEndSwitches = null;

        super.destroy();
        disposing = false;
    }

    @Override
    public void onEntityCreated(Entity entity) {
    }

    @Override
    public void onEntityDestroyed(Entity entity) {

    }

    @Override
    public void onExternalEvent(int eventID, Entity entity) {
        // Event 606 raises both counters and 607 lowers them. Other ids go only to the superclass.
        super.onExternalEvent(eventID, entity);

        if (eventID == 606) {
            liveEnemies++;
            aliveCount++;
        } else if (eventID == 607) {
            liveEnemies--;
            aliveCount--;
        }
    }

    @Override
    public void onVFXEvent(VFX vfx, int eventId) {
        // FINAL_WAVE starts the delayed wave. Any other VFX event goes to the superclass, and the
        // entity waiting on that vfx id is added to the map.
        if (eventId == VFX.FINAL_WAVE) {
            beginWave();
        } else {
            super.onVFXEvent(vfx, eventId);
            final Entity vfxEntity = entitiesByVfxId.remove(vfx.vfxId);
            if (vfxEntity != null) {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), vfxEntity, entityMapInfo.name, entityMapInfo.attributes);
            }
        }
    }

    @Override
    public void onDisable() {
    }


}
