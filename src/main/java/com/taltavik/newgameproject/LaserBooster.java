/*
 * A timed booster that rides on the player's body bone, damages or destroys certain entities it
 * collides with, and on ending restarts the player's idle bullet spawners. onUpdate follows the
 * bone each frame and ends the booster once laserTimer has elapsed. deactivate runs the same
 * ending at once while activeInstance is set. laserActive, laserTimer and activeInstance are
 * static, are shared with other code, and are not assigned a new value inside this class except
 * that laserActive is cleared on ending.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class LaserBooster extends BoosterParent {

    public static boolean laserActive;
    public static Timer laserTimer;

    public LaserBooster() {
    }

    public static LaserBooster activeInstance;


    @Override
    public void onUpdate() {
        animation.update();
        collision.update();

        Entity player = ViewGameplay.playerQuery.getPlayer();
        // Position is the world position of the player's "body" bone, so the laser follows the
        // body every frame.
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();

        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        if (laserTimer.isEnabled() && laserTimer.hasElapsed()) {
            laserTimer.stop();

            ArrayList<Entity> playerChildrenList = ViewGameplay.playerQuery.getPlayer().children;
            if (playerChildrenList != null) {
                Iterator<Entity> it = playerChildrenList.iterator();
                while (it.hasNext()) {
                    Entity e = it.next();
                    // 353 is the id of a bullet spawner
                    if (e != null && e.type == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) e;
                        // Only spawners whose spawn timer is off and that still have a parent are
                        // restarted, so spawners already firing are left alone.
                        if (!bulletSpawner.spawnTimer.isEnabled() && bulletSpawner.parent != null) {
                            bulletSpawner.activate();
                        }
                    }
                }
            }
            // Marks the booster for removal, clears the shared flag and notifies the gameplay
            // view, in that order.
            setRemove(true);
            laserActive = false;
            ViewGameplay.getInstance().onBoosterDeactivated();
        }
    }

    @Override
    public void updateBounds() {
        // The bounds box is centred on position and sized from the collision shape.
        left = position.x - collision.getWidth() / 2f;
        right = position.x + collision.getWidth() / 2f;
        top = position.y - collision.getHeight() / 2f;
        bottom = position.y + collision.getHeight() / 2f;
    }

    public void deactivate() {
        // Runs only while activeInstance is set and repeats the timer path's ending without
        // checking elapsed time.
        if (activeInstance != null) {
            laserTimer.stop();
            ArrayList<Entity> playerChildrenList = ViewGameplay.playerQuery.getPlayer().children;
            if (playerChildrenList != null) {
                Iterator<Entity> it = playerChildrenList.iterator();
                while (it.hasNext()) {
                    Entity e = it.next();
                    if (e != null && e.type == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) e;
                        if (!bulletSpawner.spawnTimer.isEnabled() && bulletSpawner.parent != null) {
                            bulletSpawner.activate();
                        }
                    }
                }
            }
            setRemove(true);
            laserActive = false;
            ViewGameplay.getInstance().onBoosterDeactivated();
        }
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean canCollideWith(GameObject e) {
        if (e.type == Constants.TYPE_PLAYER) {
            return false;
        }

        // Damage is applied inside this check, so every call against a live type-432 entity deals
        // another 100. That case falls through and still returns true.
        if (e.type == 432) {
            if (e.currentHP > 0) {
                ((EnemyCustomAnim)e).takeDamage( e, 100.0F);
            }
        }
        // Live type-610 entities are destroyed as bullets when checked.
        if (e.type == 610) {
            if (e.currentHP > 0) {
                ((Bullet) e).destroy();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPos) {
        // The root bone is set to -90 before every draw, overriding whatever rotation the
        // animation gave it.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.draw(polySpriteBatch, animation.spineSkeleton.skeleton, cameraPos);
        collision.paint(polySpriteBatch, cameraPos);
    }
}
