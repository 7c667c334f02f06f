/*
 * A lazily made singleton entity whose constructor leaves it hidden, not collidable and with
 * negative HP.
 */
package com.taltavik.gamemanager;

/**
 * The "no entity" stand-in: a parent or target that is never null. It has no health, so
 * targets that test currentHP see it as gone, and it never moves or draws.
 */
public final class InvalidEntity extends Entity {

    private static InvalidEntity instance;

    private InvalidEntity() {
        type = -1;
        name = "invalid";
        hidden = true;
        canCollide = false;
        currentHP = -1;
    }

    public static InvalidEntity getInstance() {
        // Created on first use, so after resetStatics the next call builds a fresh object.
        if (instance == null) {
            instance = new InvalidEntity();
        }
        return instance;
    }

    /** A level may have moved the shared instance: a fresh one is made on next use. */
    public static void resetStatics() {
        instance = null;
    }
}
