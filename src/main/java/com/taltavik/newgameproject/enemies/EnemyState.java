/*
 * Ties a state id to one enemy and an animation. onEnter switches the animation only when an id is
 * set and the enemy has an animation, and deallocate unlinks the enemy.
 */
package com.taltavik.newgameproject.enemies;

/**
 * A state of an enemy: entering it plays the state's animation on the enemy (animId -1 keeps the
 * current one) for the given loops (-1 loops until the state changes).
 */
public class EnemyState extends State {

    public Enemy enemy;
    public int animId;
    public int loops;

    public EnemyState(int id, Enemy enemy, int animId, int loops) {
        super(id);
        this.enemy = enemy;
        this.animId = animId;
        this.loops = loops;
    }

    @Override
    public void onEnter() {
        if (animId != -1 && enemy != null && enemy.animation != null) {
            enemy.animation.setAnimation(animId, true, loops);
        }
    }

    @Override
    public void deallocate() {
        // With the enemy unlinked, a later onEnter changes nothing.
        enemy = null;
    }

    @Override
    public String toString() {
        return "EnemyState " + id + " anim " + animId;
    }
}
