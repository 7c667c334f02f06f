/*
 * Static registry that maps player ids to Controller instances and routes per-frame updates,
 * touches and button presses to them. initialize must run before the methods that read the map
 * without a null check, and deallocate sets the map back to null. A shared paused flag gates most
 * of the routing: suspend sets it and resume clears it. A touch-up on player 1 can replace every
 * controller with a VirtualJoystick, and each old listener carries over to its replacement.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ControllerManager {

  /**
   * Keyed by player id; touch-up and pointer-move events go only to key 1. Null before initialize
   * and after deallocate.
   */
  public static DictionaryKeyValue<Integer, Controller> controllers;
  public static boolean paused;
  /** Whether the ride button is shown (showRideButton). */
  public static boolean rideButtonVisible;

  public static void initialize(boolean shouldCreateVirtualJoystick) {
    // Old controllers are released first. Player 1 then gets a KeyboardController, which
    // switchToVirtualJoystick replaces at once with a VirtualJoystick, and paused is cleared last.
    deallocate();
    controllers = new DictionaryKeyValue<>();
    controllers.put(1, new KeyboardController());
    switchToVirtualJoystick(false);
    resume();
  }

  public static void onLoad() {
  }

  public static void onUnload() {
  }

  public static void onStart() {
  }

  public static void onDestroy() {
  }

  public static void onEnter() {
  }

  public static void onExit() {
  }

  public static void onShow() {
  }

  public static void onHide() {
  }

  public static void onPause() {
  }

  public static void onStop() {
  }

  public static void updateAll() {
    Iterator<Integer> it = controllers.keys();
    while (it.hasNext()) {
      Controller controller = controllers.get(it.next());
      if (controller != null) {
        controller.update();
      }
    }
  }

  public static void updateController(int playerId) {
    Controller controller = controllers.get(playerId);
    // Skipped while paused, unlike updateAll.
    if (controller != null && !paused) {
      controller.update();
    }
  }

  public static void setListener(ControllerListener listener, int playerId) {
    Controller controller = controllers.get(playerId);
    // An unknown player id gets a new KeyboardController, so the listener is always attached to
    // some controller.
    if (controller == null) {
      controller = new KeyboardController();
      controller.setListener(listener);
      controllers.put(playerId, controller);
    } else {
      controller.setListener(listener);
    }
  }

  // Replaces every registered controller with a virtual joystick, keeping its listener.
  public static void switchToVirtualJoystick(boolean hasKeyboard) {
    Iterator<Integer> it = controllers.keys();
    while (it.hasNext()) {
      Integer key = it.next();
      Controller oldController = controllers.get(key);
      // The listener is read before deallocate so that it can be handed to the new joystick.
      ControllerListener listener = oldController == null ? null : oldController.listener;
      if (oldController != null) {
        // The outgoing controller gets one last update before it is released.
        oldController.update();
        oldController.deallocate();
      }
      VirtualJoystick controller = new VirtualJoystick(false);
      controller.setListener(listener);
      it.remove();
      controllers.put(key, controller);
    }
  }

  public static void pressButton(int buttonId, int playerId) {
    Controller controller = controllers.get(playerId);
    if (controller == null) {
      return;
    }
    // Controllers whose type is not KEYBOARD call onFinish before the press. Nothing is pressed
    // while paused.
    if (controller.controllerType != PlayerProfile.KEYBOARD && !paused) {
      onFinish();
    }
    if (!paused) {
      controller.pressButton(buttonId);
    }
  }

  public static void onBegin() {
  }

  public static void onFinish() {
  }

  public static void releaseButton(int buttonId, int playerId) {
    // Unlike pressButton, this tolerates a null map, so a release that arrives after deallocate is
    // dropped.
    if (controllers != null) {
      Controller controller = controllers.get(playerId);
      if (controller == null) {
        return;
      }
      if (!paused) {
        controller.releaseButton(buttonId);
      }
    }
  }

  public static void onRestart() {
  }

  public static void dispatchEvent(PolygonSpriteBatch spriteBatch) {
    if (controllers != null && !paused) {
      Iterator<Integer> it = controllers.keys();
      while (it.hasNext()) {
        controllers.get(it.next()).handleEvent(spriteBatch);
      }
    }
  }

  public static void dispatchTouchDown(int x, int y, int pointerId) {
    if (controllers != null) {
      Iterator<Integer> it = controllers.keys();
      while (it.hasNext()) {
        Controller controller = controllers.get(it.next());
        if (controller != null) {
          controller.onTouchDown(x, y, pointerId);
        }
      }
    }
  }

  public static void dispatchTouchUp(int x, int y, int pointerId) {
    Controller controller = controllers.get(1);
    // The swap happens only when player 1's controller is not a keyboard, input is not paused, and
    // neither inputMode nor touchMode is 2; for example, inputMode 1 from setDefaultInputMode with
    // touchMode 0 triggers it.
    if (controller != null && controller.controllerType != PlayerProfile.KEYBOARD && !paused && Controller.inputMode != 2 && Controller.touchMode != 2) {
      GameView gw = GameManager.currentView;
      // hasKeyboard is true when no view is current or the current view's id is 500.
      setVirtualJoystick(PlayerProfile.KEYBOARD, gw == null || gw.viewId == 500);
      // Read again because the swap stored a new object under key 1 and deallocated the old one.
      controller = controllers.get(1);
    }
    if (controller != null && !paused) {
      controller.onTouchUp(x, y, pointerId);
    }
  }

  public static void dispatchTouchDrag(int x, int y, int pointerId) {
    if (controllers != null) {
      Iterator<Integer> it = controllers.keys();
      while (it.hasNext()) {
        Controller controller = controllers.get(it.next());
        if (controller != null) {
          controller.onTouchDrag(x, y, pointerId);
        }
      }
    }
  }

  public static void dispatchPointerMove(int x, int y) {
    Controller controller = controllers.get(1);
    if (controller != null && !paused) {
      controller.onPointerMove(x, y);
    }
  }

  public static void resetAll() {
    // Cleared even while paused, although the controller resets are skipped then.
    rideButtonVisible = false;
    if (controllers != null && !paused) {
      Iterator<Integer> it = controllers.keys();
      while (it.hasNext()) {
        controllers.get(it.next()).reset();
      }
    }
  }

  /**
   * Puts the ride button on screen: a beaten rideable enemy is next to the player (its rideTarget).
   * resetAll takes it away again.
   */
  public static void showRideButton() {
    rideButtonVisible = true;
  }

  public static void setDefaultInputMode() {
    Controller.setInputMode(1);
  }

  public static void suspend(int playerId) {
    Controller controller = controllers.get(playerId);
    // The final update runs only when not already paused, so a repeated suspend updates nothing.
    if (!(controller == null || paused)) {
      controller.update();
    }
    // Set whether or not a controller exists for the given player id.
    paused = true;
  }

  public static void resume() {
    paused = false;
  }

  public static void setVirtualJoystick(int playerId, boolean hasKeyboard) {
    // The player id is not used, so every registered controller is switched.
    switchToVirtualJoystick(hasKeyboard);
  }

  public static void deallocate() {
    if (controllers != null) {
      Iterator<Integer> it = controllers.keys();
      while (it.hasNext()) {
        Controller controller = controllers.get(it.next());
        if (controller != null) {
          controller.deallocate();
          // The listener reference is dropped so the released controller no longer points at it.
          controller.listener = null;
        }
      }
      // After this, pressButton, updateAll and the other methods that read the map directly need
      // initialize to run again.
      controllers = null;
    }
  }
}
