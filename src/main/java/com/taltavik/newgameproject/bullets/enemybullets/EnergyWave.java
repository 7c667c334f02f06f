/*
 * Pooled, additively drawn bullet that neither moves nor updates its status, stops following its
 * spawner, and releases itself when its animation completes, after which recycle returns it to the
 * shared pool. Its collider follows the Spine skeleton and is built once per instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class EnergyWave extends Bullet {

    public static ObjectPool pool;
    public boolean isRemoving = false;

    public EnergyWave() {
        // The collider is created here once; clearCollider only disables it, so later uses reuse
        // the same object.
        super(618, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveBulletData);
        if(animation.spineSkeleton != null) bloodBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        isAdditive = true;
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

    }

    /**
     * Calls cleanUp on every pooled wave, empties the lists and leaves pool null.
     */
    public static void clearPool() {
        if (pool != null) {
            Object[] items = null;
            EnergyWave wave;
            ArrayList list;
            items = pool.objectLists.toArray();

            for (int i =0; i < pool.objectLists.size(); i++) {
                list = (ArrayList) items[i];
                for (int p = 0; p < list.size(); p++) {
                    if (list.get(p) != null) {
                        wave = (EnergyWave) list.get(p);
                        wave.cleanUp();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void updatePosition() {

    }

    @Override
    public void updateStatus() {
        //Do nothing
    }

    /**
     * The culling bounds reach two collider widths or heights past each side: left 100, right 150
     * and width 50 give minX 0 and maxX 250.
     */
    @Override
    public void updateBounds() {
        minX = collision.getLeft() - collision.getWidth() * 2;
        maxX = collision.getRight() + collision.getWidth() * 2;
        minY = collision.getTop() - collision.getHeight() * 2;
        maxY = collision.getBottom() + collision.getHeight() * 2;
    }

    @Override
    public void onObjectHit(GameObject collidingObject) {

    }

    @Override
    public void onObjectLeft(GameObject collidingObject) {

    }

    /**
     * The wave lasts exactly as long as one run of its animation.
     */
    @Override
    public void onAnimationComplete(int animId) { release(); }

    @Override
    public void onAnimationEvent(int id, float time, String event) {
    }

    @Override
    public void recycle() {
        pool.returnObject(this);
    }

    @Override
    public void clearCollider(){
        colliderDisabled = true;
    }



    public static void resetStatics(){
        pool = null;
    }

    /**
     * The wave stays where it was spawned instead of tracking its spawner.
     */
    @Override
    public void syncSpawnerPosition() {
       followingStopped = true;
    }

    @Override
    public void drawSkeleton(PolygonSpriteBatch e, Point position) {
        SpineSkeleton.draw(e, animation.spineSkeleton.skeleton, position);
    }

    /**
     * The isRemoving flag keeps a nested call from running the cleanup twice.
     */
    @Override
    public void cleanUp() {
        if (isRemoving) {
            return;
        }
        isRemoving = true;
        super.cleanUp();
        isRemoving = false;
    }

}
