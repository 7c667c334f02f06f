package com.taltavik.newgameproject.TowerDefence;

import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;

/**
 * A plain data holder whose damage modifier defaults to freeze and scale to 1.
 */
public class SpaceGrabberData{
    public int level;
    public float x, y;
    public EnemyCustomAnim target;
    public Bullet.damageModifiers damageModifier = Bullet.damageModifiers.freeze;
    public float scale = 1.0f;
    public float rotation;
    public int startAnimId, index;
    // Handed over from the bullet that spawns the grabbers; duration is how long its modifier holds.
    public float lifetime, duration, speed, radius;
}
