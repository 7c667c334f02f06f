/*
 * Spawns a run of type 1 SniperMarkers, one each time its timer expires, while it is activated and
 * until its count runs out. The count and the list of spawn intervals come from the map entry; a
 * missing count falls back to the CSV config held in a static field. loadConfig must run before
 * initSpawnTimer, which builds the interval pool from the parsed list. Each activate event, from a
 * cinematic or a switch, restores the full count, so the next run starts over.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {
    public static ConfigrationAttributes sharedConfig;
    public boolean activated;
    /**
     * Goes down by one per spawn, and update stops at exactly 0, so a negative count from the map
     * never reaches 0 and does not halt spawning.
     */
    public int remainingCount;
    /**
     * Kept so that activate events can restore the count.
     */
    public int initialCount;
    public float currentInterval;
    /**
     * Parsed from the comma-separated timeInterval attribute and fed to intervalPool.
     */
    public Float[] timeIntervals;
    public Timer spawnTimer;
    public NumberPool<Float> intervalPool;
    public boolean isReleasing = false;

    public SniperMarkerCreator(EntityMapInfo entityMapInfo) {
        super(336, entityMapInfo);
        loadConfig();
        initSpawnTimer();
        updateBounds(entityMapInfo);
    }

    public static void releaseSharedConfig() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void clearSharedConfig() {
        sharedConfig = null;
    }

    @Override
    public void update() {
        if (!activated) {
            return;
        }

        if (remainingCount == 0) {
            return;
        }

        // When the current interval expires, the next one is drawn from the pool and the timer is
        // restarted with it, then the marker spawns.
        if (spawnTimer.update(deltaTime)) {
            currentInterval = intervalPool.getNext();
            spawnTimer.start();
            spawnTimer.setDuration(currentInterval);
            spawnMarker();
        }
    }

    public final void spawnMarker() {
        // The marker reuses this creator's map entry, so its HP, damage, speed and offset ranges
        // come from the creator's attributes.
        SniperMarker marker = new SniperMarker(1, entityMapInfo);
        // Adds the marker to the map's entity list under the entry's name and attributes.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.attributes);
        remainingCount--;
    }

    public void initSpawnTimer() {
        intervalPool = new NumberPool<>(timeIntervals);
        // The first interval is drawn here, so the first spawn waits one interval.
        currentInterval = intervalPool.getNext();
        spawnTimer = new Timer(currentInterval);
        spawnTimer.start();
    }

    public void loadConfig() {
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }

        if (entityMapInfo.attributes.containsKey("count")) {
            remainingCount = Integer.parseInt(entityMapInfo.attributes.get("count"));
        } else {
            remainingCount = sharedConfig.defaultCount;
        }
        initialCount = remainingCount;

        // Float.parseFloat accepts a trailing f, so the default yields 1.0, 2.5 and 0.5.
        String timeIntervalString = entityMapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f");
        String[] parts = Utility.split(timeIntervalString, ",");
        timeIntervals = new Float[parts.length];
        for (int i = 0; i < timeIntervals.length; i++) {
            timeIntervals[i] = Float.parseFloat(parts[i]);
        }
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);
        if (event.equals("activate")) {
            activated = true;
            // Reactivation restarts the run with the full count; deactivate leaves the remaining
            // count as it is.
            remainingCount = initialCount;
        } else if (event.equals("deactivate")) {
            activated = false;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public boolean canInteract(GameObject gameObject) {
        return false;
    }

    @Override
    public void onAnimationComplete(int animationID) {

    }

    @Override
    public void onAnimationEvent(int eventType, float fParam, String sParam) {

    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eName, float eValue) {
        if (eName.equals("activate")) {
            // Any value other than 1 deactivates the creator, yet the count is restored in both
            // cases.
            activated = eValue == 1;
            remainingCount = initialCount;
        }
    }

    @Override
    public void deallocate() {

    }


    public final void updateBounds(EntityMapInfo entityMapInfo) {
        // The bounding box holds offsets from position in the order min X, min Y, max X, max Y.
        minX = position.x + entityMapInfo.boundingBox[0];
        maxX = position.x + entityMapInfo.boundingBox[2];
        minY = position.y + entityMapInfo.boundingBox[1];
        maxY = position.y + entityMapInfo.boundingBox[3];
    }

    /**
     * Releases resources allocated by this object.
     */
    @Override
    public void release() {
        if (isReleasing) return;
        isReleasing = true;
        // The timer is deallocated and the pool references are dropped before the base release;
        // the isReleasing guard keeps a nested call from repeating this.
        intervalPool = null;
        timeIntervals = null;
        if (spawnTimer != null) spawnTimer.deallocate();
        spawnTimer = null;
        super.release();
        isReleasing = false;
    }


}
