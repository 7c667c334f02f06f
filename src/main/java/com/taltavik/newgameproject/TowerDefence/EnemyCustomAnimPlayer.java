package com.taltavik.newgameproject.TowerDefence;

import c.b.a.s.Color;
import c.b.a.s.s.e_2;
import c.d.a.Bone;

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

    public static final int idleAnim;
    public static final int pressAnim;
    public boolean pressed = false;
    public EnemyCustomAnim linkedEnemy;
    public Timer adrenalineTimer = new Timer(5.0f);
    public int adrenalineAnim = PlatformService.c("adrenaline");
    public int hurtAnim = PlatformService.c("hurt");
    public Timer stunTimer = new Timer(0.8f);
    public boolean stunReady = true;
    public int idleFrames = 0;
    /**
     * Frame count in the selected state that separates a press from a drag.
     */
    public int idleThreshold = 8;
    public int dieAnim;
    public boolean locked;
    public Bone adrenalineBone;
    public SkeletonAnimation skeleton2;
    /**
     * This half-alpha white tint is used in every state except gameplay.
     */
    public Color normalTint = new Color(1, 1, 1, .5f);
    public PlayerCard playerCard;
    public int celebrationAnim;
    public updateStates state;
    public AdditiveVFX adrenalineVfx;
    public VFX auraVfx;
    public boolean celebrating;
    public int stunHits;
    public boolean frozen;
    public VFX freezeVfx2;
    public CollisionSpine collisionSpine;
    public PlayerCell homeCell = null;
    public PlayerCell cell = null;
    public PlayerCell targetCell = null;
    public boolean adrenalineActive;
    public Point targetPosition = new Point();
    public EnemyCustomAnim target;

    public EnemyCustomAnimPlayer(SkeletonResources res, EntityMapInfo entityMapInfo)
    {
        super(res, entityMapInfo);
        new Color(0, 1, 0, .5f);
        c1 = new CollisionSpineAABB(b.g.f, this);
        c1.a("playerLayer");

        GUIObject.create(999, "CloseBtn", (int) s.a, (int) s.b, 100, 100);

        skeleton2 = new SkeletonAnimation(this, BitmapCacher.D3);
        collisionSpine = new CollisionSpine(skeleton2.g.f);
        skeleton2.a(idleAnim, false, -1);

        dieAnim = PlatformService.c("die");

        celebrationAnim = PlatformService.c("celebration");
        adrenalineBone = b.g.f.a("adrinalineBone");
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
     * Taps go first to a stun, then to a selected card with w equal to 1, and only then pick the
     * unit up. During the tutorial, pickup also requires the current cell, or else the home cell,
     * to pass T0().
     */
    public void onTap()
    {

        if (Z3)
        {
            stunHits++;
        } else
        {
            TutorialManager.h().e(d.intValue());
            PlayerCard card = PlayerCardManager.p().h();
            if (card != null && card.w == 1)
            {
                card.a(null, s);
            } else
            {
                if (state == updateStates.gameplay && !locked)
                {
                    if (TutorialManager.h().f())
                    {
                        if (cell != null)
                        {
                            if (!cell.T0())
                            {
                                return;
                            }
                        } else if (homeCell != null && !homeCell.T0())
                        {
                            return;
                        }
                    }

                    setState(updateStates.selected);
                    if (cell != null) cell.occupant = null;
                    if (homeCell != null) homeCell.occupant = null;
                    linkedEnemy = null;
                }
            }
        }
    }

    /**
     * Dropping on a targetCell makes it the new home and current cell, and leaving the old home
     * cell notifies the tutorial. Without a targetCell, the unit returns to its homeCell. A unit
     * with no cell at all is deactivated.
     */
    public final void release()
    {
        if (targetCell != null)
        {
            if (homeCell != null && !targetCell.equals(homeCell))
            {
                TutorialManager.h().b(playerCard.e);
            }

            playerCard.i();
            setState(updateStates.gameplay);

            attachToCell(targetCell);
            PolygonMap.r().h().a((float) playerCard.n, this);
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

        if (cell == null && homeCell == null)
        {
            onActiveChanged(true);
        }


        if (linkedEnemy != null)
        {
            // Event 622 is sent to the linked enemy, and it is the same id that triggers release
            // in onEntityEvent.
            linkedEnemy.a(622, this);
            linkedEnemy = null;
        }

        if (state == updateStates.selected) setState(updateStates.gameplay);

    }

    public final void playDefaultAnim()
    {
        b.a(animToSetId, false, -1);
    }

    @Override
    public void updateEnemyStep()
    {
        // When adrenaline ends, the overrides are set to null before initialize, so each
        // BulletSpawner rebuilds from its own config without the values from applySupport.
        if (adrenalineTimer.m())
        {
            locked = false;
            adrenalineActive = false;
            adrenalineTimer.c();
            for (int i = 0; i < D.d(); i++)
            {
                if (D.a(i) instanceof BulletSpawner)
                {
                    Debug.c(" " + D.a(i));
                    ((BulletSpawner) D.a(i)).configOverrides = null;
                    ((BulletSpawner) D.a(i)).initialize(D.a(i).i.l);
                }
            }
            if (adrenalineVfx != null)
            {
                adrenalineVfx.S0();
                adrenalineVfx = null;
            }
            if (auraVfx != null)
            {
                auraVfx.b(true);
                auraVfx = null;

            }

        }
        syncBoundingBoxPosition();
        updateTimers();


        switch (state)
        {
            case selected:
                ViewGameplay.setPressedPlayer(this);
                damageModifier = Bullet.damageModifiers.none;
                idleFrames++;
                // After more than idleThreshold frames in selected, pressed is dropped and the
                // unit's position is taken from GameManager every frame.
                if (idleFrames > idleThreshold)
                {
                    pressed = false;
                    s.a = Utility.i(GameManager.j());
                    s.b = Utility.j(GameManager.k());
                }
                b.g.f.g().b(N(), O());
                b.d();
                c1.i();
                cell = null;
                targetCell = null;
                target = findTarget();
                if (target == null) playDefaultAnim();
                // Clearing target keeps bullet spawner events from firing while selected. It also
                // makes the next findTarget do a full scan instead of reusing the old target.
                target = null;
                // Returning here skips the aiming and shooting below, so a selected unit never
                // engages.
                return;
            case inCard:
                break;
            case gameplay:
                idleFrames = 0;
                if (cell != null)
                {
                    s.a = cell.s.a;
                    s.b = cell.s.b - c1.d() / 2;
                } else if (homeCell != null)
                {
                    s.a = homeCell.s.a;
                    s.b = homeCell.s.b - c1.d() / 2;
                }
                break;
            case stunned:
                stunReady = false;
                frozen = false;
                idleFrames = 0;

                // On the first stunned frame, freeze_start is spawned and stunHits resets. The
                // freeze_start VFX event later replaces it with the looping freeze_loop in
                // onVfxEvent.
                if (freezeVfx2 == null)
                {
                    stunHits = 0;
                    freezeVfx2 = VFX.a(PlatformService.c("freeze_start"), s.a, q, false, 1, 0, 2.0f, false, this);

                }
                if (!Z3) setState(updateStates.gameplay);

                if (freezeVfx2 != null)
                {
                    freezeVfx2.s.a = s.a;
                    freezeVfx2.s.b = q;
                }
                break;
            case victory:
                break;
        }
        // With no R or no shootRadius, only the skeleton and collision are updated, with no
        // targeting or aiming.
        if (R <= 0 || shootRadius == 0)
        {
            b.d();
            c1.i();
        } else
        {
            if (a4 || Z3)
            {
                idleFrames = 0;
                b.g.b(0);
                // While Z3 is set, each tap in onTap adds to stunHits, and two taps end it. This
                // restarts stunTimer and swaps the freeze VFX for freeze_end. It also keeps
                // stunReady false until stunTimer finishes.
                if (Z3 && stunHits >= 2)
                {
                    b.g.b(1);
                    stunTimer.b();
                    damageModifier = Bullet.damageModifiers.none;
                    stunHits = 0;
                    Z3 = false;
                    freezeVfx2.b(true);
                    freezeVfx2 = null;
                    freezeVfx2 = VFX.a(PlatformService.c("freeze_end"), s.a, q, false, 1, 0, 2.0f, false, this);
                    Debug.c("is Stunned false" + Z3);
                }
            }
            if (stunTimer.m())
            {
                stunReady = true;
            }

            if (Z3)
            {
                setState(updateStates.stunned);
            }


            if (adrenalineActive)
            {
                // Adrenaline enlarges the skeleton by 20 percent, so a scale of 1.0 becomes 1.2.
                b.g.f.g().b(N() * 1.2f, O() * 1.2f);
            } else
            {
                b.g.f.g().b(N(), O());
            }
            if (!Z3 && !a4 && !celebrating && !frozen)
            {
                target = findTarget();
                if (target != null)
                {
                    engageTarget(target);
                } else
                {
                    playDefaultAnim();
                }
                // targetPosition starts at 0, so facing is left unchanged until a first target has
                // been engaged.
                if (targetPosition.a != 0)
                    b.g.f.a(targetPosition.a > s.a);

            } else
            {
                target = null;
            }
            rotateAimBone();
            b.d();
            c1.i();
            targetCell = null;
        }
    }

    @Override
    public void updateDamageModifiers()
    {
        if (hitCooldown.m()) hitCooldown.c();
        // Any active damage modifier stuns the player
        if (damageModifier != Bullet.damageModifiers.none)
        {
            Debug.c("is Stunned true" + Z3);
            Z3 = true;
        }

        // Expiry restores modifierScale and the modifier but does not clear Z3; that happens only
        // at the stunHits check.
        if ((modifierTimer != null) && modifierTimer.m())
        {
            modifierTimer.c();
            modifierScale = 1.0f;
            damageModifier = Bullet.damageModifiers.none;
        }
    }

    /**
     * This does nothing while v0() holds. Gameplay registers the unit once in ViewGameplay.h0 and
     * with PlayerCardManager. Selected and stunned keep those registrations, while inCard and
     * victory remove them.
     */
    public void setState(updateStates nextState)
    {
        if (v0())
            return;
        if (nextState == updateStates.gameplay)
        {
            z = Color.f;

            if (!ViewGameplay.h0.b(this))
            {
                ViewGameplay.h0.a(this);
            }
            PlayerCardManager.p().a(this);
            // Releasing after fewer than idleThreshold frames in the selected state counts as a
            // press. With idleThreshold 8, a release after 5 frames sets pressed, and one after 8
            // or more clears it. This only applies when stunReady is true and
            // TutorialManager.h().f() is false.
            if (idleFrames > 0 && stunReady && !TutorialManager.h().f())
                pressed = idleFrames < idleThreshold;

            idleFrames = 0;
        } else
        {
            z = normalTint;
            if (nextState != updateStates.selected && nextState != updateStates.stunned)
            {
                PlayerCardManager.p().c(this);
                ViewGameplay.h0.d(this);
            }
        }
        state = nextState;
    }

    /**
     * homeCell and cell become the same object; friendlyCell must not be null.
     */
    public final void attachToCell(PlayerCell friendlyCell)
    {
        homeCell = friendlyCell;
        cell = homeCell;
        cell.occupant = this;
    }

    public final void setSpawnerValue(DictionaryKeyValue<String, String> configOverrides)
    {
        // With no D, overrides are silently ignored.
        if (D != null)
        {
            for (int i = 0; i < D.d(); i++)
            {
                if (D.a(i) instanceof BulletSpawner)
                {
                    Debug.c(" " + D.a(i));
                    ((BulletSpawner) D.a(i)).configOverrides = configOverrides;
                    ((BulletSpawner) D.a(i)).applyOverrides(configOverrides);

                }
            }
        }
    }

    @Override
    public void render(e_2 polygonSpriteBatch, Point point)
    {
        if (z != null) b.g.f.a(z);
        SpineSkeleton.a(polygonSpriteBatch, b.g.f, point);
        // While a drop cell is pending, a second copy is drawn at that cell with the same
        // half-height offset used in gameplay.
        if (targetCell != null)
        {
            b.g.f.a(targetCell.s.a, targetCell.s.b - c1.d() / 2);
            b.g.f.o();
            SpineSkeleton.a(polygonSpriteBatch, b.g.f, point);

        }
        a(polygonSpriteBatch, point);
        if (A != null) A.a(polygonSpriteBatch, point);
        if (pressed)
        {
            // The pair of offsets must stay equal, or s.b drifts every rendered frame. For
            // example, with skeleton2.b() = 150, the press skeleton is updated 100 units higher
            // and the position is then restored.
            s.b -= (skeleton2.b() / 1.5f);
            skeleton2.d();
            collisionSpine.i();

            s.b += (skeleton2.b() / 1.5f);

            SpineSkeleton.a(polygonSpriteBatch, skeleton2.g.f, point);
            if (Debug.b)
                collisionSpine.a(polygonSpriteBatch, point);
        }
        if (Debug.b)
        {
            Bitmap.a(polygonSpriteBatch, s.a, s.b, (float) Utility.a(s, targetPosition), 800, point);
            collisionSpine.a(polygonSpriteBatch, point);
            c1.a(polygonSpriteBatch, point);
            if (shootRadius > 0)
                Bitmap.a(polygonSpriteBatch, s, shootRadius, 2, 50, 255, 0, 255, 255, point);
        }

    }

    @Override
    public void onRemove()
    {
        if (adrenalineVfx != null)
        {
            adrenalineVfx.S0();
            adrenalineVfx = null;
        }
        if (auraVfx != null)
        {
            auraVfx.b(true);
            auraVfx = null;

        }
        PlayerCardManager.p().b(this);
        super.onRemove();
    }

    @Override
    public updateStates getPlayerState()
    {
        return state;
    }

    /**
     * Keeps the current target while its R is above 0 and its boundingBoxPosition is within
     * shootRadius. Otherwise it scans freezableEnemies, where the last match wins and a ground
     * candidate beats an aerial one.
     */
    public final EnemyCustomAnim findTarget()
    {
        EnemyCustomAnim aerialCandidate = null, groundCandidate = null;

        if (target != null &&
                target.R > 0 &&
                Utility.c(s, target.boundingBoxPosition) < shootRadius)
        {
            return target;
        }


        ArrayList<EnemyCustomAnim> possibleEnemies = ViewGameplay.E().freezableEnemies;
        for (int i = 0; i < possibleEnemies.d(); i++)
        {
            EnemyCustomAnim iterateEnemy = possibleEnemies.a(i);
            if (Utility.c(s, iterateEnemy.s) < shootRadius && canTarget(iterateEnemy))
            {
                if (iterateEnemy.G1)
                {
                    if (iterateEnemy.v0 != null && !iterateEnemy.v0.c())
                    {
                        groundCandidate = iterateEnemy;
                    }
                } else
                {
                    groundCandidate = iterateEnemy;
                }
            }
            // An aerial candidate is picked without the range and canTarget checks, and it is used
            // only when no ground candidate was found.
            if (iterateEnemy.G1 && (iterateEnemy.v0 == null || iterateEnemy.v0.c()) && iterateEnemy.isNormalAnimation())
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
            float targetAngle = 0;

            boolean isFlipX = b.g.f.e();
            if (isFlipX)
                targetAngle = 0;
            else
                targetAngle = 180;
            // The aim angle is computed only while a target exists and the current animation
            // differs from animToSetId. Otherwise it falls back to 0 when flipped and 180 when
            // not.
            if (target != null) if (b.d != animToSetId)
                targetAngle = EnemyUtils.a(this, targetBones[i], targetPosition);
            boneRestAngles[i] = Utility.k(targetBones[i].h());
            boneTargetAngles[i] = Utility.k(targetAngle);

            boolean shouldAnimateAim = true;
            if (target != null)
            {
                // Angles within 20 degrees of zero snap straight to the target angle; larger ones
                // go through Utility.d with a factor of 0.5.
                if (!(Math.abs(targetAngle) > 20)) shouldAnimateAim = false;
            }

            if (Z3) shouldAnimateAim = false;
            if (shouldAnimateAim)
            {
                // When not flipped, the angle is mirrored as 180 minus the value, so 30 becomes
                // 150.
                float newAngle = Utility.d(boneRestAngles[i], isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]), .5f);
                targetBones[i].a(newAngle);
                if (target != null)
                {
                    float diff = boneRestAngles[i] - (isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]));
                    diff = Math.abs(diff);
                }
            } else
            {
                targetBones[i].a(isFlipX ? boneTargetAngles[i] : (180.0f - boneTargetAngles[i]));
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
    public void onAnimComplete(int animID)
    {
        super.onAnimComplete(animID);
        if (animID == celebrationAnim)
        {
            ViewGameplay.E().v();
        } else if (animID == dieAnim)
        {
            onActiveChanged(true);
            PlayerCardManager.p().c(this);

            // All three cell references are freed because the unit may die while held, placed, or
            // over a pending drop cell.
            if (cell != null) cell.occupant = null;
            if (homeCell != null) homeCell.occupant = null;
            if (targetCell != null) targetCell.occupant = null;

            ViewGameplay.h0.d(this);
        }
        // Finishing the press animation sets pressed, which switches hitTest to collisionSpine.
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

    public final void engageTarget(EnemyCustomAnim groundCandidate)
    {
        targetPosition.a = groundCandidate.boundingBoxPosition.a;
        targetPosition.b = groundCandidate.boundingBoxPosition.b;

        if (adrenalineActive)
        {
            b.a(adrenalineAnim, false, -1);
        } else
        {
            b.a(shootEffectId, false, -1);
        }
    }

    @Override
    public boolean hitTest(float x, float y)
    {
        // While pressed, only the collisionSpine attachment named boundingBox accepts hits.
        if (pressed)
            return collisionSpine.b((int) x, (int) y).equalsIgnoreCase("boundingBox");

        return super.hitTest(x, y);
    }

    @Override
    public void onPlayerCellAssigned(PlayerCell targetCell)
    {
        this.targetCell = targetCell;
    }

    public void applySupport(EnemyCustomAnimPlayerSupport support, DictionaryKeyValue<String, String> configOverrides)
    {
        if (support.m.contains("adrenaline"))
        {
            adrenalineActive = true;
            // The duration is reset to 5 before starting, so repeated adrenaline restarts a full
            // window rather than extending the old one.
            adrenalineTimer.c(5);
            adrenalineTimer.b();
            setSpawnerValue(configOverrides);
            if (adrenalineVfx == null)
            {
                int effectId = PlatformService.c("SC_adrenalineEffect3");
                adrenalineVfx = AdditiveVFX.b(effectId, s.a, s.b, false, -1, 0f, 1.6f, false, 255, 255, 255, 255, 0, this, true, b.g.f.a("shadow"));
            }

            if (auraVfx == null)
            {
                auraVfx = VFX.a(PlatformService.c("_" + playerCard.b()), adrenalineBone, true, 1, targetPosition.a < s.a, this);
            }
            if (auraVfx != null) auraVfx.k = 50f;
            support.A2();
        } else if (support.m.contains("rangeEnhancer"))
        {
            // The range boost has no timer and stays until something else changes shootRadius.
            shootRadius = 1500;

        } else
        {
            setSpawnerValue(configOverrides);
        }
    }

    @Override
    public void onBulletSpawnerEvent(int eventId, float time, String eventName)
    {
        // Bullet spawner events are forwarded only with a target and in gameplay, so selected,
        // stunned or celebrating units do not fire.
        if (eventName.contains("bulletSpawnerEvent"))
        {
            if (target != null && state == updateStates.gameplay)
            {
                super.onBulletSpawnerEvent(eventId, time, eventName);
            }
        } else
        {
            super.onBulletSpawnerEvent(eventId, time, eventName);
        }
    }

    @Override
    public void handleHit(Entity e, float ref)
    {
        // A unit being held takes no damage, and its damage modifier is cleared afterwards so
        // updateDamageModifiers does not set Z3.
        if (state == updateStates.selected) ref = 0;
        if (homeCell != null && e instanceof CustomBullet)
        {
            CustomBullet bullet = (CustomBullet) e;
            // A destroyable CustomBullet aimed at anything other than this unit's homeCell does no
            // damage.
            if (bullet.isDestroyable() && !bullet.target.equals(homeCell))
            {
                ref = 0;
            }
        }

        if (ref > 0) super.handleHit(e, ref);
        if (state == updateStates.selected) damageModifier = Bullet.damageModifiers.none;
        // The die animation is requested on every hit while R is 0 or less; onAnimComplete then
        // deactivates the unit and frees its cells.
        if (R <= 0)
        {
            int id = PlatformService.c("die");
            b.a(id, false, 1);

        }
    }

    @Override
    public void onActiveChanged(boolean activeChanged)
    {
        super.onActiveChanged(activeChanged);
        if (!activeChanged) Debug.c("asdasdas");

    }

    public final boolean canTarget(EnemyCustomAnim iterateEnemy)
    {
        if (iterateEnemy.isAerialEnemy)
        {
            return canAttackAerialEnemies;
        } else
        {
            return canAttackGroundEnemies;
        }
    }

    @Override
    public void onEventFired(int eventId, float time, String eventData)
    {
        super.onEventFired(eventId, time, eventData);
    }

    @Override
    public void onSpineEvent(int eventId, float time, String eventName)
    {
        if (eventName.contains("bulletSpawnerEvent"))
        {
            if (target != null && state == updateStates.gameplay)
            {
                super.onSpineEvent(eventId, time, eventName);
            }
        } else
        {
            super.onSpineEvent(eventId, time, eventName);
        }
    }

    @Override
    public void onEntityEvent(int eventId, Entity instigator)
    {
        super.onEntityEvent(eventId, instigator);
        switch (eventId)
        {
            case 622:
                release();
                break;
            case 460:
                handleHit(instigator, instigator.T);
                break;

            case 456:
                onActiveChanged(true);
                Game.playMenuSound();
                break;

            case 621:
                onTap();
                break;
            case 458:
                celebrating = true;
                b.a(celebrationAnim, false, 3);


                PlayerCardManager.p().c(this);
                ViewGameplay.h0.d(this);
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
    public void onVfxEvent(VFX v, int eventId)
    {
        if (eventId == PlatformService.c("freeze_start"))
        {
            freezeVfx2 = VFX.a(PlatformService.c("freeze_loop"), s.a, q, false, -1, 0, 2.0f, false, this);
        } else if (eventId == PlatformService.c("freeze_end"))
        {
            if (freezeVfx2 != null)
            {
                freezeVfx2.b(true);
                freezeVfx2 = null;
            }
        }


        // The aura reference is dropped on any event from that VFX, so applySupport can create a
        // new one.
        if (auraVfx != null && v.equals(auraVfx))
        {
            auraVfx.b(true);
            auraVfx = null;
        }

    }

    @Override
    public void applyBulletDamage(Entity instigator, float rawDamage, CustomBullet bullet)
    {
        damageModifier = bullet.u2;
        // The modifier timer is reused and restarted on every hit, so the latest bullet's duration
        // and scale win.
        if (modifierTimer == null)
        {
            modifierTimer = new Timer(bullet.v2);
        } else
        {
            modifierTimer.c(bullet.v2);
        }
        modifierTimer.b();
        modifierScale = bullet.w2;

        switch (bullet.u2)
        {
            case freeze:
                R += (rawDamage * U);
                // Only freeze and stun bullets are released here; other modifiers leave the bullet
                // as it is.
                bullet.release();
                break;
            case stun:
                R += (rawDamage * U);
                bullet.release();
                break;
        }
    }

    public enum updateStates
    {inCard, selected, gameplay, stunned, victory, }

    static
    {
        // The stun id lookup result is discarded, and the idle and press ids are resolved once per
        // class.
        PlatformService.c("stun");
        idleAnim = PlatformService.c("idle");
        pressAnim = PlatformService.c("press");
    }
}
