/*
 * Holds one static flag that is false until set; nothing in this class reads or changes it.
 */
package com.taltavik.gamemanager;

/**
 * A camera shake played by a skeleton animation. No level in this game starts one; the flag
 * tells the renderer and the debug label whether one runs.
 */
public class CamShakeSpine {

    public static boolean isShaking;
}
