/*
 * A game object that applies a pending pan to its position each frame unless the camera is locked,
 * and records how far the main player moved vertically in scrollSpeedY. As a ControllerListener it
 * keeps the set of held actions in controller and ignores new ones while locked. Switch events
 * toggle power mode and piercing shot and set levelType; the constructor reads levelType from the
 * map and registers with ViewGameplay.playerQuery when there is one.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The level's player: the entity the camera follows and the listener of the player's controller.
 * Dragging on the level pans the view through panOffset, which update() moves the player by
 * while the camera is free.
 * Switches set its power mode, piercing shot and level type.
 */
public class Player extends GameObject implements ControllerListener {
    /** Time scale of every player (1 normal, lower in slow motion). */
    public static float speedScale = 1f;
    /** Vertical distance the main player moved in the last frame (the camera's scroll). */
    public static float scrollSpeedY;

    /** Pan still to apply, in game units; update() moves the player by it. */
    public final Point panOffset = new Point();
    /** The controller (player id in ControllerManager) whose input this player takes. */
    public int inputListener = 1;
    /** Kind of level the player is in, from the map attribute "levelType". */
    public int levelType;
    /**
     * Shared by the listener methods below; onAreaCleared locks it and drops the held actions.
     */
    public final PlayerControl controller = new PlayerControl();
    /** The melee weapon the player holds (PlayerInventory). */
    public String meleeName;
    /** A rideable enemy that was beaten next to the player, which the ride button mounts. */
    public Entity rideTarget;
    /** Supplies the player started the level with (PlayerSupplies). */
    public DictionaryKeyValue<String, Integer> supplies = new DictionaryKeyValue<>();

    private boolean powerMode;
    private boolean piercingShot;

    /**
     * The player's input: the actions held on its controller, and whether input is taken at all.
     */
    public class PlayerControl {
        public boolean locked;
        public final DictionaryKeyValue<AG2Action, Boolean> held = new DictionaryKeyValue<>();

        /** The area is cleared: the player stops taking input. */
        public void onAreaCleared() {
            locked = true;
            held.clear();
        }
    }

    public Player(EntityMapInfo info) {
        super(Constants.TYPE_PLAYER, info);
        // One hit point: isDead turns true as soon as currentHP reaches zero or below.
        maxHP = currentHP = 1;
        if (info != null && info.attributes != null) {
            // A missing attribute gives 0; the value is trimmed first, so " 2 " parses to 2, but a
            // non-number throws NumberFormatException.
            levelType = Integer.parseInt(info.attributes.getOrDefault("levelType", "0").trim());
        }
        if (ViewGameplay.playerQuery != null) {
            ViewGameplay.playerQuery.addPlayer(this);
        }
    }

    /** The camera follows the player, so it updates wherever it is. */
    @Override
    public boolean shouldUpdate(Rect r) {
        return true;
    }

    @Override
    public void update() {
        // deltaTime follows the shared speedScale each frame, so slowing it slows every player.
        deltaTime = speedScale;
        float startY = position.y;
        // A locked camera holds the view, and the player with it: the pan is dropped.
        if (!CameraController.isLocked()) {
            position.x += panOffset.x;
            position.y += panOffset.y;
        }
        // Cleared every frame, even when the camera is locked, so pan never piles up behind a
        // locked camera.
        panOffset.set(0, 0);
        // Only the query's main player writes scrollSpeedY; with startY 100 and a pan of 5 in y it
        // becomes 5, or 0 while the camera is locked.
        if (ViewGameplay.playerQuery != null && ViewGameplay.playerQuery.getPlayer() == this) {
            scrollSpeedY = position.y - startY;
        }
    }

    public boolean isInPowerMode() {
        return powerMode;
    }

    public boolean hasPiercingShot() {
        return piercingShot;
    }

    public boolean isDead() {
        return currentHP <= 0;
    }

    /** Alive and still in the level. */
    public boolean isActive() {
        return !isDead() && !isRemoved();
    }

    /** Switch attributes: powerMode and piercingShot (non-zero on), levelType. */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
        if (attribute.equals("powerMode")) {
            // Any non-zero value turns it on, so 0.5 counts as on.
            powerMode = value != 0;
        } else if (attribute.equals("piercingShot")) {
            piercingShot = value != 0;
        } else if (attribute.equals("levelType")) {
            // The cast drops the fraction: 2.7 sets level type 2.
            levelType = (int) value;
        }
    }

    // ControllerListener

    /** A locked player takes no input. */
    @Override
    public boolean isActionBlocked() {
        return controller.locked;
    }

    @Override
    public void onActionStart(AG2Action action) {
        // Starts are ignored while locked, but onActionEnd still removes, so a release after
        // locking clears the action.
        if (!controller.locked) {
            controller.held.put(action, true);
        }
    }

    @Override
    public void onActionEnd(AG2Action action) {
        controller.held.remove(action);
    }

    @Override
    public void onReset() {
        // Drops every held action, as if all were released.
        controller.held.clear();
    }
}
