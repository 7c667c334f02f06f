/*
 * Detects and dispatches collisions once per frame, using named layers and a symmetric matrix that
 * says which layer pairs interact. addLayer and setLayersCollide build that registry; initLayers
 * fills it and must run first, because collisionMatrix starts empty and the index lookups would
 * fail. checkCollisions runs three passes: active players against all bullets, entities of each
 * visible grid cell against enemy bullets, and entity pairs inside each cell. Every pass applies
 * the same layer filter and per-frame pair check, then the same
 * beforeCollision/intersection/onCollision sequence. The static pair and cell fields are
 * overwritten as the pass advances and stay set afterwards until deallocate.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

/**
 * Holds only static state and methods; the public constructor sets nothing, so instances share
 * everything.
 */
public class CollisionManager {

    public CollisionManager() {
    }

    /**
     * Index of the layer by its name
     */
    public static DictionaryKeyValue<String,Integer> layerIndexByName = new DictionaryKeyValue<>();

    /**
     * Layer Object w.r.t index
     */
    public static DictionaryKeyValue<Integer,Color> layerTypesByIndex = new DictionaryKeyValue<>();
    /**
     * Reverse of layerIndexByName, filled in the same addLayer call so name and index always stay
     * paired.
     */
    public static DictionaryKeyValue<Integer,String> layerNamesByIndex = new DictionaryKeyValue<>();


    /**
     * Collision Matrix each array representing one layer
     * and showing other layer to collide (1 for true and 0 for false)
     */
    public static int[][] collisionMatrix = new int[0][0];

    /**
     * checkCollisions replaces this with each visible cell's own entity map, so after a frame it
     * refers to the last visited cell's map, which deallocate then clears.
     */
    public static DictionaryKeyValue<Integer, Entity> entitiesById = new DictionaryKeyValue<>();
    /**
     * Likewise replaced per visible cell with that cell's entity set, which drives the
     * entity-versus-enemy-bullet pass.
     */
    public static HashSet<Entity> entitySet = new HashSet<>();

    /**
     * Used as a set of pair keys built by Utility.combineIds(first, second); the stored value is
     * always 1. It is cleared at the start of every checkCollisions, so a pair is suppressed only
     * within one frame.
     */
    public static DictionaryKeyValue<Integer, Integer> collidedPairs = new DictionaryKeyValue<>();

    /**
     * Counts pairs that pass the layer filter and the duplicate check, before the shape
     * intersection test, so it can exceed the number of onCollision calls.
     */
    public static int collisionCount;
    /**
     * Incremented only in the same-cell pass: once per outer entity and once per inner pair. A
     * cell with three keys whose first two entities are active gives 3 + 2 + 1 = 6.
     */
    public static int collisionQueries;
    public static Object[] cellEntityIds;

    /**
     * Hold the pair currently being processed; they are static and reassigned as the loops
     * advance.
     */
    public static GameObject firstObject;
    public static GameObject secondObject;
    /**
     * Copied from PolygonMap.visibleGridIndices each frame; a null value skips both grid passes
     * and the enemy debug counters.
     */
    public static int[] gridIndices;

    /**
     * Runs the three passes in order, players against bullets, then, for each visible cell,
     * enemies against enemy bullets followed by same-cell pairs. It wraps them in the bullet
     * manager's prepareForCollisions/finishCollisions calls and reports counters and elapsed
     * milliseconds to the debug display.
     */
    public static void checkCollisions() {
        long startTime = System.currentTimeMillis();
        // Resetting here makes the duplicate check span exactly one frame; without it a pair that
        // met once would never be notified again.
        collidedPairs.clear();

        if (Debug.enabled) {
            DebugScreenDisplay.collisionPairs.clear();
        }

        collisionCount = 0;
        collisionQueries = 0;
        int bulletSuccess = 0, bulletEliminations = 0;
        int enemiesInScreen = 0;
        int enemyBulletCount = 0;

        // Camera edges are truncated to int and passed with viewRect to every bullet-manager
        // bounds and overlap call below.
        int scrollX = (int) CameraController.getLeft();
        int scrollY = (int) CameraController.getTop();
        CustomBulletManager bulletManager = CustomBulletManager.getInstance();
        PolygonMap polygonMap = PolygonMap.getInstance();
        // Must run before getBullets and the isColliding calls; it is paired with finishCollisions
        // after both grid passes.
        bulletManager.prepareForCollisions();
        ArrayList<CustomBullet> bullets = bulletManager.getBullets();
        ArrayList<EnemyCustomAnimPlayer> players = PlayerCardManager.getInstance().getActivePlayers();
        for (int i = 0; i < players.size(); i++) {
            GameObject player = players.get(i);
            // Bounds are refreshed once per player before its bullet loop, so every bullet test
            // for that player uses the same current bounds.
            bulletManager.updateEntityBounds(player, polygonMap.viewRect, scrollX, scrollY);
            for (int j = 0; j < bullets.size(); j++) {
                CustomBullet bullet = bullets.get(j);
                firstObject = player;
                // This bullet-manager overlap test acts as the cheap first filter; misses count as
                // bulletEliminations, hits as bulletSuccess, whatever the layer check decides.
                if (bulletManager.isColliding(player, bullet, polygonMap.viewRect, scrollX, scrollY)) {
                    secondObject = bullet;
                    bulletSuccess++;
                    // Only the bullet's active flag is checked here, not the player's. The matrix
                    // is indexed [first][second]; since setLayersCollide always writes both cells,
                    // order does not change the result.
                    if (secondObject.collision != null && secondObject.isCollisionActive() && firstObject.collision != null && collisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] == 1) {

                        // This pair has already collided in this frame.
                        if (collidedPairs.containsKey(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId))) {
                            continue;
                        }

                        // Counted before the shape test, so a candidate that fails isIntersecting
                        // still raises collisionCount.
                        collisionCount++;

                        if (Debug.enabled) {
                            DebugScreenDisplay.addCollisionPair(firstObject, secondObject);
                        }

                        // Recorded before the intersection test, so a pair whose shapes do not
                        // meet is still skipped for the rest of this frame.
                        collidedPairs.put(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId), 1);

                        // Both objects get beforeCollision even when the following shape test
                        // rejects the pair.
                        firstObject.beforeCollision();
                        secondObject.beforeCollision();

                        // Notify the objects only when their collision shapes confirm the hit
                        if (!firstObject.collision.isIntersecting(secondObject.collision)) {
                            continue;
                        }

                        //sending collision data to first object
                        firstObject.onCollision(secondObject);
                        // The first handler can clear either collision shape; in that case the
                        // second object is not notified.
                        if (firstObject.collision == null || secondObject.collision == null) {
                            continue;
                        }

                        //sending collision data to second object
                        secondObject.onCollision(firstObject);
                        if (firstObject.collision == null) {
                            continue;
                        }
                        if (secondObject.collision == null) {
                            continue;
                        }
                    }

                } else {
                    bulletEliminations++;
                }
            }
        }

        // Grid indices come from a static field of PolygonMap, not from the instance fetched
        // above.
        gridIndices = PolygonMap.visibleGridIndices;
        if (gridIndices != null) {
            for (int i = 0; i < gridIndices.length; i++) {
                // Indices below zero or past the last cell are skipped rather than rejected.
                if (gridIndices[i] >= 0 && gridIndices[i] <= polygonMap.grid.cells.length - 1) {

                    // The static entitiesById and cellEntityIds are replaced with the current
                    // cell's map and a snapshot of its keys. The same-cell loop below therefore
                    // walks the keys that existed at this point.
                    entitiesById = polygonMap.grid.getCell(gridIndices[i]).getEntityMap();
                    cellEntityIds = entitiesById.getAllKeys();

                    //checking grid entities with bullets
                    entitySet = polygonMap.grid.getCell(gridIndices[i]).getEntities();
                    // Fetched again for each visible cell, so enemyBulletCount ends as the size of
                    // the list fetched for the last valid cell.
                    ArrayList<CustomBullet> enemyBullets = bulletManager.getEnemyBullets();
                    enemyBulletCount = enemyBullets.size();
                    Iterator<Entity> entityIterator = entitySet.iterator();
                    while (entityIterator.hasNext()){

                        // Incremented on every cell visit, so an entity present in two visible
                        // cells is counted twice.
                        enemiesInScreen++;
                        Entity enemy = entityIterator.next();
                        // The cast requires every entity in a cell's set to be a GameObject; any
                        // other Entity throws ClassCastException here.
                        firstObject = (GameObject) enemy;
                        bulletManager.updateEntityBounds(enemy, polygonMap.viewRect, scrollX, scrollY);

                        for (int j = 0; j < enemyBullets.size(); j++) {
                            CustomBullet bullet = enemyBullets.get(j);
                            // Same overlap filter as the player pass; the bounds update above runs
                            // once per enemy, not per bullet.
                            if (bulletManager.isColliding(enemy, bullet, polygonMap.viewRect, scrollX, scrollY)) {
                                secondObject = bullet;

                                bulletSuccess++;
                                // Same filter as the player pass. Because pairs go into
                                // collidedPairs, an enemy found in several visible cells is
                                // notified at most once per bullet per frame.
                                if (secondObject.collision != null && secondObject.isCollisionActive() && firstObject.collision != null && collisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] == 1) {

                                    // This pair has already collided in this frame.
                                    if (collidedPairs.containsKey(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId))) {
                                        continue;
                                    }

                                    collisionCount++;

                                    if (Debug.enabled) {
                                        DebugScreenDisplay.addCollisionPair(firstObject, secondObject);
                                    }

                                    collidedPairs.put(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId), 1);

                                    firstObject.beforeCollision();
                                    secondObject.beforeCollision();

                                    // Notify the objects only when their collision shapes confirm the hit
                                    if (!firstObject.collision.isIntersecting(secondObject.collision)) {
                                        continue;
                                    }

                                    //sending collision data to first object
                                    firstObject.onCollision(secondObject);
                                    if (firstObject.collision == null || secondObject.collision == null) {
                                        continue;
                                    }

                                    //sending collision data to second object
                                    secondObject.onCollision(firstObject);
                                    if (firstObject.collision == null) {
                                        continue;
                                    }
                                    if (secondObject.collision == null) {
                                        continue;
                                    }
                                }

                            } else {
                                bulletEliminations++;
                            }
                        }

                    }


                    //checking collisions between entities of the same cell
                    for (int index = 0; index < cellEntityIds.length; index++) {
                        collisionQueries++;

                        firstObject = entitiesById.get((Integer) cellEntityIds[index]).gameObject;
                        // Unlike the bullet passes, both objects here must be active, and the
                        // first is checked once before its inner loop.
                        if (firstObject.collision == null || !firstObject.isCollisionActive()){
                            continue;
                        }

                        for (int j = index + 1; j < cellEntityIds.length; j++) {
                            collisionQueries++;
                            secondObject = entitiesById.get((Integer) cellEntityIds[j]).gameObject;

                            // firstObject.collision is checked again because an earlier pair's
                            // onCollision in this inner loop can clear it.
                            if (secondObject.collision == null || !secondObject.isCollisionActive() || firstObject.collision == null || collisionMatrix[firstObject.collision.layerIndex][secondObject.collision.layerIndex] != 1) {
                                continue;
                            }

                            // This pair has already collided in this frame.
                            if (collidedPairs.containsKey(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId))) {
                                continue;
                            }

                            collisionCount++;

                            if (Debug.enabled) {
                                DebugScreenDisplay.addCollisionPair(firstObject, secondObject);
                            }

                            collidedPairs.put(Utility.combineIds(firstObject.uniqueId, secondObject.uniqueId), 1);

                            firstObject.beforeCollision();
                            secondObject.beforeCollision();

                            // Notify the objects only when their collision shapes confirm the hit
                            if (!firstObject.collision.isIntersecting(secondObject.collision)) {
                                continue;
                            }

                            //sending collision data to first object
                            firstObject.onCollision(secondObject);
                            // If either shape was cleared by the first handler, the second object
                            // is not told about this hit.
                            if (firstObject.collision == null || secondObject.collision == null) {
                                continue;
                            }

                            //sending collision data to second object
                            secondObject.onCollision(firstObject);
                            if (firstObject.collision == null) {
                                continue;
                            }
                            if (secondObject.collision == null) {
                                continue;
                            }
                        }
                    }

                }
            }


            // Posted whenever gridIndices is non-null, regardless of Debug.enabled.
            DebugScreenDisplay.addElement("enemiesInScreen", enemiesInScreen);
            DebugScreenDisplay.addElement("enemyBulletCount", enemyBulletCount);
        }

        // Closes the prepareForCollisions call made before the passes, using the current viewRect.
        bulletManager.finishCollisions(PolygonMap.getInstance().viewRect);


        long endTime = System.currentTimeMillis();
        if (Debug.enabled) {
            DebugScreenDisplay.addElement("collisionCount", collisionCount);
            DebugScreenDisplay.addElement("collisionQueries", collisionQueries);
            DebugScreenDisplay.addElement("bulletEliminations", bulletEliminations);
            DebugScreenDisplay.addElement("bulletSuccess", bulletSuccess);
        }

        // Posted every frame outside the Debug.enabled check; it measures wall-clock milliseconds
        // for the whole method.
        DebugScreenDisplay.addElement("collisionTime", (endTime - startTime));
    }

    /**
     * Registration order fixes the indices: defaultLayer 0, playerLayer 1, enemyLayer 3, up to
     * onlyWithPlayer 19, for twenty layers. Calling it again is harmless: duplicate addLayer calls
     * print and return, and setLayersCollide rewrites the same 1s.
     */
    public static void initLayers() {
        addLayer("defaultLayer", Color.LIGHT_GRAY);
        addLayer("playerLayer", Color.GREEN);
        addLayer("playerBullet", Color.CYAN);
        addLayer("enemyLayer", Color.RED);
        addLayer("enemyBulletDestroyable", Color.MAGENTA);
        addLayer("enemyBulletNonDestroyable", Color.SCARLET);
        addLayer("playerExplosion", Color.ORANGE);
        addLayer("enemyExplosion", Color.CORAL);
        addLayer("layerPowerUp", Color.YELLOW);
        addLayer("rideableVehicle", Color.BLUE);
        addLayer("switch", Color.PURPLE);
        addLayer("switch_with_bullet", Color.PURPLE);
        addLayer("environmentalDamage", Color.FIREBRICK);
        addLayer("bulletCollidePlatform", Color.SKY);
        addLayer("bulletIgnorePlatform", Color.TEAL);
        addLayer("enemyRide", Color.OLIVE);
        // defaultLayer and ignoreCollisions are never passed to setLayersCollide, so their matrix
        // rows stay all zero and they collide with nothing.
        addLayer("ignoreCollisions", new Color(1f, 1f, 1f, 0f));
        addLayer("explosiveObject", Color.BROWN);
        addLayer("switch_with_enemy", Color.PINK);
        addLayer("onlyWithPlayer", Color.GREEN);

        // Each listed layer is paired both ways, e.g. playerLayer (1) with enemyBulletDestroyable
        // (4) sets [1][4] and [4][1].
        setLayersCollide("playerLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        //bullet
        setLayersCollide("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
        //enemy
        setLayersCollide("enemyLayer", "rideableVehicle", "environmentalDamage");
        setLayersCollide("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");

        setLayersCollide("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        setLayersCollide("layerPowerUp", "rideableVehicle");
        setLayersCollide("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet", "onlyWithPlayer");
        setLayersCollide("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        setLayersCollide("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
        setLayersCollide("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        setLayersCollide("enemyExplosion", "playerLayer", "rideableVehicle");

        // Listing explosiveObject with itself sets the diagonal cell [17][17], so two explosive
        // objects can collide; no other layer collides with its own kind.
        setLayersCollide("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");

        setLayersCollide("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");

        setLayersCollide("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");

    }

    /**
     * Clears per-frame and pair state only; the layer dictionaries and collisionMatrix remain, so
     * initLayers need not run again, and collisionCount keeps its last value.
     */
    public static void deallocate() {
        entitiesById.clear();
        collidedPairs.clear();
        cellEntityIds = null;
        firstObject = null;
        secondObject = null;
        gridIndices = null;
    }

    public static void addLayer(String name,Color layer) {
        if(layerIndexByName.containsKey(name)){
            Debug.print(name + "already exists unable to create new one",(short)2);
            return;
        }
        // Every successful addLayer grows the matrix by one, so the matrix size equals the count
        // of layers already registered and becomes the new index.
        int newLayerIndex = collisionMatrix.length;
        layerIndexByName.put(name,newLayerIndex);
        layerTypesByIndex.put(newLayerIndex,layer);
        layerNamesByIndex.put(newLayerIndex,name);
        // The new last row and column stay zero, so a fresh layer collides with nothing until
        // setLayersCollide pairs it.
        int[][] temp = new int[collisionMatrix.length+1][collisionMatrix.length+1]; // increase matrix by one
        for(int i = 0 ; i < collisionMatrix.length ; i++){
            for(int j = 0 ; j < collisionMatrix.length ; j++){
                temp[i][j] = collisionMatrix[i][j]; //transferring old data
            }
        }
        collisionMatrix = temp;
    }

    /**
     * Throws RuntimeException on any unknown name; pairs written for earlier names in the list
     * stay set when a later name fails.
     */
    public static void setLayersCollide(String layer1Name,String... layers){
        Integer layer1Index = layerIndexByName.get(layer1Name);
        if(layer1Index == null){
            throw new RuntimeException("CollisionManager : Layer With Name " + layer1Name + " does not exists");
        }
        for(int i = 0 ; i < layers.length ; i++){
            Integer layer2Index = layerIndexByName.get(layers[i]);
            if(layer2Index == null){
                throw new RuntimeException("CollisionManager : Layer With Name " + layers[i] + " does not exists");
            }
            collisionMatrix[layer1Index][layer2Index] = 1;
            collisionMatrix[layer2Index][layer1Index] = 1;
        }

    }

    /**
     * Unknown names map to defaultLayer's index; before initLayers even that lookup returns null,
     * and unboxing it throws NullPointerException.
     */
    public static int getLayerIndex(String layerName){
        Integer index = layerIndexByName.get(layerName);
        if(index == null){
            Debug.print("No Layer Found With Name " + layerName + " setting to Default",(short)2);
            return layerIndexByName.get("defaultLayer");
        }
        return index;
    }

    /**
     * Returns the color given when the layer was added; a duplicate addLayer call never replaces
     * it.
     */
    public static Color getLayerType(int index){
        Color layerType = layerTypesByIndex.get(index);
        if(layerType == null){
            Debug.print("No Layer Found With index " + index + " setting to Default",(short)2);
            // An unknown index falls back to Color.GRAY instead of returning null.
            return Color.GRAY;
        }
        return layerType;
    }
}
