/*
 * Manages collectible power cells drawn over the gameplay view. The cells come from a fixed pool
 * that initPool builds once and disposePool tears down. spawn drops a cell near a point, bounces
 * it and lets it drift toward screen centre until lifeTimer ends it, while spawnFromCard launches
 * a card-image cell sideways. While isHoming is set, update pulls the cell toward the HUD
 * power-cell point, or toward screen centre, and removes it on arrival. Removal credits power,
 * returns the cell to the pool and passes the shared tutorial press animation, via activeCell, to
 * another object.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled collectible power cell. There are 30 instances, and spawn() gives each a drawOrder from
 * drawOrderPool, which holds 50 to 79.
 */
public class GUIPowerCell extends GameObject {
    /**
     * Scratch vector shared by both spawn methods for the direction toward screen centre.
     */
    public static Vector2 tempVector = new Vector2();
    /**
     * The cell that the press animation follows. The first cell spawned while none is active takes
     * the role, and selectNextActiveCell reassigns it.
     */
    public static GUIPowerCell activeCell = null;
    public static NumberPool<Integer> drawOrderPool;
    public static ObjectPool cellPool;
    public static SkeletonAnimation pressAnimation;
    /**
     * An entity that does nothing, used only as the press animation's owner. update copies the
     * active cell's drawn position into it.
     */
    public static Entity animationHost;
    public float scale = 1.2f;

    public boolean isHoming;
    public int powerAmount;

    /**
     * moveProgress grows by this much on each homing update, so it reaches 1 after 500 updates.
     */
    public float homingSpeed = 0.002f;
    public float moveProgress;
    public boolean isBlinkHidden = false;
    public Bitmap icon;
    public Timer lifeTimer = new Timer(11);

    /**
     * Once this has elapsed, blinkTimer starts, and isBlinkHidden flips each time blinkTimer
     * reports elapsed.
     */
    public Timer delayTimer = new Timer(6); // delays the start of blinking
    public Timer blinkTimer = new Timer(0.07f);
    /**
     * bounceHeight is a visual lift subtracted from y when drawing and applied as the collision
     * offset. gravity slows the lift only while the height is above 0.
     */
    public float bounceHeight = 0,
        bounceVelocity = 0,
        gravity = 1, velocityX, velocityY;
    public boolean isCentered = false;

    public GUIPowerCell() {
        super(853);
        animation = new FrameAnimation(this);
        animation.addFrames(new Bitmap[]{HUDManager.powerCellBigBitmap}, 100);
        icon = HUDManager.powerCellBigBitmap;
        collision = new CollisionAABB(this, -100, -100);
        bounceHeight = 0;
    }

    /**
     * Expects initPool to have run, since cellPool and animationHost are used without checks.
     * Setting cellPool to null lets initPool build a fresh pool later.
     */
    public static void disposePool() {
        cellPool.clear();
        cellPool = null;
        if (pressAnimation != null) {
            pressAnimation.deallocate();
        }
        pressAnimation = null;
        animationHost.release();
    }

    public static void initPool() {
        // The early return makes repeated calls harmless once the pool exists.
        if (cellPool != null) {
            return;
        }
        try {
            animationHost = new Entity() {
                @Override
                public void update() {
                }

                @Override
                public void onAnimationComplete(int eventId) {
                }

                @Override
                public void onAnimationEvent(int eventId, float value, String s) {
                }

                @Override
                public void paint(PolygonSpriteBatch batch, Point point) {
                }

                @Override
                public void onActivate() {
                }

                @Override
                public void onDestroy() {
                }
            };
            BitmapCacher.loadGUIAssets();
            if (pressAnimation == null) {
                pressAnimation = new SkeletonAnimation(animationHost, BitmapCacher.pressSkeletonResources);
                pressAnimation.setAnimation(PlatformService.getId("press"), false, -1);
            }

            cellPool = new ObjectPool();
            cellPool.createObjects(GUIPowerCell.class, 30);
            Integer[] range = new Integer[30];
            for (int i = 0; i < range.length; i++) {
                range[i] = i + 50;
            }
            drawOrderPool = new NumberPool<Integer>(range);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for SagittariusBoss");
            e.printStackTrace();
        }

    }

    public static GUIPowerCell spawn(float x, float y, int powerAmount) {
        GUIPowerCell cell = (GUIPowerCell) cellPool.getObject(GUIPowerCell.class);
        // An empty pool only logs and returns null, so callers must handle null.
        if (cell == null) {
            Debug.log("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            cell.isHoming = false;

            // Setting properties
            cell.position.x = x + PlatformService.random(10, 50);
            cell.position.y = y + PlatformService.random(10, 50);
            cell.resetState();
            cell.activate();
            cell.bounceVelocity = 22;
            // This is the unit direction from the spawn point to screen centre in game
            // coordinates. At speed 2, losing 0.1 per update, the drift stops after 20 updates.
            tempVector.x = Utility.toGameX(GameManager.screenWidth / 2) - x;
            tempVector.y = Utility.toGameY(GameManager.screenHeight / 2) - y;
            tempVector.normalize();
            cell.velocityX = tempVector.x * 2;
            cell.velocityY = tempVector.y * 2;
            cell.drawOrder = drawOrderPool.getNext();
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), cell, cell.name, null);

            cell.powerAmount = powerAmount;
            cell.scale = 1.2f;
            cell.icon = HUDManager.powerCellBigBitmap;
            cell.isCentered = false;
            if (GUIPowerCell.activeCell == null) {
                GUIPowerCell.activeCell = cell;
            }
            ViewGameplay.getInstance().addPowerCell(cell);
            cell.lifeTimer.start();
            cell.delayTimer.start();
            return cell;
        }
        return null;
    }

    @Override
    public void update() {
        float targetX = 0;
        float targetY = 0;
        if (isHoming) {
            // The arrival test compares the screen position from before this step's move, so
            // removal comes on the update after the cell is within 10 pixels of the target on both
            // axes.
            float startX = Utility.toScreenX(position.x);
            targetX = HUDManager.getPowerCellWidth();
            float startY = Utility.toScreenY(position.y);
            targetY = HUDManager.getPowerCellHeight();
            if (isCentered) {
                targetX = GameManager.screenWidth / 2;
                targetY = GameManager.screenHeight / 2;
            }

            moveProgress += homingSpeed;
            if (moveProgress > 1) {
                moveProgress = 1;
            }

            // Each lerp starts from the current position with a growing factor, so the approach
            // speeds up. At moveProgress 1 the cell lands exactly on the target.
            position.x = Utility.lerp(position.x, Utility.toGameX(targetX), moveProgress);
            position.y = Utility.lerp(position.y, Utility.toGameY(targetY), moveProgress);
            if (Math.abs(startX - targetX) < 10 && Math.abs(startY - targetY) < 10) {
                setRemove(true);
            }

        } else {

            if (delayTimer.hasElapsed()) {
                delayTimer.stop();
                blinkTimer.start();
            }
            if (blinkTimer.hasElapsed()) {
                isBlinkHidden = !isBlinkHidden;
            }

            if (lifeTimer.hasElapsed()) {
                // Expiry stops all three timers, so a reused cell starts with none running.
                setRemove(true);
                blinkTimer.stop();
                delayTimer.stop();
                lifeTimer.stop();
            }

            // At height 0 gravity is not applied, so the first update after spawn rises by the
            // full 22.
            if (bounceHeight > 0) {
                bounceVelocity -= gravity;
            }
            bounceHeight += bounceVelocity;

            // When it eventually drops below 0, make it go up, but with reduced velocity

            if (bounceHeight < 0) {
                bounceHeight *= -1;

                if (bounceVelocity < 0) {
                    bounceVelocity = (float) (Math.abs(bounceVelocity) * 0.6 - 0.7);
                }

                if (bounceVelocity < 1) {
                    bounceHeight = 0;
                    bounceVelocity = 0;
                }
            }


            position.x += velocityX;
            position.y += velocityY;

            // Friction removes 0.1 of speed per update while keeping the direction. A card cell
            // launched at 10 stops after 100 updates.
            float speedMagnitude = (float) Math.sqrt((velocityX * velocityX) + (velocityY * velocityY));
            if (speedMagnitude > 0) {
                float reduced = Math.max(0, speedMagnitude - 0.1f);
                float ratio = reduced / speedMagnitude;
                velocityX *= ratio;
                velocityY *= ratio;
            }
        }
        // The host gets the drawn position, with the lift subtracted, so the press skeleton
        // follows the bounce.
        if (equals(GUIPowerCell.activeCell)) {
            GUIPowerCell.animationHost.position.x = position.x;
            GUIPowerCell.animationHost.position.y = position.y - bounceHeight;
            pressAnimation.update();
        }
        animation.update();
        ((CollisionAABB) collision).setOffsetY(bounceHeight);
    }

    /**
     * Velocities and the life and delay timers are left to the spawn methods that call this.
     */
    public void resetState() {
        setRemove(false);
        bounceHeight = 0;
        moveProgress = 0;
        blinkTimer.stop();
        isBlinkHidden = false;
    }

    /**
     * A pooled cell comes back into play: it is no longer marked for removal and is shown.
     */
    public void activate() {
        setRemove(false);
        hidden = false;
    }

    public void selectNextActiveCell() {
        // Only the active cell hands off the role. The object at index 1 of the view's list is
        // cast to a cell, and a list with one or no objects leaves activeCell null.
        if (equals(activeCell)) {
            activeCell = null;
            ArrayList<GameObject> gameObjects = ViewGameplay.getInstance().getGameObjects();
            if (gameObjects != null && gameObjects.size() > 1) {
                activeCell = (GUIPowerCell) gameObjects.get(1);
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (!isBlinkHidden) {
            Bitmap.drawBitmap(
                batch,
                icon,
                position.x - icon.getWidth() / 2f - cameraPos.x,
                position.y - icon.getHeight() / 2f - bounceHeight - cameraPos.y,
                icon.getWidth() / 2,
                icon.getHeight() / 2,
                0,
                scale, scale
            );
            // The press hint shows only in the tutorial on level indices 0 and 1, on the active
            // cell, before it starts homing.
            if (TutorialManager.getInstance().isEnabled() && LevelInfo.getCurrentLevel().getIndex() <= 1 && this.equals(GUIPowerCell.activeCell) && !isHoming) {
                SpineSkeleton.draw(batch, GUIPowerCell.pressAnimation.spineSkeleton.skeleton, cameraPos);
            }
        }
        if (Debug.enabled) {
            collision.paint(batch, cameraPos);
        }
    }

    @Override
    public boolean shouldDraw(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdate(Rect rect) {
        return true;
    }

    /**
     * Power is credited by powerAmount. Homing cells always credit it; cells that expire without
     * homing credit it only on levels up to 4. The cell goes back to the pool before a new active
     * cell is chosen.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        ViewGameplay.getInstance().removePowerCell(this);
        if (!isHoming) {
            if (LevelInfo.getCurrentLevel().getIndex() <= 4) {
                PolygonMap.getInstance().getPlayer().addPowerCells(powerAmount);
            }
        } else {
            PolygonMap.getInstance().getPlayer().addPowerCells(powerAmount);
        }
        cellPool.returnObject(this);
        selectNextActiveCell();
    }

    @Override
    public void onAnimationComplete(int eventId) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String s) {
    }

    @Override
    public void lateUpdate() {
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    /**
     * Card cells drift horizontally toward screen centre offset by distance, at up to 10 per
     * update. Their timers are stopped, so they never blink or expire, and isCentered sends homing
     * to screen centre. drawOrder is fixed at 50 rather than taken from drawOrderPool.
     */
    public static GUIPowerCell spawnFromCard(float startPosX, float startPosY, int characterId, int distance) {
        GUIPowerCell cell = (GUIPowerCell) cellPool.getObject(GUIPowerCell.class);
        // Unlike spawn, this does not call activate or addPowerCell, and the cell never becomes
        // activeCell.
        if (cell == null) {
            Debug.log("FRUIT POOL IS EMPTY", (short) 2);
        } else {
            cell.isHoming = false;

            // Setting properties
            cell.position.x = startPosX;
            cell.position.y = startPosY;
            cell.resetState();
            cell.bounceVelocity = 22;
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), cell, cell.name, null);
            cell.icon = PlayerCardManager.getInstance().cards.get(characterId).cardImage;
            // The target lies distance pixels right of screen centre. Only the normalized x
            // component is used, so with dx 300 and dy 400 the speed is 0.6 × 10 = 6, and the cell
            // moves horizontally.
            tempVector.x = Utility.toGameX((GameManager.screenWidth / 2) + distance);
            tempVector.x -= startPosX;
            tempVector.y = Utility.toGameY((GameManager.screenHeight / 2));
            tempVector.y -= startPosY;
            tempVector.normalize();
            cell.velocityX = tempVector.x * 10;
            cell.velocityY = 0;
            cell.drawOrder = 50;
            cell.scale = 1f;
            cell.isCentered = true;
            cell.lifeTimer.stop();
            cell.delayTimer.stop();
            return cell;
        }
        return null;
    }
}
