/*
 * A pooled hazard object whose AABB collision is tagged "environmentalDamage". loadData positions
 * and sizes it from a SpaceGrabberData, starts its fire animation and raises the active count of
 * the target animation. When that animation completes, the count is lowered and the object flags
 * itself for removal. onDestroy then hands it back to SpaceGrabberGenerator. The object never
 * reacts to collisions itself.
 */
package com.taltavik.newgameproject.TowerDefence.GameObjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.TowerDefence.SpaceGrabberData;
import com.taltavik.newgameproject.TowerDefence.SpaceGrabberGenerator;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SpaceGrabber extends GameObject {
    public enum states {entry, idle, exit}
    public float scale=1f;

    public int fireAnimId;
    public EnemyCustomAnim anim;
    public float timeLimit;
    public Timer timer;
    public float threshold = 0.5f;
    /**
     * Builds a zero-duration timer and a collision box of size zero. Both stay that way until
     * loadData supplies a duration and radius.
     */
    public SpaceGrabber() {
        super(367);
        fireAnimId = PlatformService.getId("_fire_big_start");
        // the remaining animation ids are looked up but not stored
        PlatformService.getId("_fire_big_end");
        PlatformService.getId("_fire_big_loop");
        PlatformService.getId("_freeze_start");
        PlatformService.getId("_freeze_end");
        PlatformService.getId("_freeze_loop");
        timeLimit=0f;
        timer = new Timer(timeLimit);
        BitmapCacher.loadSpaceGrabberAssets(true);
        animation = new SkeletonAnimation(this, BitmapCacher.spaceGrabberSkeleton);
        collision = new CollisionAABB(this, 0, 0);
        collision.setCollisionTag("environmentalDamage");
    }

    /**
     * Requires data.target to be non-null. The increment here is balanced by the decrement in
     * onAnimationComplete. A duration of zero or less falls back to 1, so a duration of 0 gives
     * timeLimit 1.
     */
    public void loadData(SpaceGrabberData data){
        position.x=data.x;
        position.y=data.y;
        // The played animation id comes from data.startAnimId. onAnimationComplete matches this
        // same field, so it must not change while the animation runs.
        fireAnimId=data.startAnimId;
         damageModifier=data.damageModifier;
         scale=data.scale;
         timeLimit=data.duration > 0 ? data.duration : 1f;
        timer.setDuration(timeLimit);
        // The box covers the grabber's radius around its point.
        ((CollisionAABB) collision).setSize(data.radius * 2, data.radius * 2);
        animation.setAnimation(fireAnimId, false, 1);
        // Clears any removal flag, so an instance reused after an earlier removal stays in play.
        setRemove(false);
        anim = data.target;
        anim.incrementActiveCount();
    }

    @Override
    public void onAnimationComplete(int id) {
        // Only completion of the animation started in loadData ends the grabber. Other animation
        // ids are ignored.
        if(id==this.fireAnimId){
            anim.decrementActiveCount();
            setRemove(true);
        }
    }
    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }
    @Override
    public void deallocate() {

    }

    @Override
    public void update() {
        timer.update();
        // The root bone is forced to 0.8 on every frame, before the skeleton updates.
        animation.spineSkeleton.skeleton.getRootBone().setScale(0.8f);
        animation.update();
        // The collision box is updated after the animation, so it follows the current position.
        collision.update();
    }
    @Override
    public void onReset() {

    }
    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {

        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPoint, true);
        collision.paint(batch, cameraPoint);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base cleanup, so the generator receives an already-destroyed instance for
        // reuse.
        SpaceGrabberGenerator.releaseGrabber(this);
    }
}
