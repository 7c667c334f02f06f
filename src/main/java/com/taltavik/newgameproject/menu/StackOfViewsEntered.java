/*
 * Static list of view ids where the last entry is the current view and the one below it is where
 * back goes.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * History of the views the player went through. Game.pushView records each move; a view's back
 * action takes the view it came from with popPrevious.
 */
public class StackOfViewsEntered {
    /**
     * Null until initialize or the first push; resetStatics returns it to null.
     */
    private static ArrayList<Integer> views;

    public static void initialize() {
        views = new ArrayList<>();
    }

    /**
     * Records a move from one view to another. Going back to the view below the top pops the top
     * instead, so moving back and forth does not grow the stack. For example push(516, 508) then
     * push(508, 516) leaves [516].
     */
    public static void push(int fromViewId, int toViewId) {
        if (views == null) {
            initialize();
        }
        int size = views.size();
        if (size >= 2 && views.get(size - 2) == toViewId) {
            views.remove(size - 1);
            return;
        }
        // The from view is added only when it is not already on top. On an empty stack push(516,
        // 508) gives [516, 508]; then push(508, 509) gives [516, 508, 509].
        if (size == 0 || views.get(size - 1) != fromViewId) {
            views.add(fromViewId);
        }
        views.add(toViewId);
    }

    /**
     * The view entered before the current one, or -1 when there is none.
     */
    public static int getPrevious() {
        // Needs at least two entries: the current view and one before it.
        if (views == null || views.size() < 2) {
            return -1;
        }
        return views.get(views.size() - 2);
    }

    public static void clear() {
        if (views != null) {
            views.clear();
        }
    }

    public static void resetStatics() {
        views = null;
    }
}
