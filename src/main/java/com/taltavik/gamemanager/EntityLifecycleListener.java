/*
 * Declares the two callbacks a listener receives, each given the entity concerned: one when it is
 * created and one when it is destroyed.
 */
package com.taltavik.gamemanager;

/**
 * Told when a game object enters the level (GameObject.onCreated) and when it is destroyed
 * (GameObject.destroy). Register with GameObject.addLifecycleListener.
 */
public interface EntityLifecycleListener {

    void onEntityCreated(Entity entity);

    void onEntityDestroyed(Entity entity);
}
