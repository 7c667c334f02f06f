/*
 * Hands out objects from a fixed static pool, one per effect request. createParticleFX loads the
 * effect first, then pops an object, resets it, wraps the effect in a ParticleAnimation and adds
 * it to the map. Each update moves the object to its bone when one is set and advances the
 * particles. onRemove stops the effect and pushes the object back, so at most POOL_SIZE effects
 * exist at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;

import java.util.ArrayDeque;

/**
 * A pooled particle effect (blood, blasts, timeline effects) placed in the map. Its animation
 * holds the particle effect, loaded from Images/GameObjects/particleEffects/<name>/. The owner
 * hears onParticleCreated once the effect exists.
 */
public class ParticleFX extends PooledEffect {

    public static final int TYPE = 444;
    public static final int POOL_SIZE = 20;
    public static final String EFFECTS_FOLDER = "Images/GameObjects/particleEffects/";

    /**
     * Used as a stack: push and pop work on the same end, so the object returned most recently is
     * reused first.
     */
    public static ArrayDeque<ParticleFX> pool;

    // Bounds are this many times the base 100-unit square, so large effects stay on screen tests.
    public float boundsMultiplier = 1;
    public Bone followBone;
    public Entity owner;
    public boolean removeOnEnd;
    public boolean inPool = true;

    /**
     * Animation wrapper for a particle effect: updating it advances the particles.
     */
    public static class ParticleAnimation extends Animation {

        public ParticleAnimation(Entity owner, ParticleEffect effect) {
            super(owner);
            particleEffect = effect;
        }

        @Override
        public void setAnimation(int animId, boolean restart, int loops) {
            currentAnimation = animId;
            if (restart) particleEffect.start();
        }

        @Override
        public void update() {
            // The effect is moved to the owner every frame, which is how a bone position set in
            // ParticleFX.update reaches the particles in the same frame.
            particleEffect.setPosition(owner.position.x, owner.position.y);
            particleEffect.update();
        }

        @Override
        public float getWidth() {
            return 100 * owner.getScaleX();
        }

        @Override
        public float getHeight() {
            return 100 * owner.getScaleY();
        }

        @Override
        public void setLoopCount(int loops) {
        }
    }

    public ParticleFX() {
        super(TYPE);
    }

    public static void createPool() {
        pool = new ArrayDeque<ParticleFX>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.push(new ParticleFX());
        }
    }

    /**
     * Returns null when the pool is empty or the effect's files cannot be read. The effect
     * follows the bone when followBone is set, draws just under its owner when drawBehind is set,
     * and leaves the map by itself at its end when removeOnEnd is set.
     */
    public static ParticleFX createParticleFX(String name, float x, float y, boolean flip, int loops, float rotation, float scale,
                                              boolean additive, float r, float g, float b, float a, Bone bone,
                                              GameObject owner, boolean followBone, boolean drawBehind, boolean removeOnEnd) {
        // No early return takes an object from the pool, and the effect is loaded before the pop,
        // so a failed request costs no pool slot.
        if (pool == null || pool.isEmpty() || name == null) {
            return null;
        }
        // A name may be a path such as timelineFX/blood/sideBlood_fatGuy; the effect is named by its
        // last part.
        String folder = name;
        // For a plain name, lastIndexOf gives -1, so the substring starts at 0 and the whole name
        // is used. The folder is always the full name: "timelineFX/blood/sideBlood_fatGuy" loads
        // EFFECTS_FOLDER + "timelineFX/blood/sideBlood_fatGuy/" as "sideBlood_fatGuy".
        String effectName = name.substring(name.lastIndexOf('/') + 1);
        ParticleEffect effect;
        try {
            // Flip mirrors the angle across the vertical, so rotation 30 becomes 150; fx.rotation
            // below keeps the unflipped value.
            effect = ParticleEffectManager.createEffect(EFFECTS_FOLDER + folder + "/", effectName, x, y, flip ? 180 - rotation : rotation,
                    loops, scale, scale, null, additive, owner);
        } catch (RuntimeException missing) {
            return null;
        }
        if (effect == null) {
            return null;
        }
        ParticleFX fx = pool.pop();
        fx.inPool = false;
        fx.setRemove(false);
        fx.hidden = false;
        fx.owner = owner;
        fx.followBone = followBone ? bone : null;
        fx.removeOnEnd = removeOnEnd;
        fx.position.set(x, y);
        fx.rotation = rotation;
        fx.setScale(scale, scale);
        if (owner != null) {
            // One step under or over the owner, so the effect sorts right next to it.
            fx.drawOrder = owner.drawOrder + (drawBehind ? -1 : 1);
        }
        fx.animation = new ParticleAnimation(fx, effect);
        fx.updateBounds();
        PolygonMap.getInstance().addEntity(fx);
        if (owner != null) {
            // This is called after the effect is on the map, so the owner receives an object that
            // is already live.
            owner.onParticleCreated(fx);
        }
        return fx;
    }

    public void playEffect() {
        animation.particleEffect.start();
    }

    @Override
    public void update() {
        if (followBone != null) {
            // The bone's world position overrides the stored position before the animation update
            // copies it to the particles.
            position.x = followBone.getWorldX();
            position.y = followBone.getWorldY();
        }
        animation.update();
        updateBounds();
        // Without removeOnEnd, a finished effect stays on the map until something else removes it.
        if (removeOnEnd && animation.particleEffect.isComplete()) {
            setRemove(true);
        }
    }

    @Override
    public float getBoundsHalfSize() {
        // Half of the 100-unit base. PooledEffect.updateBounds widens it further by the scale, so
        // multiplier 2 at scale 1.5 gives a 300-unit square.
        return 50 * boundsMultiplier;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (hidden || animation == null) return;
        animation.particleEffect.paint(batch, cameraPos);
    }

    @Override
    public void onRemove() {
        // The inPool flag keeps a repeated onRemove from pushing the same object into the pool
        // twice.
        if (inPool) return;
        inPool = true;
        if (animation != null) {
            animation.particleEffect.stop();
            animation = null;
        }
        owner = null;
        followBone = null;
        if (pool != null) {
            pool.push(this);
        }
    }
}
