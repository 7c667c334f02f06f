/*
 * Marks a map tile that a unit can stand on and handles units of type EnemyCustomAnimPlayer that
 * land on it. onCollision hands the cell to an overlapping unit through onPlayerCellAssigned, or
 * moves the current occupant to that unit's home cell. update clears the occupant and returns the
 * state to empty once the occupant is null, removed or selected again. Each cell registers itself
 * with ViewGameplay when built, and paint enlarges empty cells while a non-bomb card is chosen.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class PlayerCell extends GameObject {
    public VFX markerEffect;
    /**
     * Translucent fills (alpha 150), one per state, drawn only by the debug overlay in paint.
     */
    public ColorRGBA occupiedColor = new ColorRGBA(255, 0, 0, 150), highlightColor = new ColorRGBA(0, 255, 0, 150), emptyColor = new ColorRGBA(0, 0, 255, 150);
    public int markerId;
    public EnemyCustomAnim occupant;
    public states state;
    /**
     * setEnabled changes this flag and the collision tag together; the "enable" switch event
     * changes only the flag.
     */
    public boolean enabled = true;
    public enum states{empty, highlighted, occupied}
    public states getState() {
        return state;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void clearMarker()
    {
        if(markerEffect!=null)
            markerEffect.setRemove(true);
    }
    public void spawnMarker()
    {
        // Removing the previous marker first keeps a single live marker per cell when this is
        // called repeatedly.
        clearMarker();
        markerEffect = VFX.createVFX(markerId,position.x,position.y,1,this);
    }
    public void setState(states state)
    {
        this.state = state;

    }
    public PlayerCell(EntityMapInfo mapInfo)
    {
        super(365,mapInfo);
        markerId = PlatformService.getId("targetMarker");
        BitmapCacher.loadGameplayAssets();
        state = states.empty;
        animation = new FrameAnimation(this);
        animation.addFrames(new Bitmap[] {BitmapCacher.playerCellBitmap},100);
        // A 25 by 25 box tagged onlyWithPlayer; setEnabled swaps the tag when the cell is turned
        // off or on.
        collision = new CollisionAABB(this, 25,25);
        collision.setCollisionTag("onlyWithPlayer");
        ViewGameplay.addPlayerCell(this);
    }
    @Override
    public void onSwitchStringEvent(Switch_v2 sw, String key, String value) {
        super.onSwitchStringEvent(sw, key, value);
        if(key.equalsIgnoreCase("enable"))
        {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // value disables the cell; the collision tag stays as it was.
            enabled = Boolean.parseBoolean(value);

        }
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if(enabled)
            collision.setCollisionTag("onlyWithPlayer");
        else
            collision.setCollisionTag("ignoreCollisions");
    }
    @Override
    public void onReset() {

    }

    @Override
    public void onGameStateChange(int gameState) {

    }

    @Override
    public void onDamage(int damage, float bulletAngle, String attackerID) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void update() {
        // A highlighted cell whose occupant was never set also takes this branch, so the highlight
        // from onCollision lasts only until the next update unless occupant is set by then.
        // Otherwise the draw order drops just below the occupant's: occupant 10 and cell 12 gives
        // 9, while a cell already at 5 stays at 5.
        if(occupant==null || occupant.getPlayerState() == EnemyCustomAnimPlayer.updateStates.selected || occupant.isRemoved())
        {
            occupant = null;
            state = states.empty;
        }
        else
        {
            // keep the cell drawn behind its occupant
            if(occupant != null && drawOrder > occupant.drawOrder)
                drawOrder = occupant.drawOrder-1;
        }
        animation.update();
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Bomb cards don't enlarge cells; the 1.2 scale applies only to empty cells while a
        // character card is selected.
        boolean characterCardSelected = PlayerCardManager.getInstance().getCurrentCard()!=null && !PlayerCardManager.getInstance().getCurrentCard().isBomb;
        float scale = 1;
        if(characterCardSelected)
        {
            if(state==states.empty)
                scale = 1.2f;
        }
        Bitmap.drawFrame(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentAnimation], position.x - animation.getWidth()/2f, position.y - animation.getHeight()/2f, animation.getWidth()/2f, animation.getHeight()/2f, 0, getScaleX()*scale, getScaleY()*scale, cameraPoint);
        // Everything after this is debug overlay: the fill for the current state and the collision
        // outline.
        if(!Debug.debugDraw)
            return;
        switch (state)
        {
            case occupied:
                Bitmap.fillRect(polygonSpriteBatch, position.x-animation.getWidth()/2f, position.y-animation.getHeight()/2f, animation.getWidth(), animation.getHeight(), occupiedColor, cameraPoint);
                break;
            case empty:
                Bitmap.fillRect(polygonSpriteBatch, position.x-animation.getWidth()/2f, position.y-animation.getHeight()/2f, animation.getWidth(), animation.getHeight(), emptyColor, cameraPoint);
                break;
            case highlighted:
                Bitmap.fillRect(polygonSpriteBatch, position.x-animation.getWidth()/2f, position.y-animation.getHeight()/2f, animation.getWidth(), animation.getHeight(), highlightColor, cameraPoint);
                break;
        }
        collision.paint(polygonSpriteBatch, cameraPoint);

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if(gameObject instanceof CustomBullet)
            Debug.print("asdasda");
        if(gameObject.isRemoved())
            return false;
        // The object counts as on the cell when its centre, or a point half its collision height
        // above or below it, lies inside this box; an object at y 100 with height 40 tests y 80,
        // 120 and 100.
        if(!(collision.isInside(gameObject.position.x, gameObject.position.y - gameObject.collision.getHeight() /2f)
                || collision.isInside(gameObject.position.x, gameObject.position.y + gameObject.collision.getHeight() /2f)
                || collision.isInside(gameObject.position.x, gameObject.position.y))
        )
            return false;
        if(gameObject instanceof EnemyCustomAnimPlayer)
        {
            EnemyCustomAnimPlayer player = (EnemyCustomAnimPlayer)gameObject;
            // A unit that already holds a cell is ignored, so assignment happens only while the
            // unit has none.
            if(player.cell!=null)
                return false;
            if(state==states.empty)
            {
                player.onPlayerCellAssigned(this);
                state=states.highlighted;
            }
            else if(state==states.occupied)
            {
                // swap: the current occupant moves to the player's home cell
                if(occupant!=null && player.getUID() != occupant.getUID() && player.getHomeCell()!=null)
                {
                    // The home cell is marked highlighted and handed to the occupant, then the
                    // arriving unit is linked to that occupant and given this cell; nothing
                    // happens when the unit is the occupant itself or has no home cell.
                    player.getHomeCell().state=states.highlighted;
                    occupant.onPlayerCellAssigned(player.getHomeCell());
                    player.setLinkedEnemy(occupant);
                    player.onPlayerCellAssigned(this);
                }
            }
        }
        // Every path returns false, so a collision never reports a hit to the caller.
        return false;
    }
}
