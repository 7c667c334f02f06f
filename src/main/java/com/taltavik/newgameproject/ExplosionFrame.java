/*
 * Deals area damage once, at spawn time, rather than over several frames. spawn sets the rectangle
 * and starts the effect, then scans every map entity. It calls takeDamage on each living
 * EnemyCustomAnim of the opposing side that is not removed and whose box overlaps the rectangle.
 * deallocate drops the tag before the parent's cleanup runs.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayer;
import com.taltavik.newgameproject.TowerDefence.EnemyCustomAnimPlayerSupport;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.ArrayList;

/**
 * One explosion: a rectangle centred on a point that damages every living target inside it once,
 * and the explosion's effect at the centre, scaled by the impact radius. An "enemyExplosion"
 * hurts the player's units; any other tag hurts the enemies.
 */
public class ExplosionFrame extends GameObject {

    public static final int TYPE = 451;
    public static final String ENEMY_EXPLOSION = "enemyExplosion";

    public String tag;

    public ExplosionFrame() {
        super(TYPE);
        isBlast = true;
    }

    public void spawn(Point centre, float width, float height, String tag, float damage, VFXData vfx, float impactRadius) {
        this.tag = tag;
        this.damage = damage;
        position.set(centre.x, centre.y);
        // Half the width and half the height go on each side: a width of 200 at x 500 gives left
        // 400 and right 600.
        left = centre.x - width / 2;
        right = centre.x + width / 2;
        top = centre.y - height / 2;
        bottom = centre.y + height / 2;
        VFXData.spawnVFX(vfx, centre.x, centre.y, false, 1, 0, impactRadius, false, this, false, null);
        // The effect has already started by this check, so with no map the effect still plays but
        // nothing takes damage.
        if (PolygonMap.getInstance() == null) return;
        ArrayList<Entity> entities = PolygonMap.getInstance().entities;
        for (int i = 0; i < entities.size(); i++) {
            Entity e = entities.get(i);
            if (!(e instanceof EnemyCustomAnim)) {
                continue;
            }
            boolean isUnit = e instanceof EnemyCustomAnimPlayer || e instanceof EnemyCustomAnimPlayerSupport;
            // isUnit must equal whether this is an enemy explosion: an enemyExplosion skips
            // everything except units, and any other tag skips the units.
            if (isUnit != ENEMY_EXPLOSION.equals(tag)) {
                continue;
            }
            EnemyCustomAnim enemy = (EnemyCustomAnim) e;
            // The boxes overlap when each edge reaches past the other box's opposite edge; the
            // tests use >= and <=, so touching edges count as a hit. Targets that are dead or
            // removed are left out.
            if (enemy.currentHP > 0 && !enemy.isRemoved() && enemy.right >= left && enemy.left <= right
                    && enemy.bottom >= top && enemy.top <= bottom) {
                enemy.takeDamage(this, damage);
            }
        }
    }

    @Override
    public void deallocate() {
        tag = null;
        super.deallocate();
    }
}
