/*
 * Runs a player unit on the tower-defence board: tapping picks it up, it follows the touch point
 * while held, and release drops it onto a PlayerCell, where it aims at nearby enemies and fires
 * through its BulletSpawner children. updateEnemyStep runs every frame and branches on the
 * updateStates value kept by setState, which also adds the unit to or removes it from
 * ViewGameplay.touchableObjects and PlayerCardManager. A stun starts when updateDamageModifiers
 * sees an active modifier, moves the unit into the stunned state, and is broken by taps counted in
 * onTap, while onVFXEvent swaps the freeze visuals. applySupport can start a timed adrenaline
 * boost that overrides spawner settings and enlarges the skeleton until adrenalineTimer fires.
 * While the unit is dragged, onPlayerCellAssigned supplies a candidate cell that paint previews
 * and release attaches to.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyCustomAnimPlayer extends EnemyCustomAnim
{

    /**
     * Set once in the static block at the end of the class, so they are ready before any
     * constructor runs; idleAnim starts the press skeleton and pressAnim's completion turns
     * pressed on.
     */
    public static final int idleAnim;
    public static final int pressAnim;
    /**
     * While true, paint draws the press skeleton above the unit and hitTest uses the press
     * skeleton's boxes instead of the unit's own collision.
     */
    public boolean pressed = false;
    /**
     * Receives event 622 when the unit is released; it is cleared when the unit is picked up, so a
     * tap stops that notification.
     */
    public EnemyCustomAnim linkedEnemy;
    /**
     * When this 5 second timer fires in updateEnemyStep, the adrenaline boost ends and every
     * BulletSpawner child is rebuilt from its own attributes.
     */
    public Timer adrenalineTimer = new Timer(5.0f);
    public int adrenalineAnim = PlatformService.getId("adrenaline");
    public int hurtAnim = PlatformService.getId("hurt");
    /**
     * After two taps break a stun this 0.8 second timer starts, and stunReady stays false until it
     * finishes.
     */
    public Timer stunTimer = new Timer(0.8f);
    public boolean stunReady = true;
    /**
     * idleFrames counts frames spent in the selected state and is compared with idleThreshold both
     * for dragging and for deciding a press in setState.
     */
    public int idleFrames = 0;
    public int idleThreshold = 8;
    public int dieAnim;
    /**
     * Blocks pickup in onTap; the adrenaline expiry path clears it.
     */
    public boolean locked;
    public Bone adrenalineBone;
    public SkeletonAnimation pressSkeleton;
    /**
     * Half-transparent white tint applied to every state except gameplay, which uses full white.
     */
    public Color normalTint = new Color(1, 1, 1, .5f);
    public PlayerCard playerCard;
    public int celebrationAnim;
    public updateStates state;
    public AdditiveVFX adrenalineVfx;
    public VFX auraVfx;
    public boolean celebrating;
    public int stunHits;
    /**
     * Separate from the inherited isFrozen flag; it only blocks targeting and is cleared on
     * entering the stunned branch and when the hurt animation completes.
     */
    public boolean frozen;
    public VFX stunVfx;
    /**
     * Collision built over pressSkeleton rather than the unit's own skeleton, so press hits are
     * tested against the press overlay's boxes.
     */
    public CollisionSpine collisionSpine;
    /**
     * homeCell is where a drop with no candidate returns the unit, cell is where gameplay pins its
     * position, and targetCell is the drop candidate; updateEnemyStep clears targetCell every
     * frame, so it holds only when onPlayerCellAssigned sets it again after the step.
     */
    public PlayerCell homeCell = null;
    public PlayerCell cell = null;
    public PlayerCell targetCell = null;
    public boolean adrenalineActive;
    /**
     * Bounding-box position of the last engaged enemy; it drives facing, the aim bones and the
     * debug ray, and an x of 0 is treated as not yet set when flipping.
     */
    public Point targetPosition = new Point();
    public EnemyCustomAnim target;

    /**
     * Puts an AABB collision on the "playerLayer" tag, builds the press skeleton with its own
     * CollisionSpine, and looks up the die and celebration ids and the bone the aura VFX attaches
     * to.
     */
    public EnemyCustomAnimPlayer(SkeletonResources res, EntityMapInfo entityMapInfo)
    {
        super(res, entityMapInfo);
        new Color(0, 1, 0, .5f);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setCollisionTag("playerLayer");

        GUIObject.create(999, "CloseBtn", (int) position.x, (int) position.y, 100, 100);

        pressSkeleton = new SkeletonAnimation(this, BitmapCacher.unitEffectSkeleton);
        collisionSpine = new CollisionSpine(pressSkeleton.spineSkeleton.skeleton);
        pressSkeleton.setAnimation(idleAnim, false, -1);

        dieAnim = PlatformService.getId("die");

        celebrationAnim = PlatformService.getId("celebration");
        adrenalineBone = animation.spineSkeleton.skeleton.findBone("adrinalineBone");
    }

    public PlayerCell getTargetCell()
    {
        return targetCell;
    }

    public PlayerCell getHomeCell()
    {
        return homeCell;
    }

    /**
     * Taps go first to a stun, then to a selected card with ownerType 1, and only then pick the
     * unit up. During the tutorial, pickup also requires the current cell, or else the home cell,
     * to pass isEnabled().
     */
    public void onTap()
    {

        if (isStunned)
        {
            stunHits++;
        } else
        {
            // The tutorial is told about every tap that is not used up by a stun, before deciding
            // whether the tap places a card or picks the unit up.
            TutorialManager.getInstance().advanceTouchSwitch(uniqueId.intValue());
            PlayerCard card = PlayerCardManager.getInstance().getCurrentCard();
            // A selected card with ownerType 1 is placed at this unit's position and the unit
            // itself stays where it is.
            if (card != null && card.ownerType == 1)
            {
                card.placeOn(null, position);
            } else
            {
                if (state == updateStates.gameplay && !locked)
                {
                    if (TutorialManager.getInstance().isEnabled())
                    {
                        if (cell != null)
                        {
                            if (!cell.isEnabled())
                            {
                                return;
                            }
                        } else if (homeCell != null && !homeCell.isEnabled())
                        {
                            return;
                        }
                    }

                    // selected keeps the touch and card-manager registrations, and both cells drop
                    // their occupant so another unit can take them while this one is held.
                    setState(updateStates.selected);
                    if (cell != null) cell.occupant = null;
                    if (homeCell != null) homeCell.occupant = null;
                    linkedEnemy = null;
                }
            }
        }
    }

    /**
     * Drops a held unit: with a candidate cell it moves there, pays the card cost from the
     * player's power cells and marks the cell occupied; without one it goes back to homeCell.
     */
    public final void release()
    {
        if (targetCell != null)
        {
            // The tutorial advances only when the unit lands on a cell different from its current
            // home.
            if (homeCell != null && !targetCell.equals(homeCell))
            {
                TutorialManager.getInstance().advanceClickSwitch(playerCard.numericId);
            }

            playerCard.playVocal();
            setState(updateStates.gameplay);

            // attachToCell makes targetCell the new homeCell as well, so later drops with no
            // candidate return here.
            attachToCell(targetCell);
            PolygonMap.getInstance().getPlayer().drainPowerCells(playerCard.cost, this);
            targetCell.setState(PlayerCell.states.occupied);
            targetCell = null;
        } else
        {
            if (homeCell != null)
            {
                homeCell.setState(PlayerCell.states.occupied);
                homeCell.occupant = this;
                attachToCell(homeCell);
            }
        }

        // A unit with neither cell after the drop is deactivated, which removes it through
        // onActiveChanged.
        if (cell == null && homeCell == null)
        {
            onActiveChanged(true);
        }


        if (linkedEnemy != null)
        {
            // Event 622 is sent to the linked enemy, and it is the same id that triggers release
            // in onExternalEvent.
            linkedEnemy.onExternalEvent(622, this);
            linkedEnemy = null;
        }

        // On the homeCell path the state is still selected here, so this call is what returns the
        // unit to gameplay and evaluates the short-press rule.
        if (state == updateStates.selected) setState(updateStates.gameplay);

    }

    /**
     * animToSetId is the resting animation, and rotateAimBone aims only when the current animation
     * is something else.
     */
    public final void playDefaultAnim()
    {
        animation.setAnimation(animToSetId, false, -1);
    }

    @Override
    public void updateEnemyStep()
    {
        // Expiry undoes setSpawnerValue by nulling each spawner's overrides and reinitializing it
        // from its entityMapInfo attributes, then stops both adrenaline VFX.
        if (adrenalineTimer.update())
        {
            locked = false;
            adrenalineActive = false;
            adrenalineTimer.stop();
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i) instanceof BulletSpawner)
                {
                    Debug.log(" " + children.get(i));
                    ((BulletSpawner) children.get(i)).configOverrides = null;
                    ((BulletSpawner) children.get(i)).initialize(children.get(i).entityMapInfo.attributes);
                }
            }
            if (adrenalineVfx != null)
            {
                adrenalineVfx.stop();
                adrenalineVfx = null;
            }
            if (auraVfx != null)
            {
                auraVfx.setRemove(true);
                auraVfx = null;

            }

        }
        syncBoundingBoxPosition();
        updateTimers();


        switch (state)
        {
            // While held, the unit is the pressed player for the view and any damage modifier is
            // dropped each frame, so a held unit cannot become stunned.
            case selected:
                ViewGameplay.setPressedPlayer(this);
                activeModifier = Bullet.damageModifiers.none;
                idleFrames++;
                // For the first idleThreshold frames the unit stays put; with the threshold of 8,
                // it starts following the touch, converted to game coordinates, on frame 9, and
                // the press overlay is turned off.
                if (idleFrames > idleThreshold)
                {
                    pressed = false;
                    position.x = Utility.toGameX(GameManager.getTouchX());
                    position.y = Utility.toGameY(GameManager.getTouchY());
                }
                animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
                animation.update();
                collision.update();
                // Clearing both cells each frame means a held unit has no cell and no stale drop
                // candidate until onPlayerCellAssigned supplies one.
                cell = null;
                targetCell = null;
                // Target lookup here only chooses whether to show the resting animation; clearing
                // target afterwards makes the next lookup rescan instead of keeping an old enemy.
                target = findTarget();
                if (target == null) playDefaultAnim();
                target = null;
                return;
            case inCard:
                break;
            case gameplay:
                // The unit is pinned to its cell with y offset by half its collision height; for a
                // cell at y 400 and a height of 120 it sits at y 340.
                idleFrames = 0;
                if (cell != null)
                {
                    position.x = cell.position.x;
                    position.y = cell.position.y - collision.getHeight() / 2;
                } else if (homeCell != null)
                {
                    position.x = homeCell.position.x;
                    position.y = homeCell.position.y - collision.getHeight() / 2;
                }
                break;
            case stunned:
                stunReady = false;
                frozen = false;
                idleFrames = 0;

                // On the first stunned frame, freeze_start is spawned and stunHits resets. The
                // freeze_start VFX event later replaces it with the looping freeze_loop in
                // onVFXEvent.
                if (stunVfx == null)
                {
                    stunHits = 0;
                    stunVfx = VFX.createVFX(PlatformService.getId("freeze_start"), position.x, bottom, false, 1, 0, 2.0f, false, this);

                }
                // Once the stunHits check clears isStunned, the state returns to gameplay on the
                // next stunned frame.
                if (!isStunned) setState(updateStates.gameplay);

                // The freeze VFX is kept at the unit's x and its bottom edge each frame.
                if (stunVfx != null)
                {
                    stunVfx.position.x = position.x;
                    stunVfx.position.y = bottom;
                }
                break;
            case victory:
                break;
        }
        // With no HP or no shootRadius, only the skeleton and collision are updated, with no
        // targeting or aiming.
        if (currentHP <= 0 || shootRadius == 0)
        {
            animation.update();
            collision.update();
        } else
        {
            // A time scale of 0 halts the skeleton animation while frozen or stunned.
            if (isFrozen || isStunned)
            {
                idleFrames = 0;
                animation.spineSkeleton.setTimeScale(0);
                // While isStunned is set, each tap in onTap adds to stunHits, and two taps end it. This
                // restarts stunTimer and swaps the freeze VFX for freeze_end. It also keeps
                // stunReady false until stunTimer finishes.
                if (isStunned && stunHits >= 2)
                {
                    animation.spineSkeleton.setTimeScale(1);
                    stunTimer.start();
                    activeModifier = Bullet.damageModifiers.none;
                    stunHits = 0;
                    isStunned = false;
                    stunVfx.setRemove(true);
                    stunVfx = null;
                    stunVfx = VFX.createVFX(PlatformService.getId("freeze_end"), position.x, bottom, false, 1, 0, 2.0f, false, this);
                    Debug.log("is Stunned false" + isStunned);
                }
            }
            // stunReady going true again allows setState's short-press rule to apply.
            if (stunTimer.update())
            {
                stunReady = true;
            }

            // Moving to stunned keeps the touch registration, so taps still reach onTap and can
            // count toward stunHits.
            if (isStunned)
            {
                setState(updateStates.stunned);
            }


            // Adrenaline draws the unit 1.2 times larger; a scale of 1.0 becomes 1.2.
            if (adrenalineActive)
            {
                animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * 1.2f, getScaleY() * 1.2f);
            } else
            {
                animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            }
            // Any of the four flags stops target search and clears target, which also stops
            // bulletSpawnerEvent from firing bullets.
            if (!isStunned && !isFrozen && !celebrating && !frozen)
            {
                target = findTarget();
                if (target != null)
                {
                    engageTarget(target);
                } else
                {
                    playDefaultAnim();
                }
                // The unit faces right of itself when the target is to its right, and keeps its
                // facing while targetPosition.x is 0.
                if (targetPosition.x != 0)
                    animation.spineSkeleton.skeleton.setFlipX(targetPosition.x > position.x);

            } else
            {
                target = null;
            }
            // targetCell is cleared after the update so a stale drop candidate is not drawn by
            // paint.
            rotateAimBone();
            animation.update();
            collision.update();
            targetCell = null;
        }
    }

    @Override
    public void updateDamageModifiers()
    {
        // The contact damage timer is stopped once it has elapsed.
        if (contactDamageTimer.hasElapsed()) contactDamageTimer.stop();
        // Any active damage modifier stuns the player
        if (activeModifier != Bullet.damageModifiers.none)
        {
            Debug.log("is Stunned true" + isStunned);
            isStunned = true;
        }

        // Expiry restores modifierScale and the modifier but does not clear isStunned; that happens only
        // at the stunHits check.
        if ((modifierTimer != null) && modifierTimer.update())
        {
            modifierTimer.stop();
            modifierScale = 1.0f;
            activeModifier = Bullet.damageModifiers.none;
        }
    }

    /**
     * This does nothing while isRemoved() holds. Gameplay registers the unit once in ViewGameplay.touchableObjects and
     * with PlayerCardManager. Selected and stunned keep those registrations, while inCard and
     * victory remove them.
     */
    public void setState(updateStates nextState)
    {
        if (isRemoved())
            return;
        if (nextState == updateStates.gameplay)
        {
            // Gameplay is drawn at full opacity, while every other state uses the half-transparent
            // normalTint.
            tintColor = Color.WHITE;

            // The contains check keeps repeated gameplay transitions from adding the unit twice.
            if (!ViewGameplay.touchableObjects.contains(this))
            {
                ViewGameplay.touchableObjects.add(this);
            }
            PlayerCardManager.getInstance().addActivePlayer(this);
            // Releasing after fewer than idleThreshold frames in the selected state counts as a
            // press. With idleThreshold 8, a release after 5 frames sets pressed, and one after 8
            // or more clears it. This only applies when stunReady is true and
            // TutorialManager.getInstance().isEnabled() is false.
            if (idleFrames > 0 && stunReady && !TutorialManager.getInstance().isEnabled())
                pressed = idleFrames < idleThreshold;

            // Resetting here makes the next selection count its frames from zero.
            idleFrames = 0;
        } else
        {
            tintColor = normalTint;
            if (nextState != updateStates.selected && nextState != updateStates.stunned)
            {
                PlayerCardManager.getInstance().removeActivePlayer(this);
                ViewGameplay.touchableObjects.remove(this);
            }
        }
        state = nextState;
    }

    /**
     * Makes the given cell both home and current cell and claims it; the argument must be
     * non-null, since its occupant is set right away.
     */
    public final void attachToCell(PlayerCell friendlyCell)
    {
        homeCell = friendlyCell;
        cell = homeCell;
        cell.occupant = this;
    }

    /**
     * Stores the overrides on each BulletSpawner child and applies them at once; the adrenaline
     * expiry path in updateEnemyStep reverses this.
     */
    public final void setSpawnerValue(DictionaryKeyValue<String, String> configOverrides)
    {
        // With no children, overrides are silently ignored.
        if (children != null)
        {
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i) instanceof BulletSpawner)
                {
                    Debug.log(" " + children.get(i));
                    ((BulletSpawner) children.get(i)).configOverrides = configOverrides;
                    ((BulletSpawner) children.get(i)).applyOverrides(configOverrides);

                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        if (tintColor != null) animation.spineSkeleton.skeleton.setColor(tintColor);
        SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        if (targetCell != null)
        {
            // The skeleton is moved to the candidate cell, offset by half the collision height as
            // in gameplay, and its world transform recomputed before the second draw.
            animation.spineSkeleton.skeleton.setPosition(targetCell.position.x, targetCell.position.y - collision.getHeight() / 2);
            animation.spineSkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.draw(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);

        }
        drawOverlay(polygonSpriteBatch, point);
        if (pathWay != null) pathWay.debugDraw(polygonSpriteBatch, point);
        if (pressed)
        {
            // The pair of offsets must stay equal, or position.y drifts every rendered frame. For
            // example, with pressSkeleton.getHeight() = 150, the press skeleton is updated 100 units higher
            // and the position is then restored.
            position.y -= (pressSkeleton.getHeight() / 1.5f);
            pressSkeleton.update();
            collisionSpine.update();

            position.y += (pressSkeleton.getHeight() / 1.5f);

            SpineSkeleton.draw(polygonSpriteBatch, pressSkeleton.spineSkeleton.skeleton, point);
            if (Debug.debugDraw)
                collisionSpine.paint(polygonSpriteBatch, point);
        }
        if (Debug.debugDraw)
        {
            Bitmap.drawRay(polygonSpriteBatch, position.x, position.y, (float) Utility.angle(position, targetPosition), 800, point);
            collisionSpine.paint(polygonSpriteBatch, point);
            collision.paint(polygonSpriteBatch, point);
            if (shootRadius > 0)
                Bitmap.drawCircle(polygonSpriteBatch, position, shootRadius, 2, 50, 255, 0, 255, 255, point);
        }

    }

    @Override
    public void onRemove()
    {
        if (adrenalineVfx != null)
        {
            adrenalineVfx.stop();
            adrenalineVfx = null;
        }
        if (auraVfx != null)
        {
            auraVfx.setRemove(true);
            auraVfx = null;

        }
        PlayerCardManager.getInstance().removeActivePlayer(this);
        // The unit's guns (type 353 children, added by its card) leave play with it.
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i).type == 353) children.get(i).setRemove(true);
        }
        super.onRemove();
    }

    @Override
    public updateStates getPlayerState()
    {
        return state;
    }

    /**
     * Keeps the current target while its currentHP is above 0 and its boundingBoxPosition is within
     * shootRadius. Otherwise it scans freezableEnemies, where the last match wins and a ground
     * candidate beats an aerial one.
     */
    public final EnemyCustomAnim findTarget()
    {
        EnemyCustomAnim aerialCandidate = null, groundCandidate = null;

        // The kept target is range-checked by its boundingBoxPosition, while the scan below uses
        // each enemy's position.
        if (target != null &&
                target.currentHP > 0 &&
                Utility.distance(position, target.boundingBoxPosition) < shootRadius)
        {
            return target;
        }


        ArrayList<EnemyCustomAnim> possibleEnemies = ViewGameplay.getInstance().freezableEnemies;
        for (int i = 0; i < possibleEnemies.size(); i++)
        {
            EnemyCustomAnim iterateEnemy = possibleEnemies.get(i);
            if (Utility.distance(position, iterateEnemy.position) < shootRadius && canTarget(iterateEnemy))
            {
                // An aerial enemy counts as a ground candidate only once its warningIndicator
                // exists and has stopped playing.
                if (iterateEnemy.isAerialEnemy)
                {
                    if (iterateEnemy.warningIndicator != null && !iterateEnemy.warningIndicator.isPlaying())
                    {
                        groundCandidate = iterateEnemy;
                    }
                } else
                {
                    groundCandidate = iterateEnemy;
                }
            }
            // Aerial candidates are not checked against shootRadius or canTarget; for enemies [A
            // ground in range, B aerial with its warning playing], groundCandidate is A,
            // aerialCandidate is B, and A is returned.
            if (iterateEnemy.isAerialEnemy && (iterateEnemy.warningIndicator == null || iterateEnemy.warningIndicator.isPlaying()) && iterateEnemy.isNormalAnimation())
            {
                aerialCandidate = iterateEnemy;
            }
        }

        if (groundCandidate != null)
        {
            return groundCandidate;
        } else
        {
            return aerialCandidate;
        }
    }

    /**
     * Animate aim bones towards the target position
     */
    @Override
    public void rotateAimBone()
    {
        for (int i = 0; i < targetBones.length; i++)
        {
            // Without a target the goal is 0 when flipped and 180 otherwise; a real angle to
            // targetPosition is used only when a target exists and the resting animation is not
            // playing.
            float targetAngle = 0;

            boolean isFlipX = animation.spineSkeleton.skeleton.getFlipX();
            if (isFlipX)
                targetAngle = 0;
            else
                targetAngle = 180;
            if (target != null) if (animation.currentAnimation != animToSetId)
                targetAngle = EnemyUtils.getAngleTowards(this, targetBones[i], targetPosition);
            // The rest angle is read from the bone's current rotation every frame, so each blend
            // starts from where the last one left off.
            boneRestAngles[i] = Utility.normalizeAngle(targetBones[i].getRotation());
            boneTargetAngles[i] = Utility.normalizeAngle(targetAngle);

            boolean shouldAnimateAim = true;
            if (target != null)
            {
                // With a target, goal angles of magnitude 20 degrees or less are set directly
                // instead of blended.
                if (!(Math.abs(targetAngle) > 20)) shouldAnimateAim = false;
            }

            if (isStunned) shouldAnimateAim = false;
            if (shouldAnimateAim)
            {
                // Unflipped units mirror the goal with 180 minus the angle, so a goal of 30
                // becomes 150; the bone then moves toward it with factor .5 each frame.
                float newAngle = Utility.lerpAngle(boneRestAngles[i], isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]), .5f);
                targetBones[i].setRotation(newAngle);
                if (target != null)
                {
                    float diff = boneRestAngles[i] - (isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]));
                    diff = Math.abs(diff);
                }
            } else
            {
                targetBones[i].setRotation(isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]));
                if (target != null)
                {
                    float diff = boneRestAngles[i] - (isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]));
                    diff = Math.abs(diff);
                }
            }

        }
    }

    public PlayerCell getCell()
    {
        return cell;
    }

    public void setLinkedEnemy(EnemyCustomAnim enemyCustomAnim)
    {
        linkedEnemy = enemyCustomAnim;
    }

    @Override
    public void onCustomAnimationComplete(int animID)
    {
        super.onCustomAnimationComplete(animID);
        if (animID == celebrationAnim)
        {
            ViewGameplay.getInstance().startTimer();
        } else if (animID == dieAnim)
        {
            onActiveChanged(true);
            PlayerCardManager.getInstance().removeActivePlayer(this);

            if (cell != null) cell.occupant = null;
            if (homeCell != null) homeCell.occupant = null;
            if (targetCell != null) targetCell.occupant = null;

            ViewGameplay.touchableObjects.remove(this);
        }
        if (animID == pressAnim)
        {
            pressed = true;
            onActiveChanged(true);
        }

        if (animID == hurtAnim)
        {
            frozen = false;
            playDefaultAnim();
        }


    }

    /**
     * Records the enemy's bounding-box position for aim and facing, then plays the adrenaline or
     * shooting animation, whose bulletSpawnerEvent does the firing.
     */
    public final void engageTarget(EnemyCustomAnim enemy)
    {
        targetPosition.x = enemy.boundingBoxPosition.x;
        targetPosition.y = enemy.boundingBoxPosition.y;

        if (adrenalineActive)
        {
            animation.setAnimation(adrenalineAnim, false, -1);
        } else
        {
            animation.setAnimation(shootEffectId, false, -1);
        }
    }

    @Override
    public boolean hitTest(float x, float y)
    {
        if (pressed)
            return collisionSpine.getBoxNameAt(x, y).equalsIgnoreCase("boundingBox");

        return super.hitTest(x, y);
    }

    @Override
    public void onPlayerCellAssigned(PlayerCell targetCell)
    {
        this.targetCell = targetCell;
    }

    /**
     * The support is chosen by substring of its name, with adrenaline checked first: adrenaline
     * boosts for 5 seconds with spawner overrides and two VFX, rangeEnhancer sets shootRadius to
     * 1500 with no timer, and any other name applies only the spawner overrides.
     */
    public void applySupport(EnemyCustomAnimPlayerSupport support, DictionaryKeyValue<String, String> configOverrides)
    {
        if (support.name.contains("adrenaline"))
        {
            adrenalineActive = true;
            adrenalineTimer.setDuration(5);
            adrenalineTimer.start();
            setSpawnerValue(configOverrides);
            if (adrenalineVfx == null)
            {
                adrenalineVfx = AdditiveVFX.create(PlatformService.getId("SC_adrenalineEffect3"), position.x, position.y, false, -1, 0f, 1.6f, false, 255, 255, 255, 255, 0, this, true, animation.spineSkeleton.skeleton.findBone("shadow"));
            }

            if (auraVfx == null)
            {
                // The aura VFX is looked up as an underscore plus the card id, attached to
                // adrenalineBone, and mirrored when the target is to the left.
                auraVfx = VFX.createVFX(PlatformService.getId("_" + playerCard.getId()), adrenalineBone, true, 1, targetPosition.x < position.x, this);
            }
            if (auraVfx != null) auraVfx.vfxSize = 50f;
            support.markAdrenalineUsed();
        } else if (support.name.contains("rangeEnhancer"))
        {
            shootRadius = 1500;

        } else
        {
            setSpawnerValue(configOverrides);
        }
    }

    @Override
    public void reduceHealth(Entity instance, float damage)
    {
        // A unit being held takes no damage, and its damage modifier is cleared afterwards so
        // updateDamageModifiers does not set isStunned.
        if (state == updateStates.selected) damage = 0;
        // A destroyable CustomBullet whose target is not this unit's homeCell deals no damage.
        if (homeCell != null && instance instanceof CustomBullet)
        {
            CustomBullet bullet = (CustomBullet) instance;
            if (bullet.isDestroyable() && !bullet.target.equals(homeCell))
            {
                damage = 0;
            }
        }

        if (damage > 0) super.reduceHealth(instance, damage);
        if (state == updateStates.selected) activeModifier = Bullet.damageModifiers.none;
        // The die animation is requested on every hit while currentHP is 0 or less; onCustomAnimationComplete then
        // deactivates the unit and frees its cells.
        if (currentHP <= 0)
        {
            animation.setAnimation(PlatformService.getId("die"), false, 1);

        }
    }

    @Override
    public void onActiveChanged(boolean activeChanged)
    {
        super.onActiveChanged(activeChanged);
        if (!activeChanged) Debug.log("asdasdas");
        // A unit with no cell at all leaves play (onRemove unregisters it).
        if (activeChanged && cell == null && homeCell == null) setRemove(true);

    }

    /**
     * Chooses the aerial or ground permission flag by the enemy's kind.
     */
    public final boolean canTarget(EnemyCustomAnim enemy)
    {
        if (enemy.isAerialEnemy)
        {
            return canAttackAerialEnemies;
        } else
        {
            return canAttackGroundEnemies;
        }
    }

    @Override
    public void onCustomAnimationEvent(int eventId, float time, String eventName)
    {
        if (eventName.contains("bulletSpawnerEvent"))
        {
            if (target != null && state == updateStates.gameplay)
            {
                super.onCustomAnimationEvent(eventId, time, eventName);
            }
        } else
        {
            super.onCustomAnimationEvent(eventId, time, eventName);
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity instigator)
    {
        super.onExternalEvent(eventId, instigator);
        switch (eventId)
        {
            case 622:
                release();
                break;
            case 460:
                reduceHealth(instigator, instigator.damage);
                break;

            case 456:
                onActiveChanged(true);
                Game.playMenuSound();
                break;

            case 621:
                onTap();
                break;
            case 458:
                // celebrating stops the target search in updateEnemyStep for the rest of the
                // unit's life, since nothing shown clears it.
                celebrating = true;
                animation.setAnimation(celebrationAnim, false, 3);


                PlayerCardManager.getInstance().removeActivePlayer(this);
                ViewGameplay.touchableObjects.remove(this);
                break;
            case 457:
                pressed = false;
                idleFrames = 0;
                break;
            case 459:
                release();
                onActiveChanged(true);
                break;

        }
    }

    @Override
    public void onVFXEvent(VFX v, int eventId)
    {
        if (eventId == PlatformService.getId("freeze_start"))
        {
            stunVfx = VFX.createVFX(PlatformService.getId("freeze_loop"), position.x, bottom, false, -1, 0, 2.0f, false, this);
        } else if (eventId == PlatformService.getId("freeze_end"))
        {
            if (stunVfx != null)
            {
                stunVfx.setRemove(true);
                stunVfx = null;
            }
        }


        if (auraVfx != null && v.equals(auraVfx))
        {
            auraVfx.setRemove(true);
            auraVfx = null;
        }

    }

    @Override
    public void applyBulletModifier(Entity instigator, float rawDamage, CustomBullet bullet)
    {
        activeModifier = bullet.damageModifier;
        if (modifierTimer == null)
        {
            modifierTimer = new Timer(bullet.modifierDuration);
        } else
        {
            modifierTimer.setDuration(bullet.modifierDuration);
        }
        modifierTimer.start();
        modifierScale = bullet.modifierScale;

        switch (bullet.damageModifier)
        {
            // Freeze and stun bullets add back rawDamage times damageMultiplier; raw 10 with a
            // multiplier of 1.5 adds 15 HP, and the bullet is then released.
            case freeze:
                currentHP += (rawDamage * damageMultiplier);
                bullet.release();
                break;
            case stun:
                currentHP += (rawDamage * damageMultiplier);
                bullet.release();
                break;
        }
    }

    /**
     * inCard and victory do nothing in updateEnemyStep's switch, and setState treats them as
     * leaving play.
     */
    public enum updateStates
    {inCard, selected, gameplay, stunned, victory, }

    /**
     * Runs once at class initialization, filling the static animation ids before any instance
     * exists.
     */
    static
    {
        PlatformService.getId("stun");
        idleAnim = PlatformService.getId("idle");
        pressAnim = PlatformService.getId("press");
    }
}
