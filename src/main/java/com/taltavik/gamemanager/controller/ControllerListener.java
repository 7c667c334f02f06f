/*
 * Receives a controller's action starts and ends, resets and blocked-state queries.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

public interface ControllerListener {

  boolean isActionBlocked();

  void onActionEnd(AG2Action action);

  void onActionStart(AG2Action action);

  void onReset();
}
