/*
 * Base of all collision shapes. Subclasses supply polygons through getShapeCount and getShape and
 * keep left, right, top and bottom current in update, and this class builds every test on top of
 * them. A point test checks the bounds first, then each polygon with an even-odd ray cast. A shape
 * test checks for overlapping bounds, then every pair of polygons for crossing edges or
 * containment. Segment queries collect every edge crossing. Ids come from one static counter
 * shared by all shapes, and layerIndex picks the row and column in CollisionManager's matrix.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A collision shape in world units: one or more polygons with their common axis-aligned bounds.
 * Subclasses say how the polygons follow their owner (a box, a map polygon, the bounding boxes of
 * a skeleton, blend points). The layer index is the row/column in CollisionManager.collisionMatrix.
 */
public abstract class Collision {

    /**
     * Only the constructor changes this counter, so ids rise by one for each shape made, starting
     * at 1.
     */
    private static int nextId = 1;

    /** Unique per collision, so a hit sub-box can be told apart from the others. */
    public int id;
    /** Layer in CollisionManager.collisionMatrix; 0 is defaultLayer. */
    public int layerIndex;
    /** The entity the shape follows; null for a shape placed by hand. */
    public Entity owner;
    /** The polygon of a polygon shape (the shape itself), else null. */
    public CollisionPoly collisionPoly;
    /** The sub-boxes of a skeleton box shape and which of them are touched, else null. */
    public CollisionData collisionData;
    /** Bounds of all polygons, refreshed by update (top is the smaller y). */
    public float left, right, top, bottom;
    /** While set, point tests run in the owner's rotated and scaled frame. */
    protected boolean matrixApplied;

    protected Collision(Entity owner) {
        this.owner = owner;
        id = nextId++;
    }

    /**
     * Puts the shape on the named CollisionManager layer (an unknown name gives defaultLayer).
     */
    public void setCollisionTag(String layerName) {
        layerIndex = CollisionManager.getLayerIndex(layerName);
    }

    /**
     * Moves the shape to where its owner is now and refreshes the bounds. Called after every move.
     */
    public abstract void update();

    /** Number of polygons of the shape. */
    protected abstract int getShapeCount();

    /** Polygon i in world units as x,y pairs, valid until the next update. */
    protected abstract float[] getShape(int index);

    /**
     * Point test in world units. With the matrix applied, the point is first taken into the
     * owner's frame, so a rotated or scaled owner is hit where it is drawn.
     */
    public boolean isInside(float x, float y) {
        // The point is rotated about the owner's position by minus its rotation in degrees and
        // then divided by its scale, which maps a drawn point back onto the unrotated, unscaled
        // shape. Example: for an owner at (0, 0) rotated 90 degrees, the point (0, 10) maps to
        // (10, 0).
        if (matrixApplied && owner != null) {
            float dx = x - owner.position.x;
            float dy = y - owner.position.y;
            double angle = Math.toRadians(-owner.rotation);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float rx = dx * cos - dy * sin;
            float ry = dx * sin + dy * cos;
            // A zero scale is treated as 1, so the division never divides by zero.
            float sx = owner.getScaleX() == 0 ? 1 : owner.getScaleX();
            float sy = owner.getScaleY() == 0 ? 1 : owner.getScaleY();
            x = owner.position.x + rx / sx;
            y = owner.position.y + ry / sy;
        }
        // The cheap bounds check rejects most points first; a point lying exactly on the bounds
        // still goes on to the polygon test.
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        }
        for (int i = 0; i < getShapeCount(); i++) {
            if (containsPoint(getShape(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Point tests after this run in the owner's frame (rotation and scale) until resetMatrix.
     */
    public void applyMatrix() {
        matrixApplied = true;
    }

    public void resetMatrix() {
        matrixApplied = false;
    }

    /**
     * True when the two shapes overlap: the bounds first, then any polygon of one against any
     * polygon of the other.
     */
    public boolean isIntersecting(Collision other) {
        // A null other counts as no overlap.
        if (other == null || !boundsOverlap(other)) {
            return false;
        }
        for (int i = 0; i < getShapeCount(); i++) {
            if (intersectsShape(getShape(i), other)) {
                return true;
            }
        }
        return false;
    }

    /** True when the polygon overlaps any polygon of the other shape. */
    protected static boolean intersectsShape(float[] shape, Collision other) {
        for (int j = 0; j < other.getShapeCount(); j++) {
            if (polygonsOverlap(shape, other.getShape(j))) {
                return true;
            }
        }
        return false;
    }

    protected boolean boundsOverlap(Collision other) {
        // The comparisons use <= and >=, so boxes that only touch along an edge count as
        // overlapping.
        return left <= other.right && right >= other.left && top <= other.bottom && bottom >= other.top;
    }

    /**
     * Where the segment from..to crosses the outlines of the shape, in no particular order; empty
     * when it crosses none.
     */
    public ArrayList<Point> getIntersectionPoints(Point from, Point to) {
        ArrayList<Point> result = new ArrayList<>();
        for (int i = 0; i < getShapeCount(); i++) {
            float[] xy = getShape(i);
            int n = xy.length / 2;
            for (int k = 0; k < n; k++) {
                // next wraps to 0, so the closing edge from the last point back to the first is
                // tested as well.
                int next = (k + 1) % n;
                // Ends count as hits, so a crossing through a vertex shared by two edges can be
                // added twice.
                Point hit = segmentIntersection(from.x, from.y, to.x, to.y, xy[k * 2], xy[k * 2 + 1], xy[next * 2], xy[next * 2 + 1]);
                if (hit != null) {
                    result.add(hit);
                }
            }
        }
        return result;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float getWidth() {
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    /**
     * Debug drawing of the outlines in the colour of the layer; nothing unless Debug.debugDraw.
     */
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (!Debug.debugDraw) {
            return;
        }
        Color color = CollisionManager.getLayerType(layerIndex);
        for (int i = 0; i < getShapeCount(); i++) {
            float[] xy = getShape(i);
            // The layer colour's 0 to 1 channels become 0 to 255 integers with full alpha. The
            // polygons are shifted by minus the camera position, so world coordinates land on the
            // screen.
            Bitmap.drawPolygon(batch, xy, 2, xy.length / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), 255, -cameraPos.x, -cameraPos.y);
        }
    }

    /**
     * Drops the links to the owner and sub-shapes; the shape is not used afterwards.
     */
    public void deallocate() {
        owner = null;
        collisionPoly = null;
        collisionData = null;
    }

    /** Sets the bounds to those of the polygons. */
    protected void computeBounds() {
        // The bounds start inverted, so the first point seen sets all four of them.
        left = Float.MAX_VALUE;
        top = Float.MAX_VALUE;
        right = -Float.MAX_VALUE;
        bottom = -Float.MAX_VALUE;
        for (int i = 0; i < getShapeCount(); i++) {
            float[] xy = getShape(i);
            // The condition k + 1 < length ignores a trailing unpaired value.
            for (int k = 0; k + 1 < xy.length; k += 2) {
                left = Math.min(left, xy[k]);
                right = Math.max(right, xy[k]);
                top = Math.min(top, xy[k + 1]);
                bottom = Math.max(bottom, xy[k + 1]);
            }
        }
        // left stays above right only when no point was seen at all; an empty shape then gets zero
        // bounds instead of infinite ones.
        if (left > right) {
            left = right = top = bottom = 0;
        }
    }

    /** Even-odd point in polygon test; a polygon of fewer than 3 points contains nothing. */
    public static boolean containsPoint(float[] xy, float x, float y) {
        // Casts a ray from the point towards +x and flips inside at each edge it crosses. The
        // straddle test (yi > y) != (yj > y) also leaves out horizontal edges, so yj - yi is never
        // zero in the division. Example: the point (1, 1) in the square (0,0), (2,0), (2,2), (0,2)
        // crosses only the right edge at x 2, one flip, so it is inside.
        int n = xy.length / 2;
        if (n < 3) {
            return false;
        }
        boolean inside = false;
        // j trails i by one and starts on the last point, so every edge, including the closing
        // one, is visited exactly once.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = xy[i * 2], yi = xy[i * 2 + 1];
            float xj = xy[j * 2], yj = xy[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** True when two polygons share any point: crossing edges, or one inside the other. */
    public static boolean polygonsOverlap(float[] a, float[] b) {
        int na = a.length / 2;
        int nb = b.length / 2;
        if (na == 0 || nb == 0) {
            return false;
        }
        // Tries every edge of a, including the closing one, against every edge of b, which takes
        // na times nb segment tests.
        for (int i = 0; i < na; i++) {
            int i2 = (i + 1) % na;
            for (int j = 0; j < nb; j++) {
                int j2 = (j + 1) % nb;
                if (segmentIntersection(a[i * 2], a[i * 2 + 1], a[i2 * 2], a[i2 * 2 + 1], b[j * 2], b[j * 2 + 1], b[j2 * 2], b[j2 * 2 + 1]) != null) {
                    return true;
                }
            }
        }
        // When no edges cross, the polygons are either apart or one lies wholly inside the other,
        // so testing one vertex of each is enough.
        return containsPoint(a, b[0], b[1]) || containsPoint(b, a[0], a[1]);
    }

    /**
     * The crossing point of segments p1-p2 and p3-p4, or null when they do not meet (parallel
     * segments count as not meeting).
     */
    public static Point segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // d is the cross product of the two directions. It is zero for parallel segments,
        // including collinear overlapping ones, which therefore return null.
        float d = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (d == 0) {
            return null;
        }
        // t is the position along p1-p2 and u the position along p3-p4, each 0 at the start and 1
        // at the end; both must lie in [0, 1], ends included. Example: (0,0)-(2,2) against
        // (0,2)-(2,0) gives d = -8, t = u = 0.5, and the point (1, 1).
        float t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        float u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return new Point(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }
}
