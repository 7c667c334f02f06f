/*
 * Runs a placeable support unit. While updateState is selected, the unit follows the pointer.
 * attachToEntity drops it: it snaps onto an entity, links each active player whose base lies
 * within shootRadius of its shadow bone and applies its attributes to them, then pays the card
 * cost unless the unit is removed at once. In gameplay state, drone units pick an enemy from the
 * view's freezable list, face it and turn their aim bones toward it, and an "explode" animation
 * event spawns an explosion. The adrenaline timer, started on the first drop, ends the unit's
 * life. shadowPoint is shared by the buff range test, explosions and the debug circle.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyCustomAnimPlayerSupport extends EnemyCustomAnim {

    /**
     * Lifetime of a placed unit. It starts the first time attachToEntity runs in selected state.
     * Once it has elapsed in gameplay state, updateEnemyStep marks the unit for removal.
     */
    public Timer adrenalineTimer;
    /**
     * Copy of the chosen enemy's position made by followAnim. It keeps its last value when no
     * target is found, and it drives both flipping and aim angles.
     */
    public Point targetPosition = new Point();
    /**
     * shadowPoint is the world position of the "shadow" bone, refreshed on each update and on
     * attach. tempPoint is scratch space for a player's base point in the range test.
     */
    public Point tempPoint = new Point(), shadowPoint = new Point();
    /**
     * Players that received applySupport in attachToEntity; the list is cleared in onRemove.
     */
    public ArrayList<EnemyCustomAnimPlayer> linkedPlayers;
    public EnemyCustomAnim targetAnim;
    public EnemyCustomAnimPlayer.updateStates updateState;
    public PlayerCard playerCard;
    // controls whether the drop animation is played when this support gets attached
    public boolean playDropSound = true;
    /**
     * Set once an adrenaline unit has been dropped without being removed. From then on the area
     * effect is stopped on every step, and initialize no longer creates it.
     */
    public boolean adrenalineUsed;

    public static final int FREEZE_ENEMY_ID = PlatformService.getId("freezeEnemy");
    public float explosionWidth = 200;
    public float explosionHeight = 200;
    public AdditiveVFX aoeEffect;
    public VFXData explosionVFXData;
    public boolean isDrone = false;
    /**
     * Explosion damage read once from the "explosiveDamage" attribute and fixed for the unit's
     * life.
     */
    public final float explosiveDamage2;

    @Override
    public void onPlayerCellAssigned(PlayerCell playerCell) {
    }

    public void markAdrenalineUsed() {
        adrenalineUsed = true;
    }

    public EnemyCustomAnimPlayerSupport(SkeletonResources res, EntityMapInfo mapInfo) {
        super(res, mapInfo);
        new Color(1, 1, 1, 0.5f);
        new Point();
        collision.setCollisionTag("playerLayer");
        new ArrayList<>();
        playDropSound = true;

        // The same radius is the buff range in attachToEntity and the debug circle. It must also
        // be nonzero for updateEnemyStep to animate the unit.
        shootRadius = 75;


        currentState = null;

        adrenalineTimer = new Timer(5);
        playDropSound = true;

        // The attribute values replace the 200 defaults declared on the fields.
        explosionWidth = getFloatAttribute("explosionWidth");
        explosionHeight = getFloatAttribute("explosionHeight");

        explosionVFXData = VFXData.load(getStringAttribute("explosionVFX"));
        explosiveDamage2 = getFloatAttribute("explosiveDamage");

        linkedPlayers = new ArrayList<>();

        // The name check ignores case, so any name containing "drone" enables target seeking.
        if (this.name.toLowerCase().contains("drone")) {
            isDrone = true;
        }
        adrenalineUsed = false;
    }

    public final void playDefaultAnimation() {
        animation.setAnimation(animToSetId, false, -1);
    }

    @Override
    public void updateEnemyStep() {

        if(adrenalineUsed && aoeEffect != null){
            aoeEffect.stop();
        }

        shadowPoint.x = animation.spineSkeleton.skeleton.findBone("shadow").getWorldX();
        shadowPoint.y = animation.spineSkeleton.skeleton.findBone("shadow").getWorldY();

        // In selected state the unit tracks the touch point and returns early, skipping the HP and
        // drone logic. In gameplay state an elapsed timer marks the unit for removal, but the rest
        // of this step still runs.
        switch (updateState) {
            case selected: {
                position.x = Utility.toGameX(GameManager.getTouchX());
                position.y = Utility.toGameY(GameManager.getTouchY());
                animation.spineSkeleton.skeleton.getRootBone().setScale(getPositionX(), getPositionY());
                animation.update();
                collision.update();

                return;
            }
            case gameplay: {
                if (adrenalineTimer.hasElapsed()) {
                    setRemove(true);
                }
                break;
            }
        }
        // Dead units, or units with a zero radius, get no animation or collision update.
        if (!(currentHP <= 0) && shootRadius != 0) {
            if (isDrone) {
                targetAnim = findTargetAnim();
                if (targetAnim != null) {
                    followAnim(targetAnim);
                } else {
                    playDefaultAnimation();
                }
                animation.spineSkeleton.skeleton.setFlipX(targetPosition.x < position.x);
                rotateAimBone();
            }
            animation.update();

            collision.update();
        }
    }

    public void setUpdateState(EnemyCustomAnimPlayer.updateStates updateState) {
        this.updateState = updateState;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The area effect exists only when the map gives an "aoeVFX" attribute and adrenaline is
        // unused. It is bound to the shadow bone so it moves with the unit.
        if (entityMapInfo.attributes.containsKey("aoeVFX")) {
            if(!adrenalineUsed) {
                aoeEffect = AdditiveVFX.create(PlatformService.getId(entityMapInfo.attributes.get("aoeVFX")), position.x, position.y, false, -1, 0, 1.6f, false, 255, 255, 255, 255, 0, this, true, animation.spineSkeleton.skeleton.findBone("shadow"));
            }
        }
    }

    public final void followAnim(EnemyCustomAnim target) {
        targetPosition.x = target.position.x;
        targetPosition.y = target.position.y;
        animation.setAnimation(shootEffectId, false, -1);
    }

    @Override
    public void paint(PolygonSpriteBatch gl, Point pos) {
        if (parent.flipState != null) {
            parent.animation.spineSkeleton.skeleton.setFlipX(parent.flipState);
        }
        // Freeze supports are drawn only while the view's freezeTimer runs.
        if(name.contains("freezeEnemy")){
            if(ViewGameplay.getInstance().freezeTimer.isEnabled()) {
                SpineSkeleton.draw(gl, animation.spineSkeleton.skeleton, pos);
            }
        }else {
            SpineSkeleton.draw(gl, animation.spineSkeleton.skeleton, pos);
        }
        drawOverlay(gl, pos);
        if (pathWay != null) {
            pathWay.debugDraw(gl, pos);
        }
        if (Debug.enabled) {
            collision.paint(gl, pos);
            if (shootRadius > 0) {
                Bitmap.drawCircle(gl, shadowPoint, shootRadius, 2, 50, 255, 0, 255, 255, pos);
            }
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if(aoeEffect!=null){
            aoeEffect.stop();
        }
        linkedPlayers.clear();
        PlayerCardManager.getInstance().removeSupport(this);

    }

    @Override
    public EnemyCustomAnimPlayer.updateStates getPlayerState() {
        return updateState;
    }

    /**
     * Keeps the current target while it is alive and its bounding box position is within 1000.
     * Otherwise it scans the whole list; later entries overwrite earlier ones, so the last valid
     * enemy within 1000 of its position wins. It returns null when none qualifies.
     */
    public final EnemyCustomAnim findTargetAnim(){

        if (targetAnim != null && targetAnim.currentHP > 0 && Utility.distance(position, targetAnim.boundingBoxPosition) < 1000) {
            return targetAnim;
        }

        ArrayList<EnemyCustomAnim> enemies = ViewGameplay.getInstance().freezableEnemies;
        EnemyCustomAnim found = null;
        for( int i=0;i<enemies.size();i++){
            EnemyCustomAnim currentAnim = enemies.get(i);
            if (Utility.distance(position, currentAnim.position) < 1000 && isValidTarget(currentAnim)) {
                found = currentAnim;
            }
        }
        return found;
    }




    @Override
    public void rotateAimBone() {
        // With no target, each bone rests at 0, or at 180 when flipped. With a target, the angle
        // comes from EnemyUtils.
        for (int i = 0; i < targetBones.length; i++) {
            boolean flipped = animation.spineSkeleton.skeleton.getFlipX();

            float rest = flipped ? 180f : 0f;

            if (targetAnim != null) {
                rest = EnemyUtils.getAngleTowards(this, targetBones[i], targetPosition);
            }

            boneRestAngles[i] = Utility.normalizeAngle(targetBones[i].getRotation());
            boneTargetAngles[i] = Utility.normalizeAngle(rest);
            // A flipped skeleton mirrors the target angle as 180 minus it, so a target angle of 30
            // becomes 150. The factor 0.5 blends halfway between the current and target angle on
            // each call.
            float smoothAngle = Utility.lerpAngle(boneRestAngles[i], flipped ? 180f - boneTargetAngles[i] : boneTargetAngles[i], 0.5f);
            targetBones[i].setRotation(smoothAngle);
        }
    }


    public void setGameplayState() {
        EnemyCustomAnimPlayer.updateStates state = EnemyCustomAnimPlayer.updateStates.gameplay;
    }

    public final boolean isValidTarget(EnemyCustomAnim target) {
        if (target.isAerialEnemy) {
            return canAttackAerialEnemies;
        }
        return canAttackGroundEnemies;
    }

    @Override
    public void onCustomAnimationEvent(int eventId, float value, String data) {
        super.onCustomAnimationEvent(eventId, value, data);
        // data is compared ignoring case. The explosion is centred on shadowPoint with an impact
        // radius of 1.
        if (data.equalsIgnoreCase("explode")) {

            spawnExplosion(explosionVFXData, explosionWidth, explosionHeight, explosiveDamage2, 1);
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity entity) {
        super.onExternalEvent(eventID, entity);
        // Event 459 attaches with isDeselect true, so players in range are still buffed but the
        // unit is then removed. Event 622 attaches normally, and event 621 calls setGameplayState.
        switch (eventID) {
            case 459: {
                attachToEntity(entity, true);
                break;
            }
            case 622: {
                attachToEntity(entity, false);
                break;
            }
            case 621: {
                setGameplayState();
                break;
            }
        }
    }

    public final void attachToEntity(Entity entity, boolean isDeselect) {
        // Only the first drop from selected state moves the unit to the touch point, switches it
        // to gameplay and starts the timer. Later calls skip this block.
        if (updateState == EnemyCustomAnimPlayer.updateStates.selected) {
            // A held unit follows the pointer, so it is let go where the pointer is now.
            position.x = Utility.toGameX(GameManager.getTouchX());
            position.y = Utility.toGameY(GameManager.getTouchY());
            updateAnimAndTrails();
            updateState = EnemyCustomAnimPlayer.updateStates.gameplay;
            if (!adrenalineTimer.isEnabled()) {
                adrenalineTimer.start();
            }
        }

        if (entity != null) {
            position.x = entity.position.x;
            position.y = entity.position.y;
            updateAnimAndTrails();
            shadowPoint.x = animation.spineSkeleton.skeleton.findBone("shadow").getWorldX();
            shadowPoint.y = animation.spineSkeleton.skeleton.findBone("shadow").getWorldY();
            // The unit is lifted so its shadow bone sits at the entity's collision centre height.
            // For example, with a collision height of 100 and a root-to-shadow distance of 30, y
            // rises by 20. The pose is then updated again so shadowPoint reflects the shift.
            float offset = Math.abs(animation.spineSkeleton.skeleton.getRootBone().getWorldY() - shadowPoint.y);
            position.y = position.y + collision.getHeight() / 2.0f - offset;
            updateAnimAndTrails();
        }
        shadowPoint.x = animation.spineSkeleton.skeleton.findBone("shadow").getWorldX();
        shadowPoint.y = animation.spineSkeleton.skeleton.findBone("shadow").getWorldY();
        ArrayList<EnemyCustomAnimPlayer> players = PlayerCardManager.getInstance().getActivePlayers();
        for (int i = 0; i < players.size(); i++) {
            tempPoint.x = players.get(i).position.x;
            tempPoint.y = players.get(i).bottom;
            // The range test uses each player's x and bottom edge against the shadow point, which
            // gives a circle of radius shootRadius.
            boolean buffArea = Utility.distance(tempPoint, shadowPoint) <= shootRadius;
            if (buffArea) {
                linkedPlayers.add(players.get(i));
                players.get(i).applySupport(this, this.entityMapInfo.attributes);
            }
        }
        // && binds before ||. The unit is removed when isDeselect is true, or when an adrenaline
        // unit linked nobody; otherwise it pays its cost.
        if (linkedPlayers.size() == 0 && name.contains("adrenaline")||isDeselect) {
            setRemove(true);

        } else {
            if (name.contains("adrenaline")) {
                SoundManager.playSound(224, false);
                if(aoeEffect!=null){
                    aoeEffect.stop();
                }
                markAdrenalineUsed();
            }
            // playerCard must be set before this branch runs, because its id and cost are read
            // here.
            if (playerCard.numericId == FREEZE_ENEMY_ID) {
                SoundManager.playSound(223, false);
                ViewGameplay.getInstance().freezeEnemies();
            }
            TutorialManager.getInstance().advanceClickSwitch(playerCard.numericId);
            PolygonMap.getInstance().getPlayer().drainPowerCells(playerCard.cost, this);
            PlayerCardManager.getInstance().deselectAll();
        }
        // The drop animation plays on every attach when enabled, including attaches that remove
        // the unit.
        if(playDropSound) {
            animation.setAnimation(PlatformService.getId("drop"), false, 1);
        }
    }

    public final void spawnExplosion(VFXData data, float width, float height, float damage, float impactRadius) {
        new ExplosionFrame().spawn(shadowPoint, width, height, "playerExplosion", damage, data, impactRadius);
    }
}
