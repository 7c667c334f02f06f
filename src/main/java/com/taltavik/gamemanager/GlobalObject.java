/*
 * One shared actor for the current camera: switch rules call onSwitchEvent, which turns their
 * attribute and value into CameraController calls, and clearStatics drops it so the next level
 * makes a new one.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;

/**
 * A level-wide actor that is not a map entity. Switch rules whose actor name contains
 * "currentCam" act on the current camera through it: "lock" 1/0 locks or frees the camera and
 * "shake" shakes it for the given time.
 */
public class GlobalObject extends GameObject {

    private static GlobalObject currentCamera;

    private GlobalObject(String name) {
        super(-1);
        this.name = name;
    }

    /** The global object standing for the current camera; the name is kept when one is given. */
    public static GlobalObject getCurrentCamera(String name) {
        if (currentCamera == null) {
            // The name counts only on first creation; later calls return the existing object
            // whatever name they pass.
            currentCamera = new GlobalObject(name == null ? "currentCam" : name);
        }
        return currentCamera;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {
        if (attribute.equalsIgnoreCase("lock")) {
            // Only exactly 1 locks; any other value, such as 0 or 0.5, unlocks.
            if (value == 1) {
                CameraController.lockCamera();
            } else {
                CameraController.unlockCamera();
            }
        } else if (attribute.equalsIgnoreCase("shake") && value > 0) {
            // The value is truncated to an int duration, so 2.9 gives 2; zero or negative values
            // do nothing.
            CameraController.shake((int) value, 30f, 10);
        }
    }

    /** The camera actor belongs to one level. */
    public static void clearStatics() {
        currentCamera = null;
    }
}
