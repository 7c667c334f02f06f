/*
 * Places a targeting marker in the level and turns each finished shoot animation into a missile
 * that flies at it. Stats come from the entity's map attributes. Any attribute that is missing
 * falls back to a CSV config, which is loaded once into a static field shared by all markers. Type
 * 1 markers jump to a random offset around the player and start active. Other types stay at their
 * map position and wait for an "activate" cinematic or switch event. The constructor builds the
 * skeleton before loadAttributes and placeMarker, because placement reads the loaded ranges and
 * starts the shoot animation.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {
    /**
     * Loaded by the first instance and kept until releaseSharedConfig or clearSharedConfig runs;
     * SniperMarkerCreator holds its own static copy of the same CSV.
     */
    public static ConfigrationAttributes sharedConfig;
    public float explosionScale;
    /**
     * Offset bounds for the random spot around the player; left and top default to the negated
     * range and rangeY, right and bottom to their positive values.
     */
    public float leftRange;
    public float rightRange;
    public float topRange;
    public float bottomRange;
    /**
     * Gates update and paint: while false, the skeleton is neither advanced nor drawn.
     */
    public boolean activated;
    public boolean isReleasing = false;

    public SniperMarker(int type, EntityMapInfo entityMapInfo) {
        super(315, entityMapInfo);
        this.type = type;
        // The skeleton must exist before placeMarker, which starts the shoot animation on it.
        this.animation = new SkeletonAnimation(this, BitmapCacher.sniperMarkerSkeleton);
        // Runs before placement because the random offsets use the ranges it loads.
        loadAttributes();
        placeMarker();
        Bullet.loadResources();
    }

    /**
     * Disposes the config and drops it, while clearSharedConfig only drops the reference; in both
     * cases the next marker reloads the CSV.
     */
    public static void releaseSharedConfig() {
        if (sharedConfig != null) {
            sharedConfig.dispose();
        }
        sharedConfig = null;
    }

    public static void clearSharedConfig() {
        sharedConfig = null;
    }

    @Override
    public void update() {
        if (!activated) {
            return;
        }
        // Forces the root bone to 0.3 scale on every active frame, just before the animation
        // advances.
        animation.spineSkeleton.skeleton.getRootBone().setScale(0.3f);
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
        if (!activated) {
            return;
        }
        SpineSkeleton.draw(batch, animation.spineSkeleton.skeleton, point);
    }

    public void placeMarker() {
        if (type == 1) {
            // The ranges are truncated to int before sampling; with range 150 the defaults are
            // -150 and 150, so the marker lands up to about 150 units either side of the player.
            float offsetX = PlatformService.random((int) leftRange, (int) rightRange);
            float offsetY = PlatformService.random((int) topRange, (int) bottomRange);
            // The player is looked up from the marker's position as it stands before the move
            // below.
            Entity player = ViewGameplay.playerQuery.findTarget(position);
            position.x = player.position.x + offsetX;
            position.y = player.position.y + offsetY;
            activated = true;
        } else {
            // Other types keep the fixed spot from their map entry and stay inactive until an
            // event turns them on.
            position.x = entityMapInfo.position[0];
            position.y = entityMapInfo.position[1];
        }
        // Each placement restarts the shoot animation, and the completion of that animation is
        // what fires the missile.
        playShootAnimation();
    }

    public void loadAttributes() {
        // Only the first marker parses the CSV; later markers reuse it until it is released.
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        //HP
        float hp;
        if (entityMapInfo.attributes.containsKey("HP")) {
            hp = Float.parseFloat(entityMapInfo.attributes.get("HP"));
        } else {
            hp = sharedConfig.defaultHP;
        }
        // Current and max HP start equal; fireMissile later passes maxHP on to the missile.
        currentHP = hp;
        maxHP = hp;

        //Damage
        if (entityMapInfo.attributes.containsKey("damage")) {
            damage = Float.parseFloat(entityMapInfo.attributes.get("damage"));
        } else {
            damage = sharedConfig.defaultDamage;
        }

        //Speed
        if (entityMapInfo.attributes.containsKey("speed")) {
            speed = Float.parseFloat(entityMapInfo.attributes.get("speed"));
        } else {
            speed = sharedConfig.defaultSpeed;
        }
        //Range
        if (entityMapInfo.attributes.containsKey("range")) {
            range = Float.parseFloat(entityMapInfo.attributes.get("range"));
        } else {
            range = sharedConfig.defaultRange;
        }
        //RangeY
        if (entityMapInfo.attributes.containsKey("rangeY")) {
            rangeY = Float.parseFloat(entityMapInfo.attributes.get("rangeY"));
        } else {
            rangeY = sharedConfig.defaultRangeY;
        }
        //explosionScale
        if (entityMapInfo.attributes.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat(entityMapInfo.attributes.get("explosionScale"));
        } else {
            explosionScale = sharedConfig.defaultExplosionScale;
        }

        // Each default is built as a string and parsed back, e.g. range 150 gives "-150.0" and
        // then -150; a non-numeric attribute throws NumberFormatException here.
        leftRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("leftRange", "" + -range));
        rightRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rightRange", "" + range));
        topRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("topRange", "" + -rangeY));
        bottomRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("bottomRange", "" + rangeY));

        // keep the random ranges non-empty
        if (leftRange == rightRange) leftRange -= 1f;
        if (topRange == bottomRange) topRange -= 1f;

    }

    public final void playShootAnimation() {
        // SHOOT is the state onAnimationComplete watches for, so each completed pass launches one
        // missile.
        animation.setAnimation(Constants.BulletState.SHOOT, true, 1);
    }

    public final void fireMissile() {
        BulletData cb = new BulletData();
        // The missile is aimed at the marker's center from the view rectangle, is placed one depth
        // above the marker, and carries this marker's damage.
        cb.initialize(PolygonMap.viewRect.getCenterX(), PolygonMap.viewRect.getY(), center.x, center.y, 0.5f, 0.5f, 0, damage, false, depth + 1);
        // The launch X is re-rolled anywhere across the view's width, so successive missiles start
        // from varied columns.
        cb.launchX = PlatformService.random((int) PolygonMap.viewRect.left, (int) PolygonMap.viewRect.right);
        cb.launchY = PolygonMap.viewRect.getY();
        // This marker's speed and maxHP are passed on to the spawned missile.
        SniperMarkerMissile.spawn(cb, this, speed, maxHP);
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);
        // Unlike setActivated, these events only flip the flag and do not restart the shoot
        // animation.
        if (event.equals("activate")) {
            activated = true;
        } else if (event.equals("deactivate")) {
            activated = false;
        }
    }

    @Override
    public void onAnimationComplete(int animationID) {
        // Only SHOOT triggers a shot; completions of other animations are ignored.
        if (animationID == Constants.BulletState.SHOOT) {
            fireMissile();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public boolean canInteract(GameObject gameObject) {
        return false;
    }

    @Override
    public void onAnimationEvent(int eventType, float fParam, String sParam) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String eName, float eValue) {
        if (eName.equals("activate")) {
            // An eValue of exactly 1 activates the marker; any other value deactivates it.
            setActivated(eValue == 1);
        }
    }

    public void setActivated(boolean value) {
        activated = value;
        if (activated) {
            // Activating restarts the shoot animation so the next completion fires; deactivating
            // leaves it as is, but update stops advancing it.
            playShootAnimation();
        }
    }

    @Override
    public void deallocate() {

    }

    /**
     * Releases resources allocated by this object.
     */
    @Override
    public void release() {
        // The guard stops a nested call made during super.release from running again, and it is
        // cleared afterwards so a later release still works.
        if (isReleasing) return;
        isReleasing = true;
        super.release();
        isReleasing = false;
    }
}
