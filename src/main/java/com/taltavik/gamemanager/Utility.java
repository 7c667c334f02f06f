/*
 * Static helpers used across the game. They split strings on a literal or a regex and parse them
 * into floats or a dictionary. They do trigonometry in degrees and wrap angles, step and clamp
 * numbers, and work out point distances and rotations. They also chain edges into a path mesh and
 * convert between screen and world coordinates through CameraController. Nothing keeps state; the
 * coordinate methods read the camera and GameManager's screen size on every call.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Helpers for text, maths and coordinates. Angles are in degrees; screen coordinates are the
 * game's design pixels (GameManager.screenWidth x screenHeight), y down.
 */
public class Utility {

    // ---- text ----------------------------------------------------------------------------------

    /**
     * Splits text at each occurrence of the literal separator. Empty pieces are kept, so
     * " , " split at "," gives two pieces. Null text gives null.
     */
    public static String[] split(String text, String separator) {
        if (text == null)
            return null;
        ArrayList<String> pieces = new ArrayList<String>();
        splitInto(text, separator, pieces);
        String[] result = new String[pieces.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = pieces.get(i);
        return result;
    }

    /** The same, using scratch (cleared first) for the pieces. */
    public static String[] split(String text, String separator, ArrayList<String> scratch) {
        if (text == null)
            return null;
        // Cleared first, so pieces from an earlier call do not end up in the result; the returned
        // array is new on each call.
        scratch.clear();
        splitInto(text, separator, scratch);
        String[] result = new String[scratch.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = scratch.get(i);
        return result;
    }

    private static void splitInto(String text, String separator, ArrayList<String> pieces) {
        // With no separator to look for, the whole text is one piece.
        if (separator == null || separator.isEmpty()) {
            pieces.add(text);
            return;
        }
        int start = 0;
        int at;
        // Each match adds the text up to it and skips the separator, and the rest after the last
        // match is always added: "a,,b" gives "a", "", "b", "a," gives "a" and "", and empty text
        // gives one empty piece.
        while ((at = text.indexOf(separator, start)) >= 0) {
            pieces.add(text.substring(start, at));
            start = at + separator.length();
        }
        pieces.add(text.substring(start));
    }

    /** Splits text at each match of regex (trailing empty pieces dropped, as String.split does). */
    public static String[] splitRegex(String text, String regex) {
        // Unlike split, this uses the regex form, so "a," gives only "a".
        return text == null ? null : text.split(regex);
    }

    /** "x,y,z" (parentheses and blanks ignored) as floats; null text gives null. */
    public static float[] parseFloatArray(String text) {
        if (text == null)
            return null;
        // Parentheses are removed and the ends trimmed before splitting, so "(1, 2.5)" gives 1 and
        // 2.5.
        String[] parts = split(text.replace("(", "").replace(")", "").trim(), ",");
        return parseFloats(parts);
    }

    /** Each text as a float. */
    public static float[] parseFloats(String[] texts) {
        float[] values = new float[texts.length];
        for (int i = 0; i < texts.length; i++)
            values[i] = Float.parseFloat(texts[i].trim());
        return values;
    }

    /** Each "(x,y,...)" text as a float array. */
    public static float[][] parseFloatArrays(String[] texts) {
        float[][] values = new float[texts.length][];
        for (int i = 0; i < texts.length; i++)
            values[i] = parseFloatArray(texts[i]);
        return values;
    }

    /** "key<sep>value" texts as a dictionary; a text without the separator maps to "". */
    public static DictionaryKeyValue<String, String> toDictionary(String[] pairs, String separator) {
        DictionaryKeyValue<String, String> dictionary = new DictionaryKeyValue<String, String>();
        if (pairs == null)
            return dictionary;
        for (String pair : pairs) {
            if (pair == null || pair.trim().isEmpty())
                continue;
            // Only the first separator splits, so "a=b=c" with "=" maps "a" to "b=c"; blank and
            // null entries are skipped.
            int at = pair.indexOf(separator);
            if (at < 0)
                dictionary.put(pair.trim(), "");
            else
                dictionary.put(pair.substring(0, at).trim(), pair.substring(at + separator.length()).trim());
        }
        return dictionary;
    }

    /** The path of a sprite under Images/Sprites/; a path that already has the prefix is kept. */
    public static String spritePath(String name) {
        // For example "hero.png" becomes "Images/Sprites/hero.png".
        return name.startsWith("Images/Sprites/") ? name : "Images/Sprites/" + name;
    }

    // ---- angles --------------------------------------------------------------------------------

    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    /** The arc tangent, in degrees. */
    public static float atan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    /** The direction of the vector (x, y) in degrees, from -180 to 180. */
    public static float angleFromVector(float x, float y) {
        // atan2 takes y first, so (0, 1) gives 90 and (-1, 0) gives 180.
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /** The direction from a to b in degrees, from -180 to 180. */
    public static double angle(Point a, Point b) {
        return Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    /** The angle in [0, 360). */
    public static float normalizeAngle(float degrees) {
        // Java's % keeps the sign of its left side, so -30 stays -30 here and is then lifted to
        // 330.
        float angle = degrees % 360f;
        if (angle < 0)
            angle += 360f;
        // A tiny negative angle plus 360 can round to exactly 360 in float; that case is folded to
        // 0 to keep the top of the range open.
        return angle >= 360f ? 0 : angle;
    }

    /** From angle from towards to by the fraction t, along the shorter way round. */
    public static float lerpAngle(float from, float to, float t) {
        // The difference is wrapped into (-180, 180]: from 350 to 10 it is 20 and t 0.5 gives 360,
        // while from 10 to 350 it is -20 and gives 0. The result itself is not wrapped.
        float difference = normalizeAngle(to - from);
        if (difference > 180f)
            difference -= 360f;
        return from + difference * t;
    }

    // ---- numbers -------------------------------------------------------------------------------

    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /** current moved step towards target, landing exactly on target. */
    public static float moveTowards(float current, float target, float step) {
        // For example from 3 towards 10 by step 4 gives 7, and from 8 gives 10 because the gap of
        // 2 is within the step.
        if (Math.abs(target - current) <= step)
            return target;
        return current + Math.signum(target - current) * step;
    }

    /** value kept within min and max. */
    public static float clamp(float min, float max, float value) {
        // min comes first in the parameter list, then max, then the value.
        return value < min ? min : (value > max ? max : value);
    }

    /** value brought step closer to 0, reaching exactly 0. */
    public static float decelerate(float value, float step) {
        // The step's sign is dropped, so -5 with a step of 2 or -2 gives -3.
        return moveTowards(value, 0, Math.abs(step));
    }

    /** 1 for positive values and 0, -1 for negative ones. */
    public static int getSign(float value) {
        return value < 0 ? -1 : 1;
    }

    public static float max(float[] values) {
        // Starts from the first entry, so the array needs at least one value; an empty one throws
        // ArrayIndexOutOfBoundsException.
        float max = values[0];
        for (float v : values)
            max = Math.max(max, v);
        return max;
    }

    public static float min(float[] values) {
        float min = values[0];
        for (float v : values)
            min = Math.min(min, v);
        return min;
    }

    /** The index of the value nearest target; -1 for an empty array. */
    public static int closestIndex(float[] values, float target) {
        int best = -1;
        for (int i = 0; i < values.length; i++) {
            // The comparison is strict, so on a tie the lower index stays.
            if (best < 0 || Math.abs(values[i] - target) < Math.abs(values[best] - target))
                best = i;
        }
        return best;
    }

    /** One key for a pair of ids, the same whichever comes first. */
    public static int combineIds(int first, int second) {
        // Sorting the pair gives the same key for both orders. The Cantor pairing is worked out in
        // long and only then cut to int; for example 2 and 5 give (7 * 8) / 2 + 5 = 33.
        long low = Math.min(first, second), high = Math.max(first, second);
        return (int) ((low + high) * (low + high + 1) / 2 + high);
    }

    // ---- points --------------------------------------------------------------------------------

    public static Point newPoint() {
        return new Point();
    }

    public static float distance(Point a, Point b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float sqrDistance(Point a, Point b) {
        float dx = b.x - a.x, dy = b.y - a.y;
        // No square root is taken; comparing results against a squared radius orders points the
        // same way as distance would.
        return dx * dx + dy * dy;
    }

    /** The unit vector from a towards b ((0, 0) when they meet). */
    public static Point direction(Point a, Point b) {
        return direction(a.x, a.y, b.x, b.y);
    }

    public static Point direction(float x1, float y1, float x2, float y2) {
        // For example from (0, 0) to (3, 4) the length is 5 and the direction is (0.6, 0.8).
        float length = distance(x1, y1, x2, y2);
        return length == 0 ? new Point() : new Point((x2 - x1) / length, (y2 - y1) / length);
    }

    /** x of (x, y) turned by angle degrees about (cx, cy). */
    public static float rotatePointX(float cx, float cy, float x, float y, float angle) {
        // Standard rotation formula: about (0, 0), an angle of 90 takes (1, 0) to (0, 1), which
        // looks clockwise in y-down screen space.
        return cx + (x - cx) * cos(angle) - (y - cy) * sin(angle);
    }

    public static float rotatePointY(float cx, float cy, float x, float y, float angle) {
        return cy + (x - cx) * sin(angle) + (y - cy) * cos(angle);
    }

    /**
     * x of (x, y) turned about (cx, cy) by the direction of (dx, dy) seen from (cx, cy); when
     * (dx, dy) is the centre itself there is no turn.
     */
    public static float rotatePointX(float cx, float cy, float x, float y, float dx, float dy) {
        return rotatePointX(cx, cy, x, y, turnTowards(cx, cy, dx, dy));
    }

    public static float rotatePointY(float cx, float cy, float x, float y, float dx, float dy) {
        return rotatePointY(cx, cy, x, y, turnTowards(cx, cy, dx, dy));
    }

    private static float turnTowards(float cx, float cy, float dx, float dy) {
        // For example centre (0, 0) and target (0, 5) give a turn of 90 degrees.
        return dx == cx && dy == cy ? 0 : angleFromVector(dx - cx, dy - cy);
    }

    /** x of (x, y) scaled by (sx, sy) about (cx, cy), then turned by angle degrees about it. */
    public static float rotatePointX(float cx, float cy, float x, float y, float angle, float sx, float sy) {
        // Scaling comes before the turn: centre (0, 0), point (1, 0), scale 2 and angle 90 give
        // (0, 2).
        return rotatePointX(cx, cy, cx + (x - cx) * sx, cy + (y - cy) * sy, angle);
    }

    public static float rotatePointY(float cx, float cy, float x, float y, float angle, float sx, float sy) {
        return rotatePointY(cx, cy, cx + (x - cx) * sx, cy + (y - cy) * sy, angle);
    }

    /** True when p lies in the ellipse with half-axes a (x) and b (y) centred on centre. */
    public static boolean isInsideEllipse(Point p, Point centre, float a, float b) {
        if (a <= 0 || b <= 0)
            return false;
        float dx = (p.x - centre.x) / a, dy = (p.y - centre.y) / b;
        // Offsets are scaled to a unit circle: half-axes 4 and 2 with p offset by (2, 1) give 0.25
        // + 0.25 = 0.5, which is inside.
        return dx * dx + dy * dy <= 1;
    }

    /** True when the entity's bounds overlap rect. */
    public static boolean isEntityInRect(Entity entity, Rect rect) {
        // A null entity or rect gives false instead of a call on null.
        return entity != null && rect != null && entity.isInsideRect(rect);
    }

    /** The index of the vertex ({x, y, ...}) nearest p. */
    public static int closestVertex(float[][] vertices, Point p) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < vertices.length; i++) {
            // Only the first two entries of each vertex count, and of equally near vertices the
            // first one wins.
            float d = distance(vertices[i][0], vertices[i][1], p.x, p.y);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * A path mesh from vertices and edges (pairs of vertex indices): "verts" holds copies of the
     * vertices as {x, y, z}, "indices" the vertex indices in the order the edges chain them, from
     * an end of the chain (vertex 0's chain for a loop).
     */
    public static DictionaryKeyValue<Object, Object> buildMesh(float[][] vertices, float[][] edges) {
        // Each vertex is copied into a new three-slot array, so a vertex with two values gets z 0
        // and values past the third are dropped.
        float[][] verts = new float[vertices.length][3];
        for (int i = 0; i < vertices.length; i++)
            System.arraycopy(vertices[i], 0, verts[i], 0, Math.min(3, vertices[i].length));
        // Counts edge ends per vertex: a vertex touched only once is an end of an open chain.
        int[] degree = new int[vertices.length];
        for (float[] edge : edges) {
            degree[(int) edge[0]]++;
            degree[(int) edge[1]]++;
        }
        int start = 0;
        // The walk starts at the first end found; with no end, as in a loop, it starts at vertex
        // 0.
        for (int i = 0; i < degree.length; i++) {
            if (degree[i] == 1) {
                start = i;
                break;
            }
        }
        boolean[] used = new boolean[edges.length];
        ArrayList<Integer> order = new ArrayList<Integer>();
        int current = start;
        order.add(current);
        boolean extended = true;
        // Each pass takes the first unused edge touching current and steps to its other end. The
        // walk stops when no edge fits or when it is back at start, which is not added twice.
        // Edges (1, 0) and (0, 2) give 1, 0, 2; a loop (0, 1), (1, 2), (2, 0) gives 0, 1, 2.
        while (extended) {
            extended = false;
            for (int j = 0; j < edges.length; j++) {
                if (used[j])
                    continue;
                int a = (int) edges[j][0], b = (int) edges[j][1];
                if (a == current || b == current) {
                    used[j] = true;
                    current = a == current ? b : a;
                    if (current != start)
                        order.add(current);
                    extended = current != start;
                    break;
                }
            }
        }
        int[] indices = new int[order.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = order.get(i);
        DictionaryKeyValue<Object, Object> mesh = new DictionaryKeyValue<Object, Object>();
        mesh.put("verts", verts);
        mesh.put("indices", indices);
        return mesh;
    }

    // ---- coordinates ---------------------------------------------------------------------------

    /** A screen x as a world x, through the camera's view. */
    public static float toGameX(float screenX) {
        // Scales by camera width over design width: camera left 100, width 640 and screen width
        // 1280 map screen x 640 to world x 420, and toScreenX maps 420 back to 640.
        return CameraController.getLeft() + screenX * CameraController.getWidth() / GameManager.screenWidth;
    }

    public static float toGameY(float screenY) {
        return CameraController.getTop() + screenY * CameraController.getHeight() / GameManager.screenHeight;
    }

    /** A world x as a screen x. */
    public static float toScreenX(float worldX) {
        return (worldX - CameraController.getLeft()) * GameManager.screenWidth / CameraController.getWidth();
    }

    public static float toScreenY(float worldY) {
        return (worldY - CameraController.getTop()) * GameManager.screenHeight / CameraController.getHeight();
    }

    /**
     * A touch x as a GUI x. GameGDX unprojects touches through the UI viewport before they reach
     * the views, so they already are GUI coordinates; only the fraction is dropped.
     */
    public static float screenToGUIX(float touchX) {
        // floor rather than a cast, so -0.5 gives -1, not 0.
        return (float) Math.floor(touchX);
    }

    public static float screenToGUIY(float touchY) {
        return (float) Math.floor(touchY);
    }
}
