/*
 * Holds a map polygon whose world corners are its position plus each point's offset, refilled into
 * a flat x, y array whenever the shape or the outline crossings are read. Its kind, layer, damage
 * and flags are parsed once in the constructor from the string attributes, and matches tests them
 * against a requested kind and layer mask. The bounds start as the values passed in and are
 * replaced when update runs.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A polygon: points are offsets from position. Map polygons (ground, walls, kill zones) are built
 * from their map record and read their kind from the attributes: "type" (int, default
 * DEFAULT_COLLISION_TYPE), "layer" (the name collision masks match), "damage" and the flags
 * "isDeadly", "isKillZone", "isPassThrough" and "isWall".
 */
public class CollisionPoly extends Collision {

    /** Kind of the ordinary solid map polygons. */
    public static int DEFAULT_COLLISION_TYPE = 0;

    public String name;
    /** x, y, z of the polygon; the points are relative to x, y. */
    public float[] position;
    public Point[] points;
    public DictionaryKeyValue<String, String> attributes;
    public int collisionType;
    public String layer;
    public int damage;
    public boolean isDeadly;
    public boolean isKillZone;
    public boolean isPassThrough;
    public boolean isWall;

    private float[] shape;

    /**
     * points holds one {x, y} row per corner; the bounds are given in world units and refreshed
     * from the points by update.
     */
    public CollisionPoly(String name, float[] position, float[][] points, float left, float right, float top, float bottom, DictionaryKeyValue<String, String> attributes) {
        super(null);
        this.name = name;
        this.position = position;
        // Each row is copied into a Point, so later changes to the given array do not move the
        // polygon.
        this.points = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            this.points[i] = new Point(points[i][0], points[i][1]);
        }
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.attributes = attributes != null ? attributes : new DictionaryKeyValue<String, String>();
        collisionPoly = this;
        // A non-numeric "type" or "damage" throws NumberFormatException here, while missing flags
        // read as false. DEFAULT_COLLISION_TYPE is read at construction, so changing it only
        // affects polygons built afterwards.
        collisionType = Integer.parseInt(this.attributes.getOrDefault("type", "" + DEFAULT_COLLISION_TYPE));
        layer = this.attributes.get("layer");
        damage = Integer.parseInt(this.attributes.getOrDefault("damage", "0"));
        isDeadly = Boolean.parseBoolean(this.attributes.getOrDefault("isDeadly", "false"));
        isKillZone = Boolean.parseBoolean(this.attributes.getOrDefault("isKillZone", "false"));
        isPassThrough = Boolean.parseBoolean(this.attributes.getOrDefault("isPassThrough", "false"));
        isWall = Boolean.parseBoolean(this.attributes.getOrDefault("isWall", "false"));
        fillShape();
    }

    /**
     * True when the polygon is of the given kind and, with a mask, its layer is one of the mask's
     * comma-separated names. A null or empty mask takes every layer.
     */
    public boolean matches(int type, String mask) {
        if (type != collisionType) {
            return false;
        }
        if (mask == null || mask.isEmpty()) {
            return true;
        }
        // When a mask is given, a polygon without a layer never matches.
        if (layer == null) {
            return false;
        }
        // For example, the mask "ground, water" splits into "ground" and " water", and trimming
        // lets the second match a layer of "water".
        String[] names = mask.split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().equals(layer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The y values where the outline crosses the vertical line at x (empty when it does not).
     */
    public float[] getYIntersections(float x) {
        fillShape();
        int n = points.length;
        // Each edge yields at most one crossing, so n slots are enough; the used part is copied
        // out below.
        float[] found = new float[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            // j wraps to 0, so the last corner joins the first and the outline is closed.
            int j = (i + 1) % n;
            float x1 = shape[i * 2], y1 = shape[i * 2 + 1];
            float x2 = shape[j * 2], y2 = shape[j * 2 + 1];
            // Vertical edges are skipped, which also avoids dividing by zero. The range test is
            // inclusive, so a vertex lying exactly at x is found once by each of its two edges.
            if (x1 == x2 || x < Math.min(x1, x2) || x > Math.max(x1, x2)) {
                continue;
            }
            // This is linear interpolation: for an edge from (0, 0) to (10, 20) and x = 4, y is 8.
            found[count++] = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
        }
        float[] result = new float[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    @Override
    public void update() {
        fillShape();
        computeBounds();
    }

    /**
     * Reuses the array while the corner count is unchanged. The z entry of position is never used.
     */
    private void fillShape() {
        if (shape == null || shape.length != points.length * 2) {
            shape = new float[points.length * 2];
        }
        for (int i = 0; i < points.length; i++) {
            shape[i * 2] = position[0] + points[i].x;
            shape[i * 2 + 1] = position[1] + points[i].y;
        }
    }

    @Override
    protected int getShapeCount() {
        return 1;
    }

    @Override
    protected float[] getShape(int index) {
        // The shape is refilled on every read, so changes to position or points take effect
        // without calling update.
        fillShape();
        return shape;
    }
}
