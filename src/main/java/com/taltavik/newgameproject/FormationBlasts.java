/*
 * Stays hidden and idle until onEvent gives it an animation name. Then it plays that animation
 * once, draws just above its owner and joins the map, but only the first time, which inMap guards.
 * Each update, called by the owner, follows the formation bone's world position and advances the
 * skeleton. onAnimationComplete hides it and stops updates until the next event. shouldUpdate
 * always returns false, so the map never advances it by itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Blasts that go off around a formation of enemies. The owner's animation event 81 names the blast
 * animation, which then plays once at the owner's "formation" bone. The owner advances it in its
 * own update; the map only paints it.
 */
public class FormationBlasts extends GameObject {

    public static final int TYPE = 452;

    public Bone formationBone;
    public Enemy owner;
    public boolean playing;
    public boolean inMap;

    public FormationBlasts(Bone formationBone, SkeletonResources resources, Enemy owner) {
        super(TYPE);
        this.formationBone = formationBone;
        this.owner = owner;
        animation = new SkeletonAnimation(this, resources);
        hidden = true;
    }

    /**
     * Plays the named blast animation once.
     */
    public void onEvent(String animationName) {
        if (animationName == null || animationName.length() == 0) return;
        animation.setAnimation(PlatformService.getId(animationName), true, 1);
        playing = true;
        hidden = false;
        // Recomputed on every event, so the blast tracks the owner's current draw order and paints
        // above it.
        drawOrder = owner.drawOrder + 1;
        // inMap stops the same object from being added again when later events arrive.
        if (!inMap && PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().addEntity(this);
            inMap = true;
        }
    }

    @Override
    public void update() {
        // Nothing moves while the blast is not playing, so a hidden blast keeps its last box.
        if (!playing) return;
        position.x = formationBone.getWorldX();
        position.y = formationBone.getWorldY();
        animation.update();
        // The box is a fixed 300 by 300 square centred on the bone: a bone at (1000, 400) gives
        // left 850, right 1150, top 250 and bottom 550.
        left = position.x - 150;
        right = position.x + 150;
        top = position.y - 150;
        bottom = position.y + 150;
    }

    @Override
    public boolean shouldUpdate(Rect r) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (hidden) return;
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Any completed animation ends the blast, whatever its id.
        playing = false;
        hidden = true;
    }
}
