/*
 * Clears the static state of GameObject, GlobalObject and InvalidEntity in one call, in that
 * order.
 */
package com.taltavik.gamemanager;

/**
 * Lets go of the static references the entity classes keep for a level (lifecycle listeners,
 * the global camera actor, the shared invalid entity) when a view is torn down.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        GameObject.clearStatics();
        GlobalObject.clearStatics();
        InvalidEntity.resetStatics();
    }
}
