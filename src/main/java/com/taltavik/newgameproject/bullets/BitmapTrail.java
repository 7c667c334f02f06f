/*
 * Records a bone's or entity's recent positions into two fixed-size arrays and draws them as a
 * chain of white line segments that thin and fade with age. init sizes the arrays from the
 * metadata and empties the trail. update shifts a new head point in at the front every skipUpdates
 * + 1 calls. draw walks from index 0 (newest) to count - 1 and stops at the first segment that
 * would be invisible. Instances are meant to be reused, so init and deallocate reset count instead
 * of rebuilding the object.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A fading ribbon behind a moving bone or entity. Each update records the followed position; the
 * newest point is drawn at full width and alpha, older points narrow down to startWidth of the
 * width and lose fadeSpeed of their alpha for every update they age.
 */
public class BitmapTrail {

    /**
     * Null until init; while null, update and draw do nothing.
     */
    public BulletTrailMetaData meta;
    /**
     * Followed when the metadata has no bone. Both getHead methods read it without a null check,
     * so it must be set whenever meta has no bone.
     */
    public Entity owner;
    // Width of the oldest point as a fraction of the full width.
    public float startWidth = 0.3f;
    // Alpha fraction an older point loses per update of age.
    public float fadeSpeed = 0.05f;

    /**
     * Index 0 is the newest point. Only the first count entries are valid; the arrays are replaced
     * only when the wanted length changes.
     */
    public float[] pointsX = new float[0];
    public float[] pointsY = new float[0];
    /**
     * Valid points, from 0 up to the array length.
     */
    public int count;
    /**
     * Updates since the last recorded point, compared against meta.skipUpdates.
     */
    public int skipCounter;

    public BitmapTrail() {
    }

    /**
     * Starts the trail over for the given data and owner. The first update fills it from the
     * current position, so nothing is drawn from a previous use.
     */
    public void init(BulletTrailMetaData meta, Entity owner) {
        this.meta = meta;
        this.owner = owner;
        // Without metadata the trail still gets the minimum of two points, which matches what
        // BulletTrailMetaData.set enforces.
        int length = meta != null ? meta.length : 2;
        // Arrays of the right size are kept from the previous use, so a pooled trail with the same
        // length allocates nothing.
        if (pointsX.length != length) {
            pointsX = new float[length];
            pointsY = new float[length];
        }
        count = 0;
        skipCounter = 0;
    }

    public final float getHeadX() {
        if (meta != null && meta.bone != null) return meta.bone.getWorldX();
        return owner.position.x;
    }

    public final float getHeadY() {
        if (meta != null && meta.bone != null) return meta.bone.getWorldY();
        return owner.position.y;
    }

    /**
     * Records the followed position. Between recordings (skipUpdates) only the newest point
     * follows the head, so the trail never lags behind it.
     */
    public void update() {
        if (meta == null || owner == null) return;
        float x = getHeadX();
        float y = getHeadY();
        // The first update always records, because count is 0. With skipUpdates 2, the calls go
        // record, move, move, record: a new point every third update, while point 0 tracks the
        // head on every call.
        if (count > 0 && skipCounter < meta.skipUpdates) {
            skipCounter++;
            pointsX[0] = x;
            pointsY[0] = y;
            return;
        }
        skipCounter = 0;
        // Shift older points back; the oldest falls off the end.
        int last = Math.min(count, pointsX.length - 1);
        for (int i = last; i > 0; i--) {
            pointsX[i] = pointsX[i - 1];
            pointsY[i] = pointsY[i - 1];
        }
        pointsX[0] = x;
        pointsY[0] = y;
        if (count < pointsX.length) count++;
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPos) {
        if (meta == null || count < 2) return;
        for (int i = 0; i < count - 1; i++) {
            // t runs from 0 at the head toward 1 at the array's last slot, measured against
            // capacity rather than count. With length 5, segment 3 has t = 0.75.
            float t = (float) i / (pointsX.length - 1);
            // With width 10 and startWidth 0.3, segment 3 is 10 * (1 - 0.75 * 0.7) = 4.75 wide.
            float w = meta.width * (1 - t * (1 - startWidth));
            // With fadeSpeed 0.05, segment 3 keeps 85% of meta.alpha; after 20 segments the alpha
            // reaches 0.
            float a = meta.alpha * Math.max(0, 1 - i * fadeSpeed);
            // While startWidth stays below 1 and fadeSpeed stays non-negative, later segments are
            // never wider or brighter, so the loop can stop at the first invisible one.
            if (a <= 0 || w <= 0) break;
            // Widths below 1 are drawn 1 pixel wide, and width and alpha are cut to whole numbers.
            Bitmap.drawLine(batch, pointsX[i], pointsY[i], pointsX[i + 1], pointsY[i + 1], (int) Math.max(1, w), 255, 255, 255, (int) a, cameraPos);
        }
    }

    /**
     * The point arrays are kept for the next init, and pointsX.length still holds the last
     * capacity.
     */
    public void deallocate() {
        meta = null;
        owner = null;
        count = 0;
    }
}
