/*
 * Collects what the debug overlay shows as static state. Named values and timed messages sit in
 * insertion-ordered maps behind the class lock, and getMessages drops expired messages as it
 * reads. Collision pairs go into a separate list outside that lock.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Wave;
import com.taltavik.platform.ArrayList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug overlay's data: named values, timed messages, the collision pairs of this frame and
 * per-frame counters. Values are cheap to set, as some are set every frame.
 */
public class DebugScreenDisplay {

    public static boolean visible;
    public static int perFrameCount, perFrameTotal;

    /** Pairs of objects that collided this frame. */
    public static ArrayList<GameObject[]> collisionPairs = new ArrayList<GameObject[]>();

    /**
     * Keeps insertion order, and setting an existing name again overwrites its value in place, so
     * rows keep their position.
     */
    private static final Map<String, String> elements = new LinkedHashMap<String, String>();
    private static final LinkedHashMap<String, Long> messages = new LinkedHashMap<String, Long>();

    /** Sets the named value shown; whole numbers show without a fraction. */
    public static synchronized void addElement(String name, double value) {
        // 3.0 shows as "3" and 2.5 as "2.5". Whole values of 1e15 or more, and NaN, fall back to
        // Double.toString, so 1e16 gives "1.0E16".
        elements.put(name, value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value));
    }

    public static synchronized void addElement(String name, String value) {
        elements.put(name, value);
    }

    /** The value shown under name, or null. */
    public static synchronized String getElement(String name) {
        return elements.get(name);
    }

    /** A wave's live enemy count. */
    public static void show(Wave wave, int liveEnemies) {
        // The count goes through the double overload, so it shows as a whole number; waves with
        // the same name share one row.
        addElement("wave " + wave.name, liveEnemies);
    }

    /** Shows message for ms milliseconds. */
    public static synchronized void addMessage(String message, int ms) {
        // Adding the same text again only moves its deadline and keeps its place in the list.
        messages.put(message, System.currentTimeMillis() + ms);
        Debug.log(message);
    }

    /** The messages still showing. */
    public static synchronized String[] getMessages() {
        long now = System.currentTimeMillis();
        // Pruning happens on read. A message stays while its deadline is not yet passed, so one
        // added with 0 ms still shows on a read in that same millisecond.
        messages.values().removeIf(until -> until < now);
        return messages.keySet().toArray(new String[0]);
    }

    public static void addCollisionPair(GameObject first, GameObject second) {
        // This list is not under the class lock, unlike the two maps.
        collisionPairs.add(new GameObject[]{first, second});
    }
}
