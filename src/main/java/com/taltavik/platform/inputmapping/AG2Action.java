/*
 * Lists the game actions that keys and buttons are bound to.
 */
package com.taltavik.platform.inputmapping;

/** Game actions a key or button can start and end. */
public enum AG2Action {
    SHOOT
}
