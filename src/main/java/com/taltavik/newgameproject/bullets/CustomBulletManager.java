/*
 * Tracks the live custom bullets and the data they share by animation id, as a single lazily
 * created instance. Each frame the collision manager calls prepareForCollisions to refresh the
 * bullets' bounds, runs isColliding as the cheap bounds test for each entity and bullet pair, and
 * then calls finishCollisions to drop released bullets and clear the frame's skeleton and trail
 * records. Bullet.onRemove calls removeBullet, and dispose empties everything between levels.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Texture;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Keeps the live custom bullets in two lists and the per-animation data the bullets share.
 * bullets holds the bullets fired by enemies (tested against the player's units); enemyBullets
 * holds the bullets fired by the units (tested against the enemies in the map grid). Each frame
 * the collision manager brackets its bullet tests with prepareForCollisions and finishCollisions.
 */
public class CustomBulletManager {

    /**
     * Created by the first getInstance call; nothing here ever sets it back to null.
     */
    public static CustomBulletManager instance;

    /**
     * The lists are handed out directly by the getters, so callers add to and remove from these
     * same objects.
     */
    public ArrayList<CustomBullet> bullets = new ArrayList<CustomBullet>();
    public ArrayList<CustomBullet> enemyBullets = new ArrayList<CustomBullet>();

    // Bullet that updated the shared skeleton of an animation id this frame.
    public DictionaryKeyValue<Integer, CustomBullet> updatedSkeletons = new DictionaryKeyValue<Integer, CustomBullet>();
    // Enemy trail data per animation id, registered by the first bullet's trail event.
    public DictionaryKeyValue<Integer, BulletTrailMetaData> trailData = new DictionaryKeyValue<Integer, BulletTrailMetaData>();
    // Mesh caches per animation id, then per slot index, for bullets drawn from the shared pose.
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> vertexData = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>>();
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> triangleData = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>>();
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> textureData = new DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>>();
    // Beams of the player's laser spawners.
    public ArrayList<LaserBeam> laserBeams = new ArrayList<LaserBeam>();
    // Enemies that drew trails this frame.
    public ArrayList<EnemyCustomAnim> trailOwners = new ArrayList<EnemyCustomAnim>();

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    public ArrayList<CustomBullet> getBullets() {
        return bullets;
    }

    public ArrayList<CustomBullet> getEnemyBullets() {
        return enemyBullets;
    }

    /**
     * A bullet that left the map leaves both lists.
     */
    public void removeBullet(CustomBullet bullet) {
        // The bullet is removed from both lists, since a removed bullet may be in either one.
        bullets.remove(bullet);
        enemyBullets.remove(bullet);
    }

    /**
     * Before the bullet tests: every live bullet's bounds follow its position.
     */
    public void prepareForCollisions() {
        refreshBounds(bullets);
        refreshBounds(enemyBullets);
    }

    public final void refreshBounds(ArrayList<CustomBullet> list) {
        for (int i = 0; i < list.size(); i++) {
            CustomBullet b = list.get(i);
            // Released bullets are skipped; their bounds no longer matter, and finishCollisions
            // drops them.
            if (b != null && !b.released) {
                b.updateBounds();
            }
        }
    }

    /**
     * Refreshes the entity's bounds once before it is tested against every bullet.
     */
    public void updateEntityBounds(Entity e, Rect viewRect, int scrollX, int scrollY) {
        // Only the entity's own bounds are refreshed; the view rectangle and scroll values are not
        // used.
        e.updateBounds();
    }

    /**
     * The cheap pre-test: the bullet is live and collidable, inside the view, and its widened
     * bounds overlap the entity's bounds. Layers and shapes are checked by the caller.
     */
    public boolean isColliding(Entity e, CustomBullet b, Rect viewRect, int scrollX, int scrollY) {
        // Also rejects an entity tested against itself and any bullet whose collider is already
        // cleared.
        if (b == null || b.released || b.colliderDisabled || e == null || e == b) {
            return false;
        }
        // Bullets outside the view never hit anything, even though they keep updating.
        if (viewRect != null && !b.isInsideRect(viewRect)) {
            return false;
        }
        // The bullet's widened bounds are compared against the entity's exact bounds. For example,
        // with collisionOffset 20 a bullet whose right edge is at 90 still overlaps an entity
        // starting at 105.
        return b.maxX >= e.left && b.minX <= e.right && b.maxY >= e.top && b.minY <= e.bottom;
    }

    /**
     * After the bullet tests: released bullets leave the lists, and the shared-skeleton and trail
     * records of this frame are cleared for the next one.
     */
    public void finishCollisions(Rect viewRect) {
        // Runs after the tests, so bullets released during them are dropped in the same frame.
        dropReleased(bullets);
        dropReleased(enemyBullets);
        // Cleared so the next frame starts with no skeletons marked as updated and no trail
        // owners.
        updatedSkeletons.clear();
        trailOwners.clear();
    }

    public final void dropReleased(ArrayList<CustomBullet> list) {
        // Walks backward, so removing an entry does not shift the next one to check.
        for (int i = list.size() - 1; i >= 0; i--) {
            CustomBullet b = list.get(i);
            if (b == null || b.released) {
                list.remove(i);
            }
        }
    }

    /**
     * An enemy that draws trails this frame.
     */
    public void registerTrailOwner(EnemyCustomAnim owner) {
        // An enemy with several trails is added once per frame.
        if (!trailOwners.contains(owner)) {
            trailOwners.add(owner);
        }
    }

    /**
     * A new level or a restart: every bullet list and shared cache is emptied.
     */
    public void dispose() {
        // Trail data and the mesh caches go too, so the next level's bullets register their data
        // again.
        bullets.clear();
        enemyBullets.clear();
        updatedSkeletons.clear();
        trailData.clear();
        vertexData.clear();
        triangleData.clear();
        textureData.clear();
        laserBeams.clear();
        trailOwners.clear();
    }
}
