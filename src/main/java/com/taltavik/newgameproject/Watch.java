/*
 * A one-shot game object that plays its own Spine animation and removes itself when that animation
 * ends. It always updates and draws, and each update only advances the animation. On completion it
 * sends event 615 to the attached entity, if there is one, and then marks itself for removal.
 * Destroying it also destroys the attached entity.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.SpineSkeleton;

public class Watch extends GameObject {

    /**
     * Receives event 615 when the animation completes, and is destroyed and cleared together with
     * this watch.
     */
    public Entity entity;
    /**
     * Guards destroy against being re-entered while it is still running.
     */
    public boolean disposing;

    protected Watch() {
        super(0);
    }

    /**
     * Runs for any animation id, so the first completed animation notifies the entity and ends the
     * watch.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (entity != null) {
            entity.onExternalEvent(615, this);
        }
        setRemove(true);
    }

    @Override
    public void updateFromParent() {

    }

    @Override
    public boolean shouldUpdate(Rect region) {
        return true;
    }

    @Override
    public boolean shouldDraw(Rect r) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch composite, Point cameraPoint) {
        // The hidden flag skips only drawing, while update keeps advancing the animation.
        if (hidden) {
            return;
        }
        // Draws the skeleton straight to the batch with the camera offset, so animation and its
        // Spine skeleton must already be set.
        SpineSkeleton.draw(composite, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch composite, Point cameraPoint) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void updateChildren() {
    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String attribute, float value) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void update() {
        animation.update();
    }

    @Override
    public void destroy(){
        // If entity.destroy calls back into this watch, the flag turns the nested call into a
        // no-op. The flag is cleared at the end so that a later destroy runs in full.
        if (disposing)
            return;
        disposing = true;

        if (entity != null){
            entity.destroy();
            entity = null;
        }
        super.destroy();
        disposing = false;
    }

    @Override
    public void updateBounds() {

    }

    @Override
    public void deallocate() {

    }
}
