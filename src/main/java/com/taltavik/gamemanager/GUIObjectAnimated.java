/*
 * Extends GUIObject into a Spine-skeleton button whose box comes from a CollisionSpine and whose
 * behaviour is a four-state animation cycle. State 0 plays animationIndices[0] once and, on
 * completion, moves to the looping state 1. A hit in containsPoint starts state 2, whose
 * completion calls the listener's onButtonClicked and returns to state 1; completion of state 3's
 * animation calls onButtonAnimationComplete. onFinish advances the skeleton and collision each
 * tick and draw renders them, so skeleton, collision and animationIndices must be assigned before
 * setPosition, setAnimationState or drawing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public int state = 0;

    /**
     * In onFinish, bit 0x4 copies scale, 0x8 rotation and 0x10 colour from animationState to the
     * skeleton; other bits do nothing here.
     */
    public short flags;
    public String label;
    /**
     * Four animation ids for states 0 to 3; onAnimationComplete checks them in order, so if two
     * are equal the earlier one wins.
     */
    public int[] animationIndices;
    /**
     * -999 means the setup pose is shown and onFinish skips skeleton and collision updates.
     */
    public int currentAnimation;
    public CollisionSpine collision;
    public Bone animationState;
    public boolean disposing2;
    /**
     * Counted down by about 16.67 per onFinish call; while it is positive nothing is drawn or
     * updated.
     */
    public float delayTimer;

    protected GUIObjectAnimated() {
        // Every instance gets id 0 from this constructor.
        super(0);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        if (trackIndex == animationIndices[0]) {
            setAnimationState(1);
        } else if (trackIndex == animationIndices[1]) {
            // looping animation, nothing to do
        } else if (trackIndex == animationIndices[2]) {
            GUIObjectEventListener listener = this.listener;
            if (listener != null) {
                listener.onButtonClicked(this);
            }
            setAnimationState(1);
            onStateChanged();
        } else if (trackIndex == animationIndices[3]) {
            GUIObjectEventListener listener = this.listener;
            if (listener != null) {
                listener.onButtonAnimationComplete(this);
            }
        }
    }

    @Override
    public void onAnimationLoopComplete(int trackIndex, int loopCount) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String text) {

    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setPosition(float x, float y) {
        // The skeleton moves first and collision is refreshed before the box is read from it,
        // truncated to int, with top as minY and bottom as maxY.
        posX = x;
        posY = y;
        skeleton.skeleton.setPosition(x, y);
        collision.update();
        minX = (int) collision.getLeft();
        maxX = (int) collision.getRight();
        minY = (int) collision.getTop();
        maxY = (int) collision.getBottom();
    }

    @Override
    public void onFinish() {
        // e.g. 40 needs three calls (to 23.3, 6.7, then -10) before the fourth call updates.
        if (delayTimer > 0) {
            // one frame at 60 fps
            delayTimer -= 16.6666f;
            return;
        }
        if (flags != 0) {
            if (animationState != null) {
                if ((flags & 0x4) != 0) {
                    skeleton.skeleton.getRootBone().setScale(animationState.getScaleX(), animationState.getScaleY());
                }
                if ((flags & 0x8) != 0) {
                    skeleton.skeleton.getRootBone().setRotation(animationState.getRotation());
                }
                if ((flags & 0x10) != 0) {
                    skeleton.skeleton.setColor(animationState.getSkeleton().getColor());
                }
            }
        }
        // Skipped in the setup pose set by playAnimation(-999).
        if (currentAnimation != -999) {
            skeleton.update();
            collision.update();
        }
    }

    public void onStateChanged() {

    }

    @Override
    public void dispose2() {
        // Guard against re-entry; cleared at the end like the base class flag.
        if (disposing2) return;
        disposing2 = true;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        if (collision != null) collision.deallocate();
        collision = null;

        animationState = null;
        animationIndices = null;
        // The base class then disposes any frames and clears the listener.
        super.dispose2();
        disposing2 = false;
    }

    @Override
    public void deallocate() {
        // Drops references only; unlike dispose2, nothing is disposed here.
        collision = null;
        skeleton = null;
    }

    @Override
    public float getX() {
        return posX;
    }

    @Override
    public float getY() {
        return posY;
    }

    @Override
    public void draw(PolygonSpriteBatch batch) {
        // Hidden for the whole delay, matching onFinish, which skips updates for the same time.
        if (delayTimer > 0) {
            return;
        }

        SpineSkeleton.draw(batch, skeleton.skeleton);
        collision.paint(batch, Point.ZERO);
        if (label != null)
            Bitmap.drawString(batch, label, minX, getY());
    }

    public final void playAnimation(int index, boolean loop) {
        // -999 resets to the setup pose instead of starting an animation, and is stored so
        // onFinish stops updating.
        if (index == -999) {
            skeleton.skeleton.setToSetupPose();
        } else {
            skeleton.setAnimation(index, loop);
        }
        currentAnimation = index;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // A hit has side effects: it starts state 2 and plays the menu sound, and the listener
        // hears of the click only when that animation completes. visible is not checked.
        boolean touch = collision.isInside(x, y);
        if (touch) {
            setAnimationState(2);
            Game.playMenuSound();
        }
        return touch;
    }

    public void setAnimationState(int state_) {
        state = state_;
        // Values outside 0 to 3 only update state and leave the animation as it is.
        switch (state) {
            case 0:
                playAnimation(animationIndices[0], false);
                break;
            case 1:
                playAnimation(animationIndices[1], true);
                break;
            case 2:
                playAnimation(animationIndices[2], false);
                break;
            case 3:
                playAnimation(animationIndices[3], false);
                break;
        }
    }

    /**
     * Empty overrides: no debug box is drawn and frame stepping does not apply to skeletons.
     */
    @Override
    public void drawDebugBounds(PolygonSpriteBatch batch) {
    }

    @Override
    public void advanceFrame() {
    }
}
