/*
 * Lets a developer pick and nudge entities of the current PolygonMap from the keyboard. keyPressed
 * toggles the editor, cycles the selection through selectNext or shifts the selected entity's
 * position by the static step, and keyReleased logs the new position. The on/off flag and the step
 * are static, while the selection lives in the single instance from getInstance.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;

/**
 * Moves the map's entities by keyboard in developer mode. E switches the editor on and off; Tab
 * selects the next entity of the current map; the arrow keys move the selected one by the step,
 * and scrolling changes the step.
 */
public class DebugEntityEditor {

    /** libGDX key codes. */
    private static final int KEY_E = 33, KEY_TAB = 61, KEY_UP = 19, KEY_DOWN = 20, KEY_LEFT = 21, KEY_RIGHT = 22;

    public static boolean isActive;

    private static DebugEntityEditor instance;

    public Entity selected;
    /**
     * Set to -1 so the first Tab selects index 0.
     */
    private int selectedIndex = -1;
    public static float step = 10;

    public static DebugEntityEditor getInstance() {
        if (instance == null)
            instance = new DebugEntityEditor();
        return instance;
    }

    /** Scrolling up makes the step larger, down smaller (never below 1). */
    public static void onScroll(int amount) {
        // A negative amount raises the step and a positive one lowers it. From 10, amount -3 gives
        // 13, and amount 20 gives 1 because of the floor.
        step = Math.max(1, step - amount);
    }

    public void keyPressed(int keyCode, int extra) {
        // E is checked before isActive so it can switch the editor on; while the editor is
        // inactive, every other key is ignored.
        if (keyCode == KEY_E) {
            isActive = !isActive;
            Debug.log("Entity editor " + (isActive ? "on" : "off"));
            return;
        }
        if (!isActive)
            return;
        if (keyCode == KEY_TAB) {
            selectNext();
        } else if (selected != null && selected.position != null) {
            // Up lowers y, matching bounds where top is the smaller y.
            if (keyCode == KEY_UP)
                selected.position.y -= step;
            else if (keyCode == KEY_DOWN)
                selected.position.y += step;
            else if (keyCode == KEY_LEFT)
                selected.position.x -= step;
            else if (keyCode == KEY_RIGHT)
                selected.position.x += step;
        }
    }

    /** Moves happen on press; a release prints where the selected entity now is. */
    public void keyReleased(int keyCode, int extra) {
        // The range test relies on the arrow key codes being the consecutive values 19 to 22.
        if (isActive && selected != null && selected.position != null && keyCode >= KEY_UP && keyCode <= KEY_RIGHT)
            Debug.log("Entity " + selected.name + " at " + selected.position.x + "," + selected.position.y);
    }

    private void selectNext() {
        PolygonMap map = PolygonMap.getInstance();
        // An empty or absent map clears the selection but keeps selectedIndex.
        if (map == null || map.entities == null || map.entities.size() == 0) {
            selected = null;
            return;
        }
        // Wraps around the list. If entities were removed since the last Tab, the modulo keeps the
        // index in range: index 4 with 3 entities becomes 5 % 3 = 2.
        selectedIndex = (selectedIndex + 1) % map.entities.size();
        selected = map.entities.get(selectedIndex);
        Debug.log("Entity editor selected " + selected.name);
    }
}
