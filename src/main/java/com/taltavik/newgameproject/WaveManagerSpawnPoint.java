/*
 * A map marker where wave entities appear. WaveManager.linkSpawnPoints ties it to managers or
 * controllers through its belongsTo ids, and onCreated ties it to pathways with the same ids. It
 * can follow the camera, keeping its first offset from the camera centre scaled by how much the
 * camera size has changed from a reference size. It can also follow a parent bone's position,
 * rotation and scale, applied after camera following in update and again in lateUpdate. The camera
 * values are static and shared by every point: updateCameraScale refreshes them and dispose clears
 * the reference size.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {
    /**
     * Built in onCreated from the pathways named in belongsTo; stays null when none are found.
     */
    public NumberPool<PathWay> pathWayPool;

    /**
     * When set, moveWithParent zeroes the matching movement delta.
     */
    public boolean lockX;
    public boolean lockY;
    /**
     * Distance from the camera centre, captured once per axis by captureOffset.
     */
    public float offsetX;
    public float offsetY;
    public boolean hasOffsetX;
    public boolean hasOffsetY;
    /**
     * Camera size recorded by the first updateCameraScale after a reset; 0 means not yet recorded.
     */
    public static float referenceCameraWidth;
    public static float referenceCameraHeight;
    /**
     * Current camera size divided by the reference size, plus the camera centre, as of the last
     * updateCameraScale.
     */
    public static float cameraScaleX;
    public static float cameraScaleY;
    public static float cameraX;
    public static float cameraY;
    public boolean followCamera;
    public ArrayList<PathWay> pathWays;
    public boolean rotateWithParent;
    /**
     * Read by paintDebug, which draws the outline grey when it is false.
     */
    public boolean isActivated;
    // Entities that belong to this point appear at this object: the point itself.
    public GameObject spawnObject = this;


    public WaveManagerSpawnPoint(EntityMapInfo mapInfo) {
        super(-1, mapInfo);

        // Bounds form a fixed 100 by 100 box centred on the position.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        lockY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera", "false"));
        // The attribute is inverted: rotation follows the bone unless dontRotateWithParentBone is
        // true.
        rotateWithParent = !Boolean.parseBoolean(mapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));
        isActivated = true;
        // Only points that follow the camera at construction register for onCameraUpdate; update
        // still applies following that is switched on later.
        if (followCamera) {
            CameraController.addListener(this);
        }
    }

    @Override
    public void update() {
        if (followCamera) {
            // While the camera is locked the point keeps its last position.
            if(!CameraController.isLocked()) {
                captureOffset();
                //scale offset values by the current camera scale
                float x = offsetX * cameraScaleX;
                position.x = cameraX - x;

                float y = offsetY * cameraScaleY;
                position.y = cameraY - y;
            }
        }

        // A parent bone overrides any camera-based position set just above.
        if (parentBone != null) {
            Bone parent = parentBone;
            position.x = parent.getWorldX();
            position.y = parent.getWorldY();

            if(rotateWithParent){
                rotation = parent.getRotation();
            }

            setScale(parent.getScaleX(), parent.getScaleY());
        }
    }

    @Override
    public void lateUpdate() {
        // The late pass repeats the bone sync, so a bone moved after update is still matched.
        if (parentBone != null) {
            Bone parent = parentBone;
            position.x = parent.getWorldX();
            position.y = parent.getWorldY();

            if(rotateWithParent){
                rotation = parent.getRotation();
            }

            setScale(parent.getScaleX(), parent.getScaleY());
        }
    }

    @Override
    public void moveWithParent(float dx, float dy, float dAngle, float pivotX, float pivotY) {
        if (lockY) {
            dy = 0;
        }
        if (lockX) {
            dx = 0;
        }

        // With a parent bone the offset is always dropped, so lockX and lockY only matter
        // without one. rotateWithParent also drops the angle.
        if (parentBone != null) {
            if (rotateWithParent) {
                dx = 0;
                dy = 0;
                dAngle = 0;
            } else {
                dx = 0;
                dy = 0;
            }
        }

        super.moveWithParent(dx, dy, dAngle, pivotX, pivotY);
    }

    public static void updateCameraScale(){
        // The first call after a reset records the current size as the reference, so the scale
        // starts at 1.
        if(referenceCameraHeight == 0){
            referenceCameraHeight = CameraController.getHeight();
        }

        if(referenceCameraWidth == 0){
            referenceCameraWidth = CameraController.getWidth();
        }

        // Example: reference width 1280 and current width 1920 give cameraScaleX 1.5.
        cameraScaleX = CameraController.getWidth() / referenceCameraWidth;
        cameraScaleY = CameraController.getHeight() / referenceCameraHeight;

        cameraX = CameraController.getCenterX();
        cameraY = CameraController.getCenterY();
    }


    public final void captureOffset(){
        // Each axis is captured only once, and nothing here clears the flags, so later following
        // keeps that first offset.
        if(!hasOffsetX) {
            offsetX = cameraX - position.x;
            hasOffsetX = true;
        }
        if(!hasOffsetY){
            offsetY = cameraY - position.y;
            hasOffsetY = true;
        }
    }

    @Override
    public boolean shouldUpdate(Rect r) {
        // Always updated, whatever the visible rect is.
        isVisible = true;
        return true;
    }

    @Override
    public void onSwitchStringEvent(Switch_v2 sw, String operation, String data) {
        // Unknown operations are ignored.
        switch (operation) {
             case "lockX":
                 lockX = Boolean.parseBoolean(data);
                 break;
            case "lockY":
                lockY = Boolean.parseBoolean(data);
                break;
            case "followCamera":
                // Only the exact lowercase "true" turns following on, unlike lockX and lockY,
                // which Boolean.parseBoolean reads without regard to case.
                followCamera = data.equals("true");
                break;
            case "activate":
                isActivated = data.equals("true");
                break;
        }
    }

    @Override
    public void onCinematicEvent(String operation, String[] data, Cinematic cinematic) {
        // Same operations as the switch event, reading only the first data element.
        switch (operation) {
            case "lockX":
                lockX = Boolean.parseBoolean(data[0]);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(data[0]);
                break;
            case "followCamera":
                followCamera = data[0].equals("true");
                break;
            case "activate":
                isActivated = data[0].equals("true");
                break;
        }
    }

    @Override
    public void onCreated() {
        super.onCreated();

        if (entityMapInfo.attributes.containsKey("belongsTo")) {
            String arr[] = Utility.split(entityMapInfo.attributes.get("belongsTo"), ",");
            PathWay pathWay;
            for (int i = 0; i < arr.length; i++) {
                // Each belongsTo id is also looked up among the map's pathways; ids with no
                // pathway are skipped.
                pathWay = PolygonMap.getInstance().pathWays.get(arr[i]);

                if (pathWay != null) {
                    if (pathWays == null) {
                        pathWays = new ArrayList<PathWay>();
                    }
                    pathWays.add(pathWay);
                }
            }

            if (pathWays != null) {
                PathWay ary[] = new PathWay[pathWays.size()];
                for (int i = 0; i < ary.length; i++) {
                    ary[i] = pathWays.get(i);
                }

                // The pool is created only when at least one pathway matched.
                pathWayPool = new NumberPool<PathWay>(ary, true);
            }
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPoint) {
        // Bounds are recomputed here so the outline matches a position that may have moved since
        // construction.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        super.paintDebug(g, cameraPoint);

        float[] vertices;

        int r = 255;
        int g_ = 255;
        int b = 255;

        // Deactivated points are drawn grey instead of white.
        if(!isActivated){
            r = 96;
            g_ = 96;
            b = 96;
        }

        // Corners in order: top-left, top-right, bottom-right, bottom-left.
        vertices =     new float[8];
        vertices[0] =  left;
        vertices[1] =  top;
        vertices[2] =  right;
        vertices[3] =  top;
        vertices[4] =  right;
        vertices[5] =  bottom;
        vertices[6] =  left;
        vertices[7] =  bottom;


        // Coordinates are shifted by the negated camera point to draw in screen space.
        Bitmap.drawPolygon(
                g,
                vertices,
                (int) CameraController.lineWidth,
                4,
                r,
                g_,
                b,
                255,
                -cameraPoint.x,
                -cameraPoint.y
                );

    }

    @Override
    public void onCameraUpdate() {
        if (followCamera) {

            // The scale is computed from the current camera size rather than the static values,
            // with offsets as captureOffset left them.
            float x = offsetX * (CameraController.getWidth() / referenceCameraWidth);
            if(position ==null) {
                position = new Point();
            }
            position.x = CameraController.getCenterX() - x;

            float y = offsetY * (CameraController.getHeight() / referenceCameraHeight);
            position.y = CameraController.getCenterY() - y;

            // Bounds are moved with the position to keep the 100 by 100 box centred.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPoint) {

    }

    @Override
    public boolean isDamageable() {
        return false;
    }

    @Override
    public void dispose() {
        // The reference sizes are static, so disposing any point makes the next updateCameraScale
        // record a new reference for all points.
        referenceCameraHeight = 0;
        referenceCameraWidth = 0;
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }
}
