/*
 * Runs one end of a laser pair. Each node builds its skeleton, collider and its own LaserBeam from
 * the map record, with a shared CSV filling the gaps. Once all objects exist, a node with
 * "belongsTo" links to each listed node: it sets the listed node's masterNode to itself and keeps
 * that node in its own slaveNode. The node holding masterNode runs the on/off timer cycle,
 * switches its beam and glow, and rebuilds the beam's collider and endpoints each step. Damage
 * only counts while the beam is active, and at zero HP the node and its linked partners are
 * removed together.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.SpineSkeleton;

public class LaserNode extends Enemy {


    /**
     * This is the far end of this node's beam. It is set on the nodes named in another node's
     * belongsTo, and only nodes with it set run the timers and geometry.
     */
    public LaserNode masterNode;
    /**
     * Set on the listing node and pointing back at the node whose beam ends here. Its rotation is
     * derived from that node's rotation.
     */
    public LaserNode slaveNode;
    public LaserBeam beam;
    public Timer onTimer;
    public Timer offTimer;
    public boolean isDestroyed;
    public Bone anchor;
    /**
     * Set by the switch "activate" action. It freezes the timer cycle from then on.
     */
    public boolean isActivated;
    public AdditiveVFX glowVfx;
    public VFXData destroyVfxData;
    public boolean hasGlow;
    public boolean disposed;
    public boolean hasOutline;

    /**
     * Loaded by the first constructor and shared by all nodes. releaseConfig disposes it, while
     * clearConfig only drops the reference.
     */
    public static ConfigrationAttributes configAttributes;


    public static void releaseConfig() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    public static void clearConfig(){
        configAttributes = null;
    }
    /**
     * Everything comes from the map record, with LaserNode.csv for what it leaves out: the
     * skeleton (its "anchor" bone holds the glow), HP, hasGlow, hasOutline, the seconds the beam
     * waits off (onTimer) and stays on (offTimer), the effect of its destruction (destroyVFX) and
     * its beam: damage, side (playerBullets: a player's beam hurts enemies), the masking animation
     * (animation), the plain image (laserAnticipation) and the hit effect (hitVFX).
     */
    public LaserNode(EntityMapInfo entityMapInfo) {
        super(0, entityMapInfo);
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/LaserNode.csv");
        }
        animation = new SkeletonAnimation(this, new SpineSkeleton(this, new SkeletonResources(getString("skeleton"), 1)));
        animation.setAnimation(Constants.LASER.IDLE, true, -1);
        anchor = animation.spineSkeleton.skeleton.findBone("anchor");
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        collision.setCollisionTag(Boolean.parseBoolean(getString("playerBullets")) ? "playerLayer" : "enemyLayer");
        maxHP = Float.parseFloat(getString("HP"));
        currentHP = maxHP;
        hasGlow = Boolean.parseBoolean(getString("hasGlow"));
        hasOutline = Boolean.parseBoolean(getString("hasOutline"));
        onTimer = new Timer(Float.parseFloat(getString("onTimer")));
        offTimer = new Timer(Float.parseFloat(getString("offTimer")));
        destroyVfxData = VFXData.load(getString("destroyVFX"));
        // Every node builds a beam, but only linkSlave adds a beam to the map.
        beam = new LaserBeam(77, entityMapInfo, Float.parseFloat(getString("damage")), Boolean.parseBoolean(getString("playerBullets")),
                getString("animation"), getString("laserAnticipation"), VFXData.load(getString("hitVFX")));
        animation.update();
        collision.update();
    }

    /** The map record's value, or LaserNode.csv's. */
    public final String getString(String property) {
        // A key missing from both sources gives null. Boolean.parseBoolean then returns false,
        // while Float.parseFloat throws.
        return entityMapInfo.attributes.getOrDefault(property, configAttributes.attributes.get(property));
    }

    @Override
    public void updateObject()
    {
        if (this.parentBone != null) {
                this.position.x = this.parentBone.getWorldX();
                this.position.y = this.parentBone.getWorldY();

                    float oldRotation = this.parentBone.getScaleX();
                    float oldScale = this.parentBone.getScaleY();
                    this.setRotationAndScale(oldRotation, oldScale);
            }
        if(masterNode!=null)
        {
            updateBeamGeometry();
            this.rotation = (float) Utility.angle(position,masterNode.position) - 90;
        }

        updateTimers();
        this.animation.update();
        this.collision.update();

        super.updateObject();
    }

    @Override
    public void updateBounds(){
        super.updateBounds();
    }

    @Override
    public void updateEnemyStep(){

        if(parentBone != null && !ignoreParentBone){
            position.x = this.parentBone.getWorldX();
            position.y = this.parentBone.getWorldY();

            float oldRotation = this.parentBone.getScaleX();
            float oldScale = this.parentBone.getScaleY();
            this.setRotationAndScale(oldRotation, oldScale);
        }

        // Path following stops once the node is destroyed.
        if(!isDestroyed && pathWay != null)
            followPath();

        if(slaveNode != null)
            rotation = 180 + slaveNode.rotation;
        else if(masterNode!=null)
            rotation = (float) Utility.angle(position,masterNode.position) - 90;

        if(masterNode!=null)
        {
            // The cycle alternates: onTimer elapsing turns the beam on and starts offTimer, and
            // offTimer elapsing turns it off and restarts onTimer. With onTimer 2 and offTimer 3,
            // the beam is off for 2 seconds and on for 3, repeating.
            if(onTimer.update(deltaTime) && !isActivated)
            {
                if(hasGlow) {
                    this.animation.setAnimation(Constants.LASER.ON, true, -1);
                    // The glow sits on the anchor bone and is turned 90 from the node's rotation.
                    glowVfx = AdditiveVFX.create(AdditiveVFX.LASER_GLOW, anchor.getWorldX(), anchor.getWorldY(), false, -1, rotation + 90, 0.31f, this);
                }
                else
                    this.animation.setAnimation(Constants.LASER.IDLE, true, -1);

                beam.setActive(true);
                offTimer.start();
                onTimer.stop();
            }
            if(offTimer.update(deltaTime) && !isActivated)
            {
                if(glowVfx != null)
                    glowVfx.animation.setLoopCount(1);

                if(hasGlow)
                    this.animation.setAnimation(Constants.LASER.OFF, true, -1);
                else
                    this.animation.setAnimation(Constants.LASER.IDLE, true, -1);

                beam.setActive(false);
                offTimer.stop();
                onTimer.start();
            }
            updateBeamGeometry();
        }
        this.animation.update();
        this.collision.update();
    }

    @Override
    public void moveWithParent(float dx, float dy, float dAngle, float pivotX, float pivotY) {
        this.savePreviousPosition();

        this.position.x += dx;
        this.position.y += dy;

        float newPosX = Utility.rotatePointX(parent.position.x, parent.position.y, this.position.x, this.position.y, pivotX, pivotY);
        float newPosY = Utility.rotatePointY(parent.position.x, parent.position.y, this.position.x, this.position.y, pivotX, pivotY);

        float oldPosX = this.position.x;
        float oldPosY = this.position.y;

        this.position.x = oldPosX + (newPosX - oldPosX);
        this.position.y = oldPosY + (newPosY - oldPosY);

        // The spatial grid is updated only for entities that already sit in grid cells.
        if(PolygonMap.getInstance() != null && this.gridCells != null)
            PolygonMap.getInstance().grid.updateEntity(this);
        this.onPositionChanged();
    }

    @Override
    public void reduceHealth(Entity other, float damage)
    {
        // Hits are ignored while the beam is inactive. A node whose beam is null takes damage
        // normally.
        if(beam != null && !beam.getActive())
            return;
        this.onHitBy(other);

        this.currentHP -= damage;
        if(currentHP <= 0)
            destroyChain();
    }

    public final void destroyChain(){
        // destroyNode returns early once removed, so calling this from both ends removes each node
        // once.
        destroyNode();
        if(masterNode != null)
            masterNode.destroyNode();
        if(slaveNode!= null)
            slaveNode.destroyNode();
    }

    @Override
    public void onAllObjectsCreated() {
        super.onAllObjectsCreated();

        if(entityMapInfo.attributes.get("belongsTo") != null)
        {
            linkSlave();
        }
    }
    public final void linkSlave()
    {
        // belongsTo is a comma-separated list of entity map IDs. Each one must name a LaserNode in
        // the entity map.
        for (String masterNodeMID : Utility.split(entityMapInfo.attributes.get("belongsTo"), ",")) {
            LaserNode master = ((LaserNode) PolygonMap.entityMap.get(masterNodeMID));
            if(master.masterNode == null)
            {
                master.masterNode = this;
                // This sets this node's slaveNode. If several IDs are listed, it ends up pointing
                // at the last node linked.
                master.masterNode.slaveNode = master;
                master.masterNode.animation.setAnimation(Constants.LASER.IDLE , false, -1);

                // the beam is drawn just behind both of its nodes
                master.beam.setRange(Math.min(master.drawOrder, master.masterNode.drawOrder) - 1);
                // The beam scrolls while off only when both ends have an outline.
                master.beam.setDamaging(master.hasOutline && master.masterNode.hasOutline);
                PolygonMap.getInstance().addEntity(master.beam);

                master.updateBeamGeometry();
                // The cycle starts in its off period, and onTimer decides when the beam first
                // turns on.
                master.onTimer.start();
            }else
            {
                GameError.showError("Only One slave Allowed for node = " + this.name);
            }

        }
    }

    public final void destroyNode(){
        if(isRemoved())
            return;
        setRemove(true);

        VFXData.spawnVFX(destroyVfxData, position.x, position.y, false, 1, 0, 1f, false, this, false, null);

        if(glowVfx != null)
            glowVfx.setRemove(true);

        if(beam != null)
            beam.setRemove(true);
        isDestroyed = true;

        onDestroy();
    }

    public final void updateBeamGeometry()
    {
        // The slope between the nodes gives the beam angle, and the collider is a band 8 wide on
        // each side of the segment. With this node at (0,0) and the master at (100,0), the corners
        // are (0,8), (0,-8), (100,-8) and (100,8).
        float angle =  (position.y-masterNode.position.y)/(position.x-masterNode.position.x);
        angle = Utility.atan(angle);
        float beamOutline = 8;
        // offsets perpendicular to the beam, giving the collider its thickness
        float halfThickness0 = beamOutline* Utility.sin(angle);
        float halfThickness1 = beamOutline* Utility.cos(angle);
        // The vector to the master is relative to this node, matching the relative corners
        // updateCollider expects.
        float[] v0 = new float[]{   masterNode.position.x -  position.x , masterNode.position.y -  position.y};

        float[][] v = new float[4][2];
        v[0][0] = -halfThickness0;
        v[0][1] = halfThickness1;

        v[1][0] = halfThickness0;
        v[1][1] = -halfThickness1;

        v[2][0] = v0[0] + halfThickness0;
        v[2][1] = v0[1] -  halfThickness1;

        v[3][0] = v0[0] -  halfThickness0;
        v[3][1] = v0[1] + halfThickness1;

        beam.updateCollider(new float[]{position.x , position.y }, v);
        // The beam receives copies of both node positions: it moves its end to what it hits, which
        // must not move the node.
        beam.setEndpoints(new Point(position), new Point(masterNode.position));
    }

    @Override
    public void deallocate()
    {
        if (disposed)
            return;
        disposed = true;

        // Linked nodes are deallocated too. The disposed flag stops their calls back into this
        // node while it is being torn down.
        if(masterNode != null)
            masterNode.deallocate();
        masterNode = null;

        if(slaveNode != null)
            slaveNode.deallocate();
        slaveNode = null;

        if(beam != null)
            beam.deallocate();
        beam = null;

        if(onTimer!=null)
            onTimer.deallocate();
        onTimer = null;

        if(offTimer!=null)
            offTimer.deallocate();
        offTimer = null;

        anchor = null;

        if(glowVfx != null)
            glowVfx.deallocate();
        glowVfx = null;

        super.deallocate();
        disposed = false;
    }

    @Override
    public void onCustomAnimationComplete(int animId) {
    }

    @Override
    public void onCinematicEvent(String actionName, String[] params, Cinematic cinematic)
    {
        // Unlike the switch action, this does not set isActivated, so the timer cycle can later
        // change the beam again.
        if(actionName.equals("activate"))
        {
            if(beam!=null)
                beam.setActive(true);
        }
        else if(actionName.equals("deactivate"))
        {
            if(beam!=null)
                beam.setActive(false);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String actionName, float value)
    {
        // activate sets isActivated, which stops the timer cycle from then on. A value of 1 turns
        // the beam on and any other value turns it off.
        if(actionName.equals("activate"))
        {
            isActivated = true;
            if(value == 1)
            {
                if(beam!=null)
                    beam.setActive(true);
            }
            else
            {
                if(beam!=null)
                    beam.setActive(false);
            }
        }
        else if(actionName.equals("movespeed"))
        {
            // The switch value becomes this node's movement speed.
            movementSpeed = value;
        }else if (actionName.equals("destroy"))
        {
            destroyChain();
        }


    }

    @Override
    public void onCollisionExit(GameObject go) {

    }

    @Override
    public boolean onCollision(GameObject go) {

        return false;
    }

    @Override
    public boolean isInsideRect(Rect other) {
        return super.isInsideRect(other);
    }

    @Override
    public void onAnimationEvent(int eventID, float animationTime, String eventName) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonEffectBatch, Point cameraOffset) {
        // The skeleton is drawn only for outlined nodes, while the collider is painted for all of
        // them.
        if(hasOutline)
            EnemyUtils.drawEnemy(this, polygonEffectBatch, cameraOffset);
        collision.paint(polygonEffectBatch, cameraOffset);
}

}
