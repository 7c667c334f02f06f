/*
 * Draws the object's Spine skeleton in screen space, and draws nothing while the object is hidden
 * or has no animation or skeleton loaded.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

/**
 * A cinematic shot. While ViewGameplay holds one, its animation is painted in screen space in
 * place of the HUD.
 */
public class CameraObject extends GameObject {

    public static final int TYPE = 447;

    public CameraObject(EntityMapInfo info) {
        super(TYPE, info);
    }

    public void paint(PolygonSpriteBatch batch) {
        if (hidden || animation == null || animation.spineSkeleton == null) return;
        // Point.ZERO adds no offset, so the skeleton's own coordinates place it.
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, Point.ZERO);
    }
}
