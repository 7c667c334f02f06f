/*
 * Implements a map switch that, when turned on or off, pushes attribute changes to other entities
 * according to text rules. The constructor only stores spawn data. initState, run from initialize
 * and onReset, parses the "actorAttributes" rules and the activation and deactivation modes, then
 * builds the collision shape. resolveRuleActors runs once all map objects exist and again on
 * reset; it binds each rule to its actor and forces the off state. Each frame, updateObject polls
 * the mode-specific triggers, while external, cinematic, damage and switch events call activate
 * and deactivate from outside, which send values to actors through the rule helpers.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TowerDefence.TutorialManager;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Switch_v2 extends GameObject {
    /**
     * Guards deallocate against re-entry; it is true only while the teardown runs and is cleared
     * after super.deallocate returns.
     */
    public boolean isDisposing = false;
    public boolean isLocked = false;
    /**
     * Stays -1 unless the map attributes carry "listenerEventIndex", which onAllObjectsCreated
     * parses as an integer.
     */
    public int listenerEventIndex = -1;
    /**
     * Holds one rule per "|"-separated entry of "actorAttributes"; every initState rebuilds it and
     * deallocate sets it to null.
     */
    public SwitchRule_v2[] rules;
    /**
     * Set when the "isRandom" attribute is present, whatever its value; each activation then
     * applies one rule drawn from randomPool instead of all of them.
     */
    public boolean isRandom;
    /**
     * Set by parseSwitchTypes: 1 for "lights", 3 for "lever", and 2 otherwise; 2 means no
     * skeleton, a CollisionBlender shape and no gravity.
     */
    public int animationType;
    /**
     * Codes from parseSwitchTypes: 1 collisionEnter (the default), 2 playerAction, 3 rewardBasket,
     * 6 otherSwitch, 7 automatic, 8 button, 9 collisionStay, 10 timer, 11 lowHP, 12 powerCell;
     * unmatched strings such as "lastWave" or "enemies" keep 1.
     */
    public int activationType;
    /**
     * Codes from parseSwitchTypes: 4 collisionExit (the default), 1 collisionEnter, 2
     * playerAction, 3 timer, 5 never, 6 otherSwitch, 7 automatic, 8 button.
     */
    public int deactivationType;
    /**
     * Created only for the timer deactivation mode; each accepted activate restarts it, and
     * updateDeactivationTimer turns the switch off when it finishes.
     */
    public Timer deactivationTimer;
    public boolean isOn;
    public Entity checkCollisionEntity; // entity tested for overlap with this switch every frame
    /**
     * Name from the "checkCollisionWith" property, used to look up checkCollisionEntity in the
     * map.
     */
    public String checkCollisionWith;
    /**
     * True while the watched entity overlaps this frame; updateObject clears it whenever there is
     * no watched entity.
     */
    public boolean isTouching;
    /**
     * Latches on the first frame of contact, so handleCollisionTrigger fires once per contact, and
     * tells checkCollisionExit that a contact has ended once isTouching drops.
     */
    public boolean pendingActivation;
    /**
     * Restored into position on every initState for switches without a parent.
     */
    public float spawnX, spawnY;
    /**
     * Taken from the map's third rotation value and handed to parseSwitchTypes.
     */
    public float activationFloat;
    public DictionaryKeyValue<String, String> properties;
    /**
     * Outline points used to build the CollisionBlender shape when animationType is 2.
     */
    public float[] blendPoints;
    /**
     * Index of the rule applied by the last random activation; a random deactivateRules undoes
     * only that rule, and it stays 0 before any activation.
     */
    public int selectedRuleIndex;
    /**
     * One-shot flag: when true, the next playSwitchSound call only clears it. resolveRuleActors
     * sets it after its forced off pass.
     */
    public boolean suppressSound;
    /**
     * Set when activationType reads "enemies"; it only selects the collision tag
     * "switch_with_enemy".
     */
    public boolean activatedByEnemies;
    /**
     * When true, contacts, damage and player actions are ignored. It is set by "lastWave" or
     * toggled through switch and cinematic events.
     */
    public boolean ignoreCollisions;
    public boolean applyGravity;
    /**
     * Switches named in "belongsTo", built only when a logic condition property exists; it stays
     * null otherwise, which is safe because the NA branch never reads it.
     */
    public ArrayList<Switch_v2> linkedSwitches;
    /**
     * AND or OR makes updateObject turn this switch on from the linked switches' states and keeps
     * it updating offscreen through shouldUpdate.
     */
    public logicConditions logicCondition = logicConditions.NA;
    /**
     * Holds the rule indices 0 to rules.length - 1, built in onAllObjectsCreated; getNext picks
     * the rule used for random switches.
     */
    public NumberPool<Integer> randomPool;
    /**
     * Counts accepted activations against maxActivation; only onReset zeroes it.
     */
    public int activationCount;
    /**
     * -1 means unlimited; lowHP and powerCell modes force 1, because their checks call activate
     * every frame.
     */
    public int maxActivation;
    /**
     * Started by updateActivationTimer while the switch is off; activate runs when it has elapsed.
     * Switch events can replace it.
     */
    public Timer activationTimer;
    /**
     * When set, activate and deactivate do nothing unless the tutorial manager is enabled.
     */
    public boolean tutorialSwitch;

    public int activationHP;
    public int activationPowerCell;

    /**
     * Maps the entity info onto spawn x and y, the third rotation value, the attributes as
     * properties, and the points as blend points; no parsing happens until initialize.
     */
    public Switch_v2(EntityMapInfo eInfo) {
        super(9992, eInfo);
        setInitialState(eInfo.position[0], eInfo.position[1], eInfo.rotation[2], eInfo.attributes, eInfo.points);
    }

    @Override
    public void updateObject() {
        preUpdate();
        checkCollisionExit();
        updateTouchingEffect();

        if (activationType == 11) checkLowHP(); // lowHP
        if (activationType == 12) checkPowerCell(); // powerCell
        if (activationType == 10 && isPlayerTouching()) updateActivationTimer(); // timer

        if (applyGravity) {
            applyGravity();
            snapToGround();
        }

        // Without a watched entity, touches come only from onAutomaticTrigger, and they last until
        // this line clears them.
        if (checkCollisionEntity != null) updateCollisionEvent();
        else isTouching = false;

        if (deactivationType == 3) updateDeactivationTimer(); // timer

        if (animation != null) animation.update(3);

        updateCollision();
        updateChildren();

        boolean isAllSwitchLinked;
        switch (logicCondition) {
            case AND:
                isAllSwitchLinked = true;
                for (int i = 0; i < linkedSwitches.size(); i++) {
                    isAllSwitchLinked = isAllSwitchLinked && linkedSwitches.get(i).isOn;
                }
                break;
            case OR:
                isAllSwitchLinked = false;
                for (int i = 0; i < linkedSwitches.size(); i++) {
                    isAllSwitchLinked = isAllSwitchLinked || linkedSwitches.get(i).isOn;
                }
                break;
            default:
                isAllSwitchLinked = false;
        }
        if (isAllSwitchLinked && !isOn) activate();
    }

    /**
     * Bounds follow the collision shape's extents; without a collision shape the previous bounds
     * stay.
     */
    @Override
    public void updateBounds() {
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    /**
     * initState parses the state again before resolveRuleActors binds the actors and pushes off
     * values; the activation count is zeroed last, so maxActivation allows a full set of
     * activations again.
     */
    @Override
    public void onReset() {
        initState();
        resolveRuleActors();
        activationCount = 0;
    }

    /**
     * The checks run in order: tutorial gate, lock, then activation cap. With maxActivation 2, the
     * third call returns with the count at 2. isOn is not checked, so repeated calls, such as
     * collisionStay every frame, apply the rules again and restart the deactivation timer until
     * the cap is reached.
     */
    public void activate() {
        if (tutorialSwitch && !TutorialManager.getInstance().isEnabled()) return;
        if (isLocked) return;
        if (maxActivation != -1 && activationCount >= maxActivation) return;
        activationCount++;

        if (animation != null) playOnAnimation();
        if (deactivationTimer != null) deactivationTimer.start();

        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                activateRule(rules[i]);
            }
        } else {
            selectedRuleIndex = randomPool.getNext();//in case of random switches, only one rule is applied and remembered for deactivation.
            activateRule(rules[selectedRuleIndex]);
        }

        isOn = true;
    }

    /**
     * In collisionStay mode this calls activate on every frame of contact, not just the first.
     */
    public final void updateTouchingEffect() {
        if (activationType == 9 && isTouching && !ignoreCollisions) { // collisionStay
            activate();
        }
    }

    /**
     * Adds 0.5 to the vertical speed per frame, capped at 8, then moves by speed times deltaTime;
     * starting from rest the cap is reached after 16 frames. Positive y points down, as
     * snapToGround places the ground below the centre at a larger y.
     */
    public final void applyGravity() {
        if (isOnGround) return;

        //gravity for the switch while it is dropping
        velocity.y += 0.5f;
        if (velocity.y > 8.0f) velocity.y = 8.0f;

        position.y += (velocity.y * deltaTime);
    }

    /**
     * The watched entity's shape is refreshed first, so the overlap test uses its current
     * position.
     */
    public final void updateCollisionEvent() {
        checkCollisionEntity.refreshCollision();

        if (checkCollisionEntity.collidesWith(collision)) onCollisionDetected();
        else isTouching = false;
    }

    /**
     * Runs one frame after contact ends; the latch is cleared even when collisions are ignored, so
     * a later contact counts as new.
     */
    public final void checkCollisionExit() {
        if (pendingActivation && !isTouching) {
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            pendingActivation = false;
        }
    }

    /**
     * Only the tutorial gate is checked here; the lock is checked in deactivateRules. There is no
     * cap on deactivations.
     */
    public void deactivate() {
        if (tutorialSwitch && !TutorialManager.getInstance().isEnabled()) return;
        deactivateRules(false);
    }

    /**
     * update reports completion, and stop runs before deactivate, so the switch is turned off once
     * per timer run rather than every frame.
     */
    public final void updateDeactivationTimer() {
        if (deactivationTimer != null && deactivationTimer.isEnabled()) {
            if (deactivationTimer.update(deltaTime)) {
                deactivationTimer.stop();
                deactivate();
            }
        }
    }

    public void updateCollision() {
        collision.update();

    }

    /**
     * The trigger fires only on the first frame of a contact. The flags are set even while
     * collisions are ignored, so a contact that began while ignored does not fire when ignoring
     * ends mid-contact.
     */
    public final void onCollisionDetected() {
        if (!pendingActivation && !ignoreCollisions) {
            handleCollisionTrigger();
        }

        isTouching = true;
        pendingActivation = true;
    }

    public final void deactivateOnCollisionExit() {
        if (deactivationType == 4) { // collisionExit
            deactivate();
        }
    }

    /**
     * When both modes are collisionEnter, each new contact flips the state. Otherwise the two
     * checks are independent: with activation 2 and deactivation 1, a contact only ever turns the
     * switch off.
     */
    public final void handleCollisionTrigger() {
        if (activationType == 1 && deactivationType == 1) toggle(); // both on collisionEnter
        else {
            if (activationType == 1 && !isOn) activate();
            if (deactivationType == 1 && isOn) deactivate();
        }
    }

    public final void toggle() {
        if (isOn) deactivate();
        else activate();
    }

    /**
     * Counts as a contact only for switches with no watched entity; updateObject clears the touch
     * on the following frames.
     */
    public void onAutomaticTrigger() {
        if (checkCollisionEntity == null) onCollisionDetected();
    }

    /**
     * A button press turns the switch on if it is off and in button activation mode, or off if it
     * is on and in button deactivation mode.
     */
    public final void handleButtonPress() {
        if (!isOn && activationType == 8) activate(); // button
        else if (isOn && deactivationType == 8) deactivate();
    }

    /**
     * Same on and off logic as handleButtonPress for mode 2, but it does nothing while collisions
     * are ignored.
     */
    public final void handlePlayerAction() {
        if (ignoreCollisions) return;
        if (!isOn && activationType == 2) activate(); // playerAction
        else if (isOn && deactivationType == 2) deactivate();
    }

    /**
     * True when a player action would change the state now, going by the same rules
     * handlePlayerAction uses.
     */
    public boolean isPlayerActivatable() {
        return (activationType == 2 && !isOn) || (deactivationType == 2 && isOn);
    }

    /**
     * Only the automatic mode reacts when the object becomes active, and only if the switch is
     * off.
     */
    @Override
    public void onActivate() {
        if (activationType == 7 && !isOn) { // automatic
            activate();
        }
    }

    /**
     * The base disable runs first; an automatic deactivation then pushes the off values.
     */
    @Override
    public void onDisable() {
        super.onDisable();
        if (deactivationType == 7) { // automatic
            deactivate();
        }
    }

    @Override
    public void initialize() {
        initState();
    }

    /**
     * Needs every map entity to exist, since rule actors and listener names are looked up by name.
     * The pool is built after resolveRuleActors, which for a random switch deactivates only rule
     * 0, the default selectedRuleIndex.
     */
    @Override
    public void onAllObjectsCreated() {
        resolveRuleActors();

        Integer[] ruleIndices = new Integer[rules.length];
        for (int i = 0; i < ruleIndices.length; i++) {
            ruleIndices[i] = i;
        }
        randomPool = new NumberPool<>(ruleIndices);

        if (entityMapInfo.attributes.containsKey("listenerEventIndex")) {
            listenerEventIndex = Integer.parseInt(entityMapInfo.attributes.get("listenerEventIndex"));
        }
        if (entityMapInfo.attributes.containsKey("tutorialSwitch")) {
            tutorialSwitch = Boolean.parseBoolean(entityMapInfo.attributes.get("tutorialSwitch"));
        }

        // A name may register both as an entity, by uniqueId, and as a card, by the id of its name.
        String touchListeners = entityMapInfo.attributes.get("onTouchListener");
        if (touchListeners != null) {
            String[] names = touchListeners.split(",");
            for (int i = 0; i < names.length; i++) {
                Entity entity = PolygonMap.entityMap.get(names[i]);
                if (entity != null) {
                    TutorialManager.getInstance().addTouchSwitch(entity.uniqueId, this);
                }
                PlayerCard card = PlayerCardManager.getInstance().cards.get(PlatformService.getId(names[i]));
                if (card != null) {
                    TutorialManager.getInstance().addTouchSwitch(card.numericId, this);
                }
            }
        }

        // Power-complete names are parsed as numeric card ids, not entity names.
        String powerCompleteListeners = entityMapInfo.attributes.get("onPowerComplete");
        if (powerCompleteListeners != null) {
            String[] names = powerCompleteListeners.split(",");
            for (int i = 0; i < names.length; i++) {
                PlayerCard card = PlayerCardManager.getInstance().cards.get(PlatformService.parseInt(names[i]));
                if (card != null) {
                    TutorialManager.getInstance().addHitSwitch(card.numericId, this);
                }
            }
        }

        // A release name is tried as an entity first; only when no entity matches is it parsed as
        // a card id.
        String releaseListeners = entityMapInfo.attributes.get("onReleaseListener");
        if (releaseListeners != null) {
            String[] names = releaseListeners.split(",");
            for (int i = 0; i < names.length; i++) {
                Entity entity = PolygonMap.entityMap.get(names[i]);
                if (entity != null) {
                    TutorialManager.getInstance().addBatchSwitch(entity.uniqueId, this);
                } else {
                    PlayerCard card = PlayerCardManager.getInstance().cards.get(PlatformService.parseInt(names[i]));
                    if (card != null) {
                        TutorialManager.getInstance().addBatchSwitch(card.numericId, this);
                    }
                }
            }
        }

        // Drag listeners register with addClickSwitch, keyed by card id.
        String dragListeners = entityMapInfo.attributes.get("onDragListener");
        if (dragListeners != null) {
            String[] names = dragListeners.split(",");
            for (int i = 0; i < names.length; i++) {
                PlayerCard card = PlayerCardManager.getInstance().cards.get(PlatformService.parseInt(names[i]));
                if (card != null) {
                    TutorialManager.getInstance().addClickSwitch(card.numericId, this);
                }
            }
        }

        // Any value of this attribute registers the switch; only its presence is checked.
        if (entityMapInfo.attributes.get("onTutorialCompleteListener") != null) {
            TutorialManager.getInstance().registerSwitch(this);
        }
    }

    /**
     * -999 is the marker parseRules stores for DONT_CARE or "---", meaning this rule leaves its
     * actor alone on activation.
     */
    public final void activateRule(SwitchRule_v2 rule) {
        if (rule.getActivationValue() == -999.0f) { // DONT_CARE
            return;
        }
        Entity actor = rule.getActor();
        if (actor == null) return; // missing actor, reported by resolveRuleActors
        // A rule naming a player goes to each player in the gameplay player query, not only the
        // named entity.
        if (actor.type == Constants.TYPE_PLAYER) { // player: apply to every player
            Iterator<Player> itr = ViewGameplay.playerQuery.getPlayers().iterator();
            while (itr.hasNext()) {
                applyActivationRule(rule, itr.next());
            }
        } else {
            applyActivationRule(rule, actor);
        }
    }

    /**
     * A null text value means the rule is numeric. A text value of "---" is a placeholder
     * parseRules stores for skipped sides and is not sent.
     */
    public final void applyActivationRule(SwitchRule_v2 rule, Entity e) {
        if (rule.getActivationString() == null) {
            e.onSwitchEvent(this, rule.getAttributeName(), rule.getActivationValue());
        } else if (!rule.getActivationString().equalsIgnoreCase("---")) {
            //the rule carries a text value, which is sent to the actor as is
            e.onSwitchStringEvent(this, rule.getAttributeName(), rule.getActivationString());
        }
    }

    /**
     * Mirrors applyActivationRule, using the off-side number or text.
     */
    public final void applyDeactivationRule(SwitchRule_v2 rule, Entity e) {
        if (rule.getDeactivationString() == null) {
            e.onSwitchEvent(this, rule.getAttributeName(), rule.getDeactivationValue());
        } else if (!rule.getDeactivationString().equalsIgnoreCase("---")) {
            //the rule carries a text value, which is sent to the actor as is
            e.onSwitchStringEvent(this, rule.getAttributeName(), rule.getDeactivationString());
        }
    }

    /**
     * With isReset true, as in the forced off pass from resolveRuleActors, wave managers receive
     * nothing; a normal deactivate still reaches them.
     */
    public final void deactivateRule(SwitchRule_v2 rule, boolean isReset) {
        if (rule.getDeactivationValue() == -999.0f) { // DONT_CARE
            return;
        }
        Entity actor = rule.getActor();
        if (actor == null) return; // missing actor, reported by resolveRuleActors

        if (isReset && actor instanceof WaveManager) {//wave managers are left untouched on reset
            return;
        }

        if (actor.type == Constants.TYPE_PLAYER) { // player: apply to every player
            Iterator<Player> itr = ViewGameplay.playerQuery.getPlayers().iterator();
            while (itr.hasNext()) {
                applyDeactivationRule(rule, itr.next());
            }
        } else {
            applyDeactivationRule(rule, actor);
        }
    }

    /**
     * isOn is not checked, so calling this on a switch that is already off sends the off values
     * again; resolveRuleActors relies on this to push initial values. A locked switch skips
     * everything, including the isOn change.
     */
    public void deactivateRules(boolean isForReset) {
        if (isLocked) return;
        Debug.log("Switch Dectivate: " + this);

        if (animation != null) {
            playOffAnimation();
        }
        if (!isRandom) {
            for (int i = 0; i < rules.length; i++) {
                deactivateRule(rules[i], isForReset);
            }
        } else {
            //when isRandom, only one rule would be applied when activated, and remembered for dectivation
            deactivateRule(rules[selectedRuleIndex], isForReset);

        }
        // A switch with HP is refilled on each deactivation, so it can be shot again; for example,
        // maxHP 3 brings currentHP from 0 back to 3.
        if (maxHP != 0) {
            //if bulletHP were assigned, reset it here
            currentHP = maxHP;
        }

        isOn = false;
    }

    /**
     * Probes one unit below the bottom edge and keeps the last poly found. With no poly or a
     * pass-through poly, isOnGround stays false and gravity continues. Example: height 40,
     * intersections {100, 300}, y 90; the nearest is 100, so y becomes 80.
     */
    public final void snapToGround() {
        isOnGround = false;
        CollisionPoly nearPoly = PolygonMap.getInstance().findPolyBelow(position.x, (position.y + collision.getHeight() / 2) + 1, groundPoly);
        if (nearPoly != null) {
            groundPoly = nearPoly;
        }

        if (nearPoly == null || nearPoly.isPassThrough) return;
        float[] intersections = nearPoly.getYIntersections(position.x);
        float groundY = intersections[Utility.closestIndex(intersections, position.y)];
        position.y = groundY - collision.getHeight() / 2;
        isOnGround = true;
    }

    /**
     * With a logic property, targetName is a comma list of switch names cast to Switch_v2.
     * "activationLogicCondition" wins when both keys exist because it is read second. Otherwise a
     * single reward basket target is linked and forces activationType 3.
     */
    public final void linkSwitchTarget(String targetName) {
        if (properties.containsKey("logicCondition") || properties.containsKey("activationLogicCondition")) {
            String[] states = targetName.split(",");
            linkedSwitches = new ArrayList<>();
            for (int i = 0; i < states.length; i++) {
                linkedSwitches.add((Switch_v2) PolygonMap.getInstance().entityMap.get(states[i]));
            }
            if (properties.containsKey("logicCondition"))
                logicCondition = parseLogicCondition(properties.get("logicCondition").toLowerCase());
            if (properties.containsKey("activationLogicCondition"))
                logicCondition = parseLogicCondition(properties.get("activationLogicCondition").toLowerCase());
            return;
        }

        Entity target = PolygonMap.entityMap.get(targetName);
        if (target != null && target.type == 113) { // reward basket
            linkRewardBasket((RewardBasket) target);
            activationType = 3; // rewardBasket
        }
    }

    /**
     * Shared by initialize and onReset. Child switches keep their current position; the parent
     * check needs parent to be non-null.
     */
    public final void initState() {
        type = 9992;
        if (parent.type == -1) {//if not a child
            position = new Point(spawnX, spawnY);
        }
        velocity = new Point();

        pendingActivation = false;
        isTouching = false;
        isOnGround = false;

        // The order is required: rules first, because linking uses them; then the modes, because
        // initCollision reads animationType, activatedByEnemies and maxHP.
        parseRules(properties);
        parseSwitchTypes(properties, activationFloat);
        initCollision(properties, blendPoints);
        gameObject = this;
    }

    /**
     * Only stores values; parsing is done later by initState.
     */
    public final void setInitialState(float spawnX, float spawnY, float activationFloat, DictionaryKeyValue<String, String> properties, float[] blendPoints) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.activationFloat = activationFloat;
        this.properties = properties;
        this.blendPoints = blendPoints;
    }

    /**
     * Each "|" entry is actor,attribute,onValue,offValue and needs four fields.
     * "door,positionX,100,DONT_CARE" gives on 100 and off -999. In "lamp,color,5,red" the off
     * parse throws, so both sides become text: on "5" and off "red"; a skipped side becomes "---".
     */
    public final void parseRules(DictionaryKeyValue<String, String> properties) {
        String[] ruleStrings = Utility.split(properties.get("actorAttributes").trim(), "|");
        SwitchRule_v2[] parsedRules = new SwitchRule_v2[ruleStrings.length];
        for (int i = 0; i < ruleStrings.length; i++) {
            String[] fields = Utility.split(ruleStrings[i], ",");
            for (int j = 0; j < fields.length; j++) {
                parsedRules[i] = new SwitchRule_v2();
                parsedRules[i].setActorName(fields[0].trim());
                parsedRules[i].setAttributeName(fields[1].trim());
                String activationValue = fields[2].trim();
                String deactivationValue = fields[3].trim();
                try {
                    if (!activationValue.equalsIgnoreCase("DONT_CARE") && !activationValue.equalsIgnoreCase("---")) {
                        parsedRules[i].setActivationValue(Float.parseFloat(activationValue));
                    } else {
                        parsedRules[i].setActivationValue(-999.0f);
                    }
                    if (!deactivationValue.equalsIgnoreCase("DONT_CARE") && !deactivationValue.equalsIgnoreCase("---")) {
                        parsedRules[i].setDeactivationValue(Float.parseFloat(deactivationValue));
                    } else {
                        parsedRules[i].setDeactivationValue(-999.0f);
                    }
                } catch (NumberFormatException e) {
                    //non numeric values are kept as text
                    if (!activationValue.equalsIgnoreCase("DONT_CARE") && !activationValue.equalsIgnoreCase("---")) {
                        parsedRules[i].setActivationString(activationValue);
                    } else {
                        parsedRules[i].setActivationString("---");
                    }
                    if (!deactivationValue.equalsIgnoreCase("DONT_CARE") && !deactivationValue.equalsIgnoreCase("---")) {
                        parsedRules[i].setDeactivationString(deactivationValue);
                    } else {
                        parsedRules[i].setDeactivationString("---");
                    }
                }
            }
        }
        rules = parsedRules;
    }

    /**
     * Lights switch on with the lights animation and the switch sound; any other type plays
     * SWITCH_ON, which onAnimationComplete turns into its idle loop.
     */
    public final void playOnAnimation() {
        if (animationType == 1) { // lights
            animation.setAnimation(Constants.SWITCH_LIGHTS_ON, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_ON, false, 1);
        }
    }

    /**
     * Mirror of playOnAnimation for the off state.
     */
    public final void playOffAnimation() {
        if (animationType == 1) { // lights
            animation.setAnimation(Constants.SWITCH_LIGHTS_OFF, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_OFF, false, 1);
        }
    }

    /**
     * Must run after setAnimation, because the sound plays only while a lights animation is
     * current; a suppressed call only clears the flag.
     */
    public final void playSwitchSound() {
        if (suppressSound) {
            suppressSound = false;
            return;
        }
        if (animation != null && (animation.currentAnimation == Constants.SWITCH_LIGHTS_ON || animation.currentAnimation == Constants.SWITCH_LIGHTS_OFF)) {
            SoundManager.playSound(379, false);
        }
    }

    /**
     * Callers lower-case the text first; anything other than "and" or "or" gives NA.
     */
    public final logicConditions parseLogicCondition(String val) {
        switch (val) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
        }
        return logicConditions.NA;
    }

    /**
     * Uses the activation values of positionX and positionY rules as the basket's target, with y
     * negated; positionY 50 gives a target y of -50.
     */
    public final void linkRewardBasket(RewardBasket rb) {
        rb.linkedSwitch = this;

        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getAttributeName().equalsIgnoreCase("positionX")) {
                rb.targetPosition.x = rules[i].getActivationValue();
            }
            if (rules[i].getAttributeName().equalsIgnoreCase("positionY")) {
                rb.targetPosition.y = -rules[i].getActivationValue();
            }
        }
    }

    /**
     * Actors are bound before linking and the off pass, because deactivateRules needs them. The
     * final off pass puts every actor into its off state, then marks the next switch sound to be
     * skipped.
     */
    public final void resolveRuleActors() {
        for (int i = 0; i < rules.length; i++) {
            String actorName = rules[i].getActorName();
            Entity actor = findActor(actorName);
            // A missing actor is reported and stored as null; its rule is then skipped.
            if (actor == null) {
                GameError.showError(name + " could not find actor: " + actorName);
            }
            rules[i].setActor(actor);
        }
        String linkedSwitch = properties.get("belongsTo");
        if (linkedSwitch != null) {
            linkSwitchTarget(linkedSwitch);
        }

        if (properties.containsKey("checkCollisionWith")) {
            checkCollisionWith = properties.get("checkCollisionWith");
            checkCollisionEntity = PolygonMap.entityMap.get(checkCollisionWith);
        }

        deactivateRules(true);
        suppressSound = true;
    }

    /**
     * Falls back to the current camera only when no entity has the name and the name contains
     * "currentCam".
     */
    public final Entity findActor(String actorName) {
        Entity actor = PolygonMap.entityMap.get(actorName);
        if (actor == null && actorName.contains("currentCam")) {
            actor = GlobalObject.getCurrentCamera(null);
        }
        return actor;
    }

    /**
     * Both timer modes read the same "timerSec" key, defaulting to 1 second. "lastWave" and
     * "enemies" keep activation code 1 but set ignoreCollisions or activatedByEnemies. Gravity
     * defaults to on, then is forced off for animation type 2.
     */
    public final void parseSwitchTypes(DictionaryKeyValue<String, String> properties, float activationFloat) {
        //activation types
        String type = properties.getOrDefault("activationType", "collisionEnter");
        {
            activationType = 1;
            if (type.equals("collisionStay")) {
                activationType = 9;
            } else if (type.equals("playerAction")) {
                activationType = 2;
            } else if (type.equals("rewardBasket")) {//special type to reward basket
                activationType = 3;
            } else if (type.equals("otherSwitch")) {
                activationType = 6;
            } else if (type.equals("automatic")) {
                activationType = 7;
            } else if (type.equals("button")) {
                activationType = 8;
            } else if (type.equals("timer")) {
                activationType = 10;
                activationTimer = new Timer(Float.parseFloat(properties.getOrDefault("timerSec", "1")));
            } else if (type.equals("lowHP")) {
                activationType = 11;
                activationHP = Integer.parseInt(properties.getOrDefault("activationHP", "1"));
            } else if (type.equals("powerCell")) {
                activationType = 12;
                activationPowerCell = Integer.parseInt(properties.getOrDefault("activationPowerCell", "1000"));
            } else if (type.equals("lastWave")) {
                ignoreCollisions = true;
            }
        }

        //deactivation types
        type = properties.getOrDefault("deactivationType", "collisionExit");
        {
            deactivationType = 4;
            if (type.equals("collisionEnter")) {
                deactivationType = 1;
            } else if (type.equals("never")) {
                deactivationType = 5;
            } else if (type.equals("playerAction")) {
                deactivationType = 2;
            } else if (type.equals("timer")) {
                deactivationType = 3;
                deactivationTimer = new Timer(Float.parseFloat(properties.getOrDefault("timerSec", "1")));
            } else if (type.equals("otherSwitch")) {
                deactivationType = 6;
            } else if (type.equals("automatic")) {
                deactivationType = 7;
            } else if (type.equals("button")) {
                deactivationType = 8;
            }
        }

        // maxHP must be set before initCollision, which picks the bullet tag when it is nonzero.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat(entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }
        if (entityMapInfo.attributes.containsKey("isRandom")) {
            isRandom = true;
        }

        if (properties.getOrDefault("activationType", "collisionEnter").equals("enemies")) {
            activatedByEnemies = true;
        }

        String animTypeString = properties.getOrDefault("animationType", "false");
        {
            animationType = 2;
            if (animTypeString.equals("lights")) {
                animationType = 1;
            } else if (animTypeString.equals("lever")) {
                animationType = 3;
            }
        }

        if (properties.getOrDefault("applyGravity", "true").equals("true")) {
            applyGravity = true;
        }

        if (animationType == 2) {
            applyGravity = false;
        }

        maxActivation = Integer.parseInt(properties.getOrDefault("maxActivation", "-1"));

        if (activationType == 11 || activationType == 12) {
            maxActivation = 1;
        }

        readAttributes(properties);
    }

    /**
     * Tests this switch against the map's player bounds rectangle.
     */
    public final boolean isPlayerTouching() {
        return Utility.isEntityInRect(this, PolygonMap.playerBounds);
    }

    /**
     * The timer is started only when it is idle and the switch is off, and stop runs before
     * activate. updateObject polls it only while isPlayerTouching holds.
     */
    public final void updateActivationTimer() {
        if (activationTimer == null) return;

        if (!activationTimer.isEnabled() && !isOn) {
            activationTimer.start();
        }
        if (activationTimer.hasElapsed()) {
            activationTimer.stop();
            activate();
        }
    }

    /**
     * Checked every frame; a player HP at or below activationHP activates, and maxActivation 1
     * keeps it from repeating.
     */
    public final void checkLowHP() {
        if (PolygonMap.getInstance().getPlayer().getCurrentHP() <= activationHP) {
            activate();
        }
    }

    /**
     * A power-cell total at or above activationPowerCell, 1000 by default, activates the switch
     * once.
     */
    public final void checkPowerCell() {
        if (PolygonMap.getInstance().getPlayer().getPowerCells() >= activationPowerCell) {
            activate();
        }
    }

    /**
     * Skeleton types get a spine bounding box, start in the off animation and get their tint; type
     * 2 uses the blend outline. The collision tag is the enemy tag, then the plain tag if maxHP is
     * 0, else the bullet tag.
     */
    public final void initCollision(DictionaryKeyValue<String, String> properties, float[] blendPoints) {
        if (animationType != 2) {
            BitmapCacher.loadSwitchAssets();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton, true));

            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
            playOffAnimation();
            applyTint(properties);
        } else {
            collision = new CollisionBlender(this, blendPoints);
        }

        if (activatedByEnemies) {
            collision.setCollisionTag("switch_with_enemy");
        } else {
            if (this.maxHP == 0) {
                collision.setCollisionTag("switch");
            } else collision.setCollisionTag("switch_with_bullet");
        }

        collision.update();
    }

    /**
     * "tintColor" must parse to at least four floats; without it the skeleton is tinted opaque
     * white.
     */
    public final void applyTint(DictionaryKeyValue<String, String> properties) {
        float[] tint;
        if (properties != null && properties.get("tintColor") != null) {
            tint = Utility.parseFloatArray(properties.get("tintColor"));
        } else {
            tint = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
        }

        tintColor = new Color(tint[0], tint[1], tint[2], tint[3]);
        animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    /**
     * Hits are also dropped entirely while ignoreCollisions is set.
     */
    @Override
    public void takeDamage(Entity target, float val) {
        // Only collisionType 1 counts. With maxHP 3 and two hits of 2, HP goes 3, then 1, then is
        // clamped to 0 and the switch activates. Further hits do nothing until deactivateRules
        // restores currentHP.
        if (!ignoreCollisions) if (target.collisionType == 1) {
            if (currentHP > 0) {
                currentHP -= val;
                if (currentHP <= 0) {
                    currentHP = 0;
                    activate();
                }
            }
        }
    }

    /**
     * A platform collider with a top above this switch's bottom lands it only if that platform is
     * not itself on ground. The switch is placed 3 units lower than flush with the platform top.
     * Interactive colliders count as a contact only when they are the watched entity. The method
     * always returns false.
     */
    @Override
    public boolean onCollision(GameObject polyMapCollider) {
        if (Constants.isPlatformType(polyMapCollider.type) && animationType != 2) {
            if ((position.y + (collision.getHeight() / 2)) > polyMapCollider.collision.getTop()) {
                if (!polyMapCollider.isOnGround) {
                    velocity.y = 0;
                    isOnGround = true;
                    polyMapCollider.onObjectLanded(this);
                    position.y = polyMapCollider.collision.getTop() - collision.getHeight() / 2 + 3;
                }
            }

        } else if (polyMapCollider.isInteractive) {
            if (checkCollisionEntity != null && polyMapCollider.equals(checkCollisionEntity)) {
                onCollisionDetected();
            }
        }

        return false;
    }

    /**
     * Moves from the one-shot on or off animation to the matching idle loop; the lights animations
     * are not followed up.
     */
    @Override
    public void onAnimationComplete(int aID) {
        if (aID == Constants.SWITCH_ON) {
            animation.setAnimation(Constants.SWITCH_ON_IDLE, false, -1);
        } else if (aID == Constants.SWITCH_OFF) {
            animation.setAnimation(Constants.SWITCH_OFF_IDLE, false, -1);
        }
    }

    /**
     * Commands match by substring, so "deactivate" also takes the first branch: 0 turns the switch
     * off and anything else turns it on. "activationTimer" does not contain "activate" and reaches
     * its own branch, where the new timer starts right away.
     */
    @Override
    public void onSwitchEvent(Switch_v2 collisionSwitch, String command, float val) {
        if (command.contains("activate")) {
            if (val != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (command.contains("ignoreCollisions")) {
            ignoreCollisions = val == 1 ? true : false;
        } else if (command.contains("activationTimer")) {

            activationTimer = new Timer(val);
            activationTimer.start();
        }
    }

    /**
     * The text form parses true or false, and builds a timer without starting it;
     * updateActivationTimer starts it later while the switch is off.
     */
    @Override
    public void onSwitchStringEvent(Switch_v2 collisionSwitch, String command, String val) {
        if (command.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(val);
        } else if (command.contains("activationTimer")) {
            activationTimer = new Timer(Float.parseFloat(val));
        }
    }

    /**
     * Each known code goes to one handler; codes not listed are ignored.
     */
    @Override
    public void onExternalEvent(int eventID, Entity entity) {
        switch (eventID) {
            case 10:
                onStateChange(entity);
                break;

            case 604:
                activate();
                break;

            case 603:
                onAutomaticTrigger();
                break;

            case 605:
                handlePlayerAction();
                break;

            case 608:
                handleButtonPress();
                break;
        }
    }

    /**
     * ignoreCollisions reads attribute[1], so the event needs at least two attributes; only "1"
     * enables it.
     */
    @Override
    public void onCinematicEvent(String eventName, String[] attribute, Cinematic cine) {
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (eventName.equalsIgnoreCase("ignoreCollisions")) {
            ignoreCollisions = attribute[1].equals("1");
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float fVal, String sVal) {

    }

    @Override
    public void onStop() {
    }

    /**
     * HP text is drawn only in debug mode, and only for switches that have HP.
     */
    @Override
    public void paint(PolygonSpriteBatch gl, Point cameraPos) {
        if (animation != null) {
            SpineSkeleton.draw(gl, animation.spineSkeleton.skeleton, cameraPos);
        }

        if (Debug.debugMode && maxHP > 0) paintDebugText(gl, "Switch HP: " + currentHP, 0, cameraPos);
    }

    /**
     * The timer total is cut to two decimals: 1.2345 becomes 123, then 1.23.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch gl, Point cameraPos) {
        super.paintDebug(gl, cameraPos);

        paintBounds(gl, cameraPos);
        collision.paint(gl, cameraPos);
        paintDebugText(gl, (isOn ? "on " : "off "), -50, cameraPos);

        if (activationTimer != null) {
            String time = "" + (int) (activationTimer.getTotalTime() * 100) / 100f;
            paintDebugText(gl, time, -100, cameraPos);
        }
    }

    /**
     * Draws each actor link in two segments, from the switch to the midpoint and from the midpoint
     * to the target, in two colours. The loop stops at the first rule whose actor is a
     * GlobalObject.
     */
    public void drawDebugRules(PolygonSpriteBatch gl, Point cameraPos) {
        if (rules == null) return;
        for (int i = 0; i < rules.length; i++) {
            Entity target = rules[i].getActor();

            if (target instanceof GlobalObject) return;
            if (target != null) {
                float x1 = position.x;
                float y1 = position.y;
                float x2 = target.position.x;
                float y2 = target.position.y;

                float midX = (x1 + x2) / 2;
                float midY = (y1 + y2) / 2;

                int red = 0;

                Bitmap.drawLine(gl, position.x - cameraPos.x,
                        position.y - cameraPos.y,
                        midX - cameraPos.x,
                        midY - cameraPos.y,
                        3, red, 255, 255, 255);

                Bitmap.drawLine(gl, midX - cameraPos.x,
                        midY - cameraPos.y,
                        target.position.x - cameraPos.x,
                        target.position.y - cameraPos.y,
                        3, red, 153, 255, 255);
            }
        }
    }

    /**
     * The timer is released before the references are dropped, and the base teardown runs while
     * isDisposing is still true.
     */
    @Override
    public void deallocate() {
        if (isDisposing) return;
        isDisposing = true;
        rules = null;
        applyGravity = false;

        if (deactivationTimer != null) {
            deactivationTimer.deallocate();
        }
        deactivationTimer = null;

        // The watched entity belongs to the map, which deallocates it; only the reference goes.
        checkCollisionEntity = null;
        properties = null;
        blendPoints = null;

        super.deallocate();
        isDisposing = false;

    }

    @Override
    public boolean isEnemy() {
        return false;
    }

    /**
     * Timed deactivation and AND/OR linking are kept updating even off screen, so the timer and
     * the link checks keep running.
     */
    @Override
    public boolean shouldUpdate(Rect screenCoord) {
        if ((deactivationTimer != null && deactivationTimer.isEnabled()) || logicCondition != logicConditions.NA) return true;
        return super.shouldUpdate(screenCoord);
    }

    /**
     * NA means no linked-switch logic; it is the value parseLogicCondition returns for unknown
     * text.
     */
    public enum logicConditions {
        AND,
        OR,
        NA
    }

}
