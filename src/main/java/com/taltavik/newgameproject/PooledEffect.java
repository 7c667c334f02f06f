/*
 * Subclasses size their bounds square only through getBoundsHalfSize, and updateBounds scales it.
 * shouldUpdate ignores the view rectangle, and the default paint reads a Spine skeleton from the
 * animation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.SpineSkeleton;

/**
 * What the pooled map effects (VFX, AdditiveVFX, ParticleFX) share. They have no collision: their
 * bounds are a square around the position, so they stay on screen tests, and they always run, so
 * an off-screen effect still ends and reports to its listener. A skeleton effect draws its
 * skeleton.
 */
public abstract class PooledEffect extends GameObject {

    public PooledEffect(int type) {
        super(type);
    }

    /**
     * Half the side of the bounds square at scale 1.
     */
    public float getBoundsHalfSize() {
        return 100;
    }

    @Override
    public void updateBounds() {
        // Only scaleX counts, and shrinking is ignored: half size 100 stays 100 at scale 0.5 and
        // becomes 200 at scale -2 (flipped).
        float half = getBoundsHalfSize() * Math.max(Math.abs(getScaleX()), 1);
        left = position.x - half;
        right = position.x + half;
        top = position.y - half;
        bottom = position.y + half;
    }

    @Override
    public boolean shouldUpdate(Rect r) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (hidden || animation == null) return;
        // This needs the animation to hold a Spine skeleton; subclasses that use another kind of
        // animation, as ParticleFX does, override paint.
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPos);
    }
}
