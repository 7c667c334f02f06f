/*
 * Holds a focus among registered buttons: arrow keys pick the nearest visible, unlocked button
 * ahead of the focused one, the pointer picks the button whose box contains it, and paint frames
 * the focus. The screen feeds onKeyDown and onKeyUp from input and calls update once per frame,
 * which drives key repeat and ticks the focused button. Buttons and their names sit in two
 * parallel lists.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Keyboard and controller focus among a screen's buttons. The arrow keys move the focus to the
 * nearest button in their direction (held, they repeat), the pointer focuses the button under
 * it, and the focused button is framed. Pressing is left to the screen (key 118 "taps" the
 * focused button's anchor).
 */
public class ButtonSelector {
    /**
     * The four codes are consecutive, which lets onKeyDown accept them with one range check.
     */
    public static final int KEY_UP = 19;
    public static final int KEY_DOWN = 20;
    public static final int KEY_LEFT = 21;
    public static final int KEY_RIGHT = 22;
    /** Frames a held arrow waits before it moves the focus again. */
    public static final int REPEAT_FRAMES = 15;
    /** Line width of the focus frame. */
    public static final int FRAME_WIDTH = 3;

    /**
     * Parallel to names: index i in both lists is the same button, so adds and removals always
     * touch both; names holds null for buttons added without one.
     */
    private final ArrayList<SelectableButton> buttons = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * Null means no focus; setSelectedButton may also set a button that is not in the list.
     */
    private SelectableButton selected;
    private int heldKey = -1;
    /**
     * Frames counted since the held arrow last moved the focus; heldKey is -1 when no arrow is
     * held.
     */
    private int heldFrames;

    /**
     * A named bounding box of a Spine skeleton as a button; its anchor is the box's centre.
     */
    public static class SpineBoxButton implements SelectableButton {
        private CollisionSpine.Box box;
        private float scale = 1f;

        public SpineBoxButton(CollisionSpine.Box box) {
            this.box = box;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public float getAnchorX() {
            // A box from left 10 to right 30 gives an anchor x of 20; scale does not move the
            // anchor.
            return (box.getLeft() + box.getRight()) / 2f;
        }

        @Override
        public float getAnchorY() {
            return (box.getTop() + box.getBottom()) / 2f;
        }

        @Override
        public float getRotation() {
            return 0;
        }

        @Override
        public boolean isActive() {
            return box != null;
        }

        @Override
        public float getWidth() {
            // Only the size is scaled, so the focus frame grows or shrinks around the same centre.
            return box.getWidth() * scale;
        }

        @Override
        public float getHeight() {
            return box.getHeight() * scale;
        }

        @Override
        public boolean isVisible() {
            return box != null;
        }

        @Override
        public void release() {
            box = null;
        }

        @Override
        public void setScale(float scale) {
            this.scale = scale;
        }

        @Override
        public void resetScale(boolean b) {
            scale = 1f;
        }

        /** The box follows its bone; its bounds are refreshed while it has the focus. */
        @Override
        public void onTick() {
            if (box != null) {
                box.update();
            }
        }
    }

    /** Adds a button; the first one added gets the focus. */
    public void addButton(SelectableButton button) {
        addNamed(button, null);
    }

    private void addNamed(SelectableButton button, String name) {
        // Ignoring duplicates keeps buttons and names aligned and stops one button being listed
        // twice.
        if (button == null || buttons.contains(button)) {
            return;
        }
        buttons.add(button);
        names.add(name);
        if (selected == null) {
            selected = button;
        }
    }

    /** Adds every bounding box the skeleton shows now, named after its attachment. */
    public void addButtons(CollisionSpine collision) {
        // Updated first so the boxes read match the skeleton's current pose.
        collision.update();
        ArrayList<CollisionSpine.Box> boxes = collision.getBoxes();
        for (int i = 0; i < boxes.size(); i++) {
            addNamed(new SpineBoxButton(boxes.get(i)), boxes.get(i).name);
        }
    }

    public SelectableButton getButton(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : buttons.get(index);
    }

    public void removeButton(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            return;
        }
        SelectableButton button = buttons.get(index);
        buttons.remove(index);
        names.remove(index);
        // Removing the focused button hands the focus to the first one left, or to none.
        if (selected == button) {
            selected = buttons.size() > 0 ? buttons.get(0) : null;
        }
    }

    public void setSelectedButton(SelectableButton button) {
        selected = button;
    }

    public void selectButtonByName(String name) {
        SelectableButton button = getButton(name);
        if (button != null) {
            selected = button;
        }
    }

    public SelectableButton getSelectedButton() {
        return selected;
    }

    public void deselect() {
        selected = null;
    }

    /** An arrow key moves the focus and starts repeating while it is held. */
    public void onKeyDown(int keyCode) {
        // Other keys are ignored and leave any held arrow repeating.
        if (keyCode < KEY_UP || keyCode > KEY_RIGHT) {
            return;
        }
        // A new arrow replaces the held one and restarts the repeat count, and its first step is
        // taken at once.
        heldKey = keyCode;
        heldFrames = 0;
        move(keyCode);
    }

    public void onKeyUp(int keyCode) {
        // Releasing a key other than the held arrow does not stop the repeat.
        if (keyCode == heldKey) {
            heldKey = -1;
        }
    }

    /** Focuses the button under the pointer, if any. */
    public void onPointerMoved(int x, int y) {
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton b = buttons.get(i);
            // Buttons are tested in the order added, so where boxes overlap the first one
            // containing the pointer wins; rotation is not used.
            if (b.isVisible() && !b.isLocked()
                    && Math.abs(x - b.getAnchorX()) <= b.getWidth() / 2f
                    && Math.abs(y - b.getAnchorY()) <= b.getHeight() / 2f) {
                selected = b;
                return;
            }
        }
    }

    /** Moves the focus to the nearest usable button in the key's direction. */
    private void move(int keyCode) {
        if (selected == null) {
            // With no focus a move only focuses the first added button, ignoring direction.
            selected = buttons.size() > 0 ? buttons.get(0) : null;
            return;
        }
        float fromX = selected.getAnchorX();
        float fromY = selected.getAnchorY();
        SelectableButton best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton b = buttons.get(i);
            if (b == selected || b.isLocked() || !b.isVisible()) {
                continue;
            }
            float dx = b.getAnchorX() - fromX;
            float dy = b.getAnchorY() - fromY;
            // Up means smaller y and left smaller x; only the sign on the key's axis counts, so a
            // button far to the side can still be ahead.
            boolean ahead = (keyCode == KEY_UP && dy < 0) || (keyCode == KEY_DOWN && dy > 0)
                    || (keyCode == KEY_LEFT && dx < 0) || (keyCode == KEY_RIGHT && dx > 0);
            // Squared distance keeps the order of real distances. From (100,100) pressing right,
            // (110,200) scores 10100 and (200,100) scores 10000, so the latter wins; with nothing
            // ahead the focus stays put.
            float distance = dx * dx + dy * dy;
            if (ahead && distance < bestDistance) {
                best = b;
                bestDistance = distance;
            }
        }
        if (best != null) {
            selected = best;
        }
    }

    /** Repeats a held arrow and ticks the focused button. */
    public void update() {
        // The key press already moved once; while held, another move follows every 15 frames, at
        // the 15th, 30th and so on.
        if (heldKey != -1 && ++heldFrames >= REPEAT_FRAMES) {
            heldFrames = 0;
            move(heldKey);
        }
        if (selected != null) {
            // Only the focused button ticks, so a spine box button's bounds follow its bone only
            // while it has the focus.
            selected.onTick();
        }
    }

    /** A frame around the focused button. */
    public void paint(PolygonSpriteBatch batch) {
        if (selected == null || !selected.isVisible()) {
            return;
        }
        float w = selected.getWidth();
        float h = selected.getHeight();
        // Anchor minus half the size gives the corner the rectangle is drawn from.
        float x = selected.getAnchorX() - w / 2f;
        float y = selected.getAnchorY() - h / 2f;
        Bitmap.drawRect(batch, x, y, w, h, 255, 255, 255, 255, FRAME_WIDTH);
    }

    /** Forgets every button; the spine box buttons made here are released. */
    public void releaseResources() {
        for (int i = 0; i < buttons.size(); i++) {
            // Only spine box buttons are released because this class made them; other buttons
            // belong to the caller.
            if (buttons.get(i) instanceof SpineBoxButton) {
                buttons.get(i).release();
            }
        }
        buttons.clear();
        names.clear();
        selected = null;
        heldKey = -1;
    }
}
