/*
 * Draws and collides a laser between two nodes. It is an Enemy that cannot be hit. Each step,
 * LaserNode passes in a four-corner collider and copies of both node positions. updateBounds turns
 * the corners into the box stored on the collider. onCollision pulls the beam's end to the nearest
 * intersection with the touched object, deals damage while active and moves the hit effect there.
 * paint stretches an image from start to end. A static paused flag stops stepping, collider
 * changes, hits and painting for every beam at once.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TowerDefence.PlayerCell;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;

public class LaserBeam extends Enemy
{
    /**
     * Shared by all beams. Each constructor sets it back to false.
     */
    public static boolean paused;
    public Point startPoint;

    public boolean active;
    /**
     * LaserNode sets this when both nodes have an outline. It picks the scrolling drawing while
     * the beam is not active.
     */
    public boolean damaging;
    public Point endPoint;

    public int scrollOffset = 0;
    public boolean disposed = false;
    /**
     * Null while no hit effect is alive. The VFX callbacks clear it so the next hit spawns a new
     * one.
     */
    public Entity hitVfx = null;

    public Bitmap beamBitmap;

    public VFXData hitVfxData;


    public LaserBeam(int ID, EntityMapInfo mapInfo, float damage, boolean isPlayerLaser, String maskBitmapName, String whitePixelBmpName, VFXData hitVfxData)
    {
        super(ID, mapInfo);

        canBeHit = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserBitmaps();
        this.beamBitmap = new Bitmap(BitmapCacher.laserBitmaps.get(whitePixelBmpName).name);
        beamBitmap.setWrap(1,0);

        // A damage of 0 falls back to a damage of 1.
        if(damage != 0)
            this.damage = damage;
        else
            this.damage = 1;

        this.maxHP = this.initialHP;
        // The four corner points start at zero and are filled in by updateCollider.
        this.collision = new CollisionPoly("laserCollider", new float[]{position.x , position.y , position.z}, new float[4][2],   left , right , top , bottom, mapInfo.attributes);
        if (isPlayerLaser)
            collision.setCollisionTag("playerBullet");
        else
            collision.setCollisionTag("enemyBulletNonDestroyable");

        this.animation = BitmapCacher.laserAnimations.get(maskBitmapName);
        this.hitVfxData = hitVfxData;

        // Only player beams go on the manager's list, and setRemove takes them off again.
        if(isPlayerLaser)
            CustomBulletManager.getInstance().laserBeams.add(this);

        paused = false;
    }

    @Override
    public void updateBounds(){
        updateColliderBounds(collision.collisionPoly.points);
    }

    @Override
    public void updateEnemyStep(){
        if(paused)
            return;
        this.animation.update();
    }


    /**
     * basePos is the node's position, and the poly corners are relative to it. The values are
     * copied into the existing points, so the caller's arrays are not kept. poly needs at least
     * four rows.
     */
    public void updateCollider(float []basePos, float [][] poly)
    {
        if(paused)
            return;
        CollisionPoly laserPoly = collision.collisionPoly;
         laserPoly.position[0] = basePos[0];
         laserPoly.position[1] = basePos[1];

         laserPoly.points[0].x = poly[0][0];
         laserPoly.points[0].y = poly[0][1];

         laserPoly.points[1].x = poly[1][0];
         laserPoly.points[1].y = poly[1][1];

         laserPoly.points[2].x = poly[2][0];
         laserPoly.points[2].y = poly[2][1];

         laserPoly.points[3].x = poly[3][0];
         laserPoly.points[3].y = poly[3][1];
    }

    @Override
    public void onCollisionExit(GameObject go) {

    }
    @Override
    public boolean onCollision(GameObject go) {
        // Touching a PlayerCell neither damages it nor shortens the beam.
        if(go instanceof PlayerCell)
            return false;

         if(paused)
            return false;

        if (go.currentHP <= 0)
            return false;

        // the beam ends at the intersection point closest to this entity
        float minDist = Float.MAX_VALUE;
        Point outPoint = new Point();
        // Intersections are taken along the line from the beam start to the object's centre.
        // Distances are measured from this entity's position.
        Iterator<Point> it = go.collision.getIntersectionPoints(startPoint, go.position).iterator();
        while(it.hasNext())
        {
            Point c = it.next();
            float currentDist = Utility.distance(position , c);
            if(currentDist< minDist)
            {
                outPoint.set(c);
                minDist = currentDist;
            }
        }

        // Only the values are written. endPoint is the copy from setEndpoints, so the node itself
        // does not move.
        endPoint.x = outPoint.x;
        endPoint.y = outPoint.y;

        // An inactive but damaging beam still stops at the object and shows the hit effect, but
        // deals no damage.
        if(active)
            go.takeDamage(this, damage);
        updateHitVfx();
        return true;

    }

    @Override
    public void onAllObjectsCreated() {

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonEffectBatch, Point camera) {
        if(paused)
            return;
        super.paintOverlay(polygonEffectBatch, camera);
    }



    public boolean getActive(){
        return active;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public void updateHitVfx(){
        if(hitVfx == null){
            hitVfx = VFXData.spawnVFX(hitVfxData, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        }
        else{
            hitVfx.position.x = endPoint.x;
            hitVfx.position.y = endPoint.y;
        }
    }

    public void setDamaging(boolean damaging){
        this.damaging = damaging;
    }

    @Override
    public void deallocate()
    {
        if (disposed)
            return;
        disposed = true;

        if(startPoint != null)
            startPoint.deallocate();
        startPoint = null;

        if(endPoint != null)
            endPoint.deallocate();
        endPoint = null;

        if(beamBitmap != null)
            beamBitmap.dispose();
        beamBitmap = null;

        super.deallocate();
        disposed = false;
    }

    public void setRange(float range){
        // The value is stored as drawOrder. LaserNode uses this to place the beam just behind both
        // of its nodes.
        this.drawOrder = range;
    }

    public final void updateColliderBounds(Point[] poly)
    {
        if(paused)
            return;
        CollisionPoly laserPoly = collision.collisionPoly;
        // Each bound is the corner extreme plus the base position. With x 100 and corner xs -8, 8,
        // 200 and 184, left is 92 and right is 308. top takes the smallest y.
        laserPoly.right = right = laserPoly.position[0] + Utility.max(new float[]{poly[0].x, poly[1].x, poly[2].x, poly[3].x});
        laserPoly.left = left = laserPoly.position[0] + Utility.min(new float[]{poly[0].x, poly[1].x, poly[2].x, poly[3].x});
        laserPoly.top = top = laserPoly.position[1] + Utility.min(new float[]{poly[0].y, poly[1].y, poly[2].y, poly[3].y});
        laserPoly.bottom = bottom = laserPoly.position[1] + Utility.max(new float[]{poly[0].y, poly[1].y, poly[2].y, poly[3].y});
    }

    @Override
    public boolean isInsideRect(Rect other)
    {
        return super.isInsideRect(other);

    }


    @Override
    public void paint(PolygonSpriteBatch polygonEffectBatch, Point camera)
    {
     if(paused)
         return;

        // While active, the current animation frame is the mask and scrollOffset is pinned at -1.
        // While only damaging, the offset drops by 2 on each paint. Otherwise no beam is drawn.
        Bitmap mask = null;
        if(active)
        {
            mask = animation.frames[animation.currentAnimation][animation.currentFrame].bitmap;
            scrollOffset = -1;
        }else if (damaging)
        {
            if(scrollOffset > 100)
            {
                scrollOffset = 0;
            }
            scrollOffset-=2;
            mask = beamBitmap;
        }

        if(mask != null)
            Bitmap.drawRegion(polygonEffectBatch, mask, startPoint.x,startPoint.y -  mask.getHeight()/2,scrollOffset,-1,(int)(Utility.distance(startPoint,endPoint)* (1f/getScaleX())),  mask.getHeight(), 0, mask.getHeight()/2, (float)Utility.angle(startPoint,endPoint),getScaleX(),getScaleY(),camera);

        // The collider is painted even when no mask is drawn.
        collision.paint(polygonEffectBatch, camera);
    }

    @Override
    public void setRemove(boolean val){
        super.setRemove(val);
        // Only a true removal takes the beam off the list.
        if(CustomBulletManager.getInstance().laserBeams==null || !val)
            return;
        CustomBulletManager.getInstance().laserBeams.remove(this);
    }

    /**
     * Keeps the given Point objects themselves. LaserNode passes copies of both node positions here.
     */
    public void setEndpoints(Point startPoint, Point endPoint){
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int state)
    {
        super.onAdditiveVFXEvent(vfx, state);
        // Either callback clears the reference for this effect whatever state it reports, and the
        // next hit spawns a new one.
        if(vfx.equals(hitVfx))
            hitVfx = null;
    }
    @Override
    public void onVFXEvent(VFX vfx, int state)
    {
        super.onVFXEvent(vfx, state);
        if(vfx.equals(hitVfx))
            hitVfx = null;
    }
    public static void clearStatics() {
    }

    public static void pauseAll() {

    }

    public static void resumeAll() {

    }

    public static void unloadAll() {

    }

}
