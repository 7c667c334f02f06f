/*
 * Abstract base for an input source whose subclasses turn touch, drag, pointer and button events
 * into actions for a ControllerListener; static helpers hit-test a point against a centred
 * rectangle. Each instance owns a TapToHoldConverter built around itself for the SHOOT action.
 * inputMode and touchMode are static, so every controller shares them, and ControllerManager reads
 * them when deciding whether to swap controllers.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class Controller {

  public ControllerListener listener;
  public int controllerType;
  public TapToHoldConverter tapToHoldConverter = new TapToHoldConverter(this, AG2Action.SHOOT);

  public abstract void onTouchDown(int x, int y, int pointerID);

  public abstract void onTouchUp(int x, int y, int pointerID);

  public abstract void onTouchDrag(int x, int y, int pointerID);

  public abstract void update();

  public abstract void handleEvent(PolygonSpriteBatch spriteBatch);

  public abstract void pressButton(int buttonId);

  public abstract void releaseButton(int buttonId);

  public static int inputMode;
  public static int touchMode;

  public void onPointerMove(int x, int y) {
  }

  public void setListener(ControllerListener controllerListener) {
    this.listener = controllerListener;
  }

  /**
   * Final so that every subclass clears the converter first and only then runs its own stop.
   */
  public final void reset() {
    this.tapToHoldConverter.reset();
    stop();
  }

  public abstract void stop();

  public abstract void deallocate();

  public static boolean isPointInBitmap(Bitmap bitmap, Point point, int x, int y) {
    if (bitmap == null || point == null) {
      return false;
    }
    // Height is passed before width to match isPointInRect's (h, w) order; a 40-wide, 20-high
    // bitmap centred at (100, 50) accepts x 80..120 and y 40..60.
    return isPointInRect(bitmap.getHeight(), bitmap.getWidth(), point, x, y);
  }

  // Checks whether (x, y) lies inside a rectangle of the given size centred on position.
  public static boolean isPointInRect(float h, float w, Point position, int x, int y) {
    float minX = position.x - (w / 2);
    float maxX = position.x + (w / 2);
    float minY = position.y - (h / 2);
    float maxY = position.y + (h / 2);
    // Bounds are inclusive, so a point exactly on an edge counts as inside.
    return x >= minX && x <= maxX && y >= minY && y <= maxY;
  }

  public static void setInputMode(int mode) {
    inputMode = mode;
  }

  public static void init() {
  }
}
