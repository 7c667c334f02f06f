/*
 * Lazily created singleton that keeps registered layout elements and screens in static lists;
 * updateAll re-lays out every element first, then resizes every screen. The public constructor
 * reassigns both static lists, so building a second manager empties all earlier registrations.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.ArrayList;

public class AutoAdjustGUIElementManager {

    public static AutoAdjustGUIElementManager instance;
    public static ArrayList<Screen> screens;
    public static ArrayList<AutoAdjustGUIElement> elements;

    static public AutoAdjustGUIElementManager getInstance() {
        if (instance == null) {
            instance = new AutoAdjustGUIElementManager();
        }

        return instance;
    }

    public AutoAdjustGUIElementManager() {
        screens = new ArrayList<Screen>();
        elements = new ArrayList<AutoAdjustGUIElement>();
    }

    public void clear() {
        screens.clear();
        elements.clear();
    }

    /**
     * Walks the lists by index, so it needs getInstance to have run first; otherwise both lists
     * are still null.
     */
    public void updateAll() {
        for (int i = 0; i < elements.size(); i++) {
            elements.get(i).adjustLayout();
        }

        for (int i = 0; i < screens.size(); i++) {
            screens.get(i).resize();
        }
    }

    public void addScreen(Screen s) {
        if (!screens.contains(s)) {
            screens.add(s);
        }
    }

    /**
     * Each element calls this from its base constructor; the contains check skips an element
     * already in the list.
     */
    public void addElement(AutoAdjustGUIElement e) {
        if (!elements.contains(e)) {
            elements.add(e);
        }
    }

    /**
     * Unlike clear, this is a no-op when the list was never created or the screen is null.
     */
    public void removeScreen(Screen s) {
        if (screens != null && s != null) {
            screens.remove(s);
        }
    }
}
