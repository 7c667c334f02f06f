/*
 * Runs a rideable truck prop: a flipped, non-looping Spine skeleton with a box collision tagged
 * "rideableVehicle" that falls under its own physics. Each step updates the physics, then the
 * animation, then the collision. When a riding object collides, snapObjectToBone lands it on bone
 * "bone2" if the truck's "boundingbox" shape is among the shapes it touches, and on bone "A"
 * otherwise.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class DecorationTruck extends GameObject {
    /**
     * Indices of the shapes named "boundingbox" and "boundingbox2" in the truck's collision data.
     */
    public int boundingBoxIndex;
    public int boundingBox2Index;
    public Bone bone2Point;
    public Bone bonePoint;
    /**
     * Set on each snap to whichever of the two bones the rider lands on.
     */
    public Bone activeBone;
    public boolean releasing = false;

    public DecorationTruck(EntityMapInfo entityMapInfo) {
        super(9001, entityMapInfo);

        // Resources must be loaded before initTruck, which builds the skeleton from
        // BitmapCacher.armyTruckResources.
        BitmapCacher.loadArmyTruck();
        initTruck();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void updateObject() {
        // The pose is updated after physics moves the truck, and the collision after the pose, so
        // the shapes track the current frame.
        GameObjectUtils.updatePhysics(this);
        animation.update();
        collision.update();
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    public void initTruck() {
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruckResources, true);
        animation.setAnimation(Constants.ARMY_TRUCK.animationId, false, -1);
        // Flip and root scale are set before the first update so that the collision built next
        // sees the final shape.
        animation.spineSkeleton.skeleton.setFlipX(true);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        boundingBoxIndex = collision.collisionData.getIndexOf("boundingbox");
        boundingBox2Index = collision.collisionData.getIndexOf("boundingbox2");
        collision.setCollisionTag("rideableVehicle");

        gravity = 1;
        maxVelocityY = 4;

        bone2Point = animation.spineSkeleton.skeleton.findBone("bone2");
        bonePoint = animation.spineSkeleton.skeleton.findBone("A");
    }


    @Override
    public void lateUpdate() {

    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    /**
     * True when any shape the truck collides with has the same id as its "boundingbox" shape.
     */
    public boolean isRiderOnTruck() {
        //collision condition
        Collision boundingBoxCollision = collision.collisionData.getCollisionAt(boundingBoxIndex);
        Iterator<Collision> it = collision.collisionData.collidingWith.iterator();
        while (it.hasNext()) {
            if (it.next().id == boundingBoxCollision.id) {
               return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        // Only objects that can ride and are riding are snapped; the method returns false in every
        // case.
        if (obj.canRide && obj.rideInfo.isRiding) {
            snapObjectToBone(obj);
        }
        return false;
    }

    public final void snapObjectToBone(GameObject obj) {
        if (isRiderOnTruck()) {
            activeBone = bone2Point;
        } else {
            activeBone = bonePoint;
        }
        // Only an object off the ground whose position.y plus half its height exceeds the bone's
        // world y is lifted. Its velocity is zeroed, it is marked on ground and its centre is set half
        // its height above. E.g. height 40, bone 300, y 290: 310 > 300, so y becomes 280.
        if ((obj.position.y + (obj.collision.getHeight() / 2f) > activeBone.getWorldY()) && !obj.isOnGround) {
            obj.velocity.y = 0;
            obj.isOnGround = true;
            obj.position.y = activeBone.getWorldY() - obj.collision.getHeight() / 2f;
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void release() {
        // Guards against re-entry during super.release; bone references are dropped first.
        if (releasing) return;
        releasing = true;

        bone2Point = null;
        bonePoint = null;
        activeBone = null;

        super.release();
        releasing = false;
    }

    @Override
    public void deallocate() {

    }
}
