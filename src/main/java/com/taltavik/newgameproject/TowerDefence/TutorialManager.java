/*
 * Runs an in-level tutorial from Switch_v2 sequences keyed by integer IDs, and draws a Spine
 * pointer over whatever the player is meant to touch. loadTutorialState must run for each level.
 * It reads the completion flags from Storage, clears all targets, counters and lists, turns the
 * tutorial on only for level 0 or 1 while that level's tutorial is incomplete, and builds the
 * skeleton once. The add methods fill per-ID lists sorted by listenerEventIndex. Each advance call
 * then activates the next switch in one list, while fireBatchSwitches activates a whole list. The
 * target setters decide where render places the pointer.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class TutorialManager implements AnimationEventListener {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    public static TutorialManager instance;
    /**
     * Static, so it survives loadTutorialState calls. It is created only while null and freed by
     * dispose.
     */
    public static SpineSkeleton tutorialSkeleton;
    public Entity targetEntity;
    public PlayerCard targetCard;
    public Entity secondaryTargetEntity;
    public boolean tut0Complete;
    public boolean tut1Complete;
    /**
     * While false, advancing, firing, targeting, animation and render calls all return without
     * effect.
     */
    public boolean enabled = false;
    //Switches
    public ArrayList<Switch_v2> allSwitches = new ArrayList<Switch_v2>();
    /**
     * For each ID, holds the index of the next switch to activate in the matching list. The add
     * method sets it to 0 when it creates that ID's list.
     */
    public DictionaryKeyValue<Integer, Integer> clickSwitchCounters = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, ArrayList<Switch_v2>> clickSwitchLists = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Integer> hitSwitchCounters = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Integer> touchSwitchCounters = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, ArrayList<Switch_v2>> touchSwitchLists = new DictionaryKeyValue<Integer, ArrayList<Switch_v2>>();
    /**
     * Batch lists have no counter, because fireBatchSwitches activates the whole list every time.
     */
    public DictionaryKeyValue<Integer, ArrayList<Switch_v2>> batchSwitchLists = new DictionaryKeyValue<Integer, ArrayList<Switch_v2>>();
    public DictionaryKeyValue<Integer, ArrayList<Switch_v2>> hitSwitchLists = new DictionaryKeyValue<Integer, ArrayList<Switch_v2>>();
    /**
     * Scratch point for the pointer position that render computes while sliding toward a secondary
     * target.
     */
    public Point pointerPosition = new Point();

    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }

    public void handleEventString(String str) {

    }


    /**
     * Each call activates the switch at the ID's counter index and then increments the counter.
     * For a list of 3, the first three calls activate indices 0, 1 and 2, and a fourth call does
     * nothing. The counter lookup relies on addHitSwitch having stored a counter for every ID that
     * has a list.
     */
    public void advanceHitSwitch(int behaviourPropertyId) {
        if (!enabled) return;
        if (hitSwitchLists != null) {
            ArrayList<Switch_v2> switchList = hitSwitchLists.get(behaviourPropertyId);
            if (switchList != null) {
                if (switchList.size() > hitSwitchCounters.get(behaviourPropertyId)) {
                    switchList.get(hitSwitchCounters.get(behaviourPropertyId)).activate();
                    int currentCount = hitSwitchCounters.get(behaviourPropertyId);
                    currentCount++;
                    hitSwitchCounters.put(behaviourPropertyId, currentCount);
                }
            }
        }
    }

    public void advanceTouchSwitch(int behaviourPropertyId) {
        if (!enabled) return;

        // A touch only counts when it is on the current target. A set targetEntity takes
        // precedence and is compared by uniqueId; otherwise targetCard is compared by numericId.
        // With no target set, every touch is ignored.
        if (targetEntity == null && targetCard == null) return;
        if (targetEntity != null) {
            if (behaviourPropertyId != targetEntity.uniqueId) return;
        } else if (targetCard != null) {
            if (behaviourPropertyId != targetCard.numericId) return;
        }

        ArrayList<Switch_v2> switchList;
        if (touchSwitchLists != null) {
            switchList = touchSwitchLists.get(behaviourPropertyId);
            if (switchList != null) {

                if (switchList.size() > touchSwitchCounters.get(behaviourPropertyId)) {
                    switchList.get(touchSwitchCounters.get(behaviourPropertyId)).activate();
                    int currentCount = touchSwitchCounters.get(behaviourPropertyId);
                    currentCount++;
                    touchSwitchCounters.put(behaviourPropertyId, currentCount);
                }
            }
        }

    }

    /**
     * Same stepping as advanceHitSwitch, but with no target check, so a click on any ID with a
     * list advances it.
     */
    public void advanceClickSwitch(int behaviourPropertyId) {
        if (!enabled) return;

        if (clickSwitchLists != null) {
            ArrayList<Switch_v2> switchList = clickSwitchLists.get(behaviourPropertyId);

            if (switchList != null) {
                if (switchList.size() > clickSwitchCounters.get(behaviourPropertyId)) {
                    switchList.get(clickSwitchCounters.get(behaviourPropertyId)).activate();
                    int currentCount = clickSwitchCounters.get(behaviourPropertyId);
                    currentCount++;
                    clickSwitchCounters.put(behaviourPropertyId, currentCount);
                }
            }
        }
    }

    /**
     * Activates every switch in the batch in listenerEventIndex order. There is no counter, so
     * repeated calls fire the same list again.
     */
    public void fireBatchSwitches(int batchId) {
        if (!enabled) return;
        if (batchSwitchLists != null) {
            ArrayList<Switch_v2> switchList = batchSwitchLists.get(batchId);

            if (switchList != null) {

                for (int i = 0; i < switchList.size(); i++) {
                    switchList.get(i).activate();
                }
            }
        }

    }

    /**
     * Frees the static skeleton. The next loadTutorialState sees null and builds a new one.
     */
    public void dispose() {
        if (tutorialSkeleton != null) tutorialSkeleton.dispose();
        tutorialSkeleton = null;
    }

    public void loadTutorialState() {
        // A missing key falls back to "false". parseBoolean gives true only for "true" in any
        // letter case.
        tut0Complete = Boolean.parseBoolean(Storage.get("TUT_0_COMPLETE", "false"));
        tut1Complete = Boolean.parseBoolean(Storage.get("TUT_1_COMPLETE", "false"));

        // Counters are cleared together with their lists, so the add methods start each ID at 0
        // again in the new level.
        allSwitches.clear();
        targetCard = null;
        targetEntity = null;
        clickSwitchCounters.clear();
        clickSwitchLists.clear();
        hitSwitchCounters.clear();
        touchSwitchCounters.clear();

        // Only level indices 0 and 1 can enable the tutorial, each while its own tutorial is
        // incomplete.
        if (LevelInfo.getCurrentLevel().getIndex() <= 1) {
            // Level 0 needs tut0Complete false and level 1 needs tut1Complete false. For example,
            // level 1 with tut1Complete true ends up disabled.
            if (LevelInfo.getCurrentLevel().getIndex() == 0 && !tut0Complete) {
                enable();
            } else if (LevelInfo.getCurrentLevel().getIndex() == 1 && !tut1Complete) {
                enable();
            } else {
                disable();
            }
        } else {
            disable();
        }

        touchSwitchLists.clear();
        batchSwitchLists.clear();
        hitSwitchLists.clear();

        BitmapCacher.loadTutorialAssets();
        // Built only once and started on the "press" animation. The manager is passed as the
        // skeleton's animation listener.
        if (tutorialSkeleton == null) {
            tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.tutorialSkeletonResources);
            tutorialSkeleton.setAnimation("press", -1);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Activates every switch passed to registerSwitch, in registration order, whether or not it
     * sits in any per-ID list.
     */
    public void resetAllSwitches() {
        for (int i = 0; i < allSwitches.size(); i++) {
            allSwitches.get(i).activate();
        }
    }

    /**
     * A card target takes priority over an entity target. The card's display position is used as
     * it is, while entity world positions go through toScreenX and toScreenY.
     */
    public void render(PolygonSpriteBatch g) {
        if (!enabled) return;
        if (targetCard != null) {

            tutorialSkeleton.skeleton.setPosition(targetCard.getDisplayPosition().x, targetCard.getDisplayPosition().y);
            tutorialSkeleton.update();
            SpineSkeleton.draw(g, tutorialSkeleton.skeleton);
        } else if (targetEntity != null) {
            if (secondaryTargetEntity != null) {
                // Slide the pointer toward the secondary target and jump back to the main target once close
                pointerPosition.x = Utility.lerp(tutorialSkeleton.skeleton.getRootBone().getWorldX(), Utility.toScreenX(secondaryTargetEntity.position.x), 0.04f);
                pointerPosition.y = Utility.lerp(tutorialSkeleton.skeleton.getRootBone().getWorldY(), Utility.toScreenY(secondaryTargetEntity.position.y), 0.04f);
                tutorialSkeleton.skeleton.setPosition(pointerPosition.x, pointerPosition.y);
                // Both axes must be within 10 units. For example, dx 8 and dy 12 does not snap.
                // The snap sends the pointer back to the main target, so the slide toward the
                // secondary target starts over and keeps repeating.
                if (Math.abs(pointerPosition.x - Utility.toScreenX(secondaryTargetEntity.position.x)) < 10 && Math.abs(pointerPosition.y - Utility.toScreenY(secondaryTargetEntity.position.y)) < 10) {
                    tutorialSkeleton.skeleton.setPosition(Utility.toScreenX(targetEntity.position.x), Utility.toScreenY(targetEntity.position.y));
                }
            } else {
                tutorialSkeleton.skeleton.setPosition(Utility.toScreenX(targetEntity.position.x), Utility.toScreenY(targetEntity.position.y));
            }
            // update applies the new position to the skeleton before it is drawn.
            tutorialSkeleton.update();
            SpineSkeleton.draw(g, tutorialSkeleton.skeleton);
        }
    }
    //***SETUP***

    public void registerSwitch(Switch_v2 s) {
        allSwitches.add(s);
    }

    /**
     * Add a click switch to the list corresponding to the ID, starting that ID's counter at zero when the ID is new.
     */
    public void addClickSwitch(int behaviourPropertyId, Switch_v2 s) {
        // A new ID gets its counter set to 0 at the same time as its list, which the advance
        // method relies on when it reads the counter.
        ArrayList<Switch_v2> switchList = clickSwitchLists.get(behaviourPropertyId);
        if (switchList == null) {
            clickSwitchCounters.put(behaviourPropertyId, 0);
            switchList = new ArrayList<>();
        }
        switchList.add(s);
        // Re-sorting after each add keeps the list ordered by listenerEventIndex whatever order
        // the switches were added in, so the counter walks them in event-index order.
        sortSwitches(switchList);
        clickSwitchLists.put(behaviourPropertyId, switchList);
    }

    public void addTouchSwitch(int behaviourPropertyId, Switch_v2 s) {
        ArrayList<Switch_v2> switchList = touchSwitchLists.get(behaviourPropertyId);
        if (switchList == null) {
            touchSwitchCounters.put(behaviourPropertyId, 0);
            switchList = new ArrayList<>();
        }
        switchList.add(s);
        sortSwitches(switchList);
        touchSwitchLists.put(behaviourPropertyId, switchList);
    }

    /**
     * Unlike the other add methods, this stores no counter, because batches are fired whole.
     */
    public void addBatchSwitch(int batchId, Switch_v2 s) {
        ArrayList<Switch_v2> switchList = batchSwitchLists.get(batchId);
        if (switchList == null) {
            switchList = new ArrayList<>();
        }
        switchList.add(s);
        sortSwitches(switchList);
        batchSwitchLists.put(batchId, switchList);
    }

    public void addHitSwitch(int behaviourPropertyId, Switch_v2 s) {
        ArrayList<Switch_v2> switchList = hitSwitchLists.get(behaviourPropertyId);
        if (switchList == null) {
            hitSwitchCounters.put(behaviourPropertyId, 0);
            switchList = new ArrayList<>();
        }
        switchList.add(s);
        sortSwitches(switchList);
        hitSwitchLists.put(behaviourPropertyId, switchList);
    }

    /**
     * Insertion sort, ascending by listenerEventIndex. For example, indices [3, 1, 2] become [1,
     * 2, 3].
     */
    public final void sortSwitches(ArrayList<Switch_v2> swVector) {
        for (int i = 1; i < swVector.size(); i++) {
            Switch_v2 temp = swVector.get(i);
            int j = i;
            // The strict > stops shifting at equal indices, so switches with the same index keep
            // the order in which they were added.
            while (j > 0 && swVector.get(j - 1).listenerEventIndex > temp.listenerEventIndex) {
                swVector.set(j, swVector.get(j - 1));
                j--;
            }
            swVector.set(j, temp);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * The card is looked up by the id that PlatformService.getId derives from the text. The entity
     * and secondary targets are cleared so that render follows the card.
     */
    public void setCardTarget(String entityCardID) {
        if (!enabled) return;

        targetCard = PlayerCardManager.getInstance().cards.get(PlatformService.getId(entityCardID));
        targetEntity = null;
        secondaryTargetEntity = null;
    }

    /**
     * The entity is looked up by its map name. The card and secondary targets are cleared so that
     * render follows this entity alone.
     */
    public void setEntityTarget(String name) {
        if (!enabled) return;
        targetEntity = PolygonMap.entityMap.get(name);
        targetCard = null;
        secondaryTargetEntity = null;

    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    public void clearIfDisabled() {
        // Reads the flag of the shared instance. When the tutorial is off, it activates every
        // registered switch.
        if (!getInstance().enabled) {
            resetAllSwitches();
        }
    }

    public void playAnimation(String s) {
        if (!enabled) return;
        // The text has the form "name*number", split on a literal '*'. For "press*3" this calls
        // setAnimation(getId("press"), 3). Text without a '*' gives a one-element array, so
        // reading data[1] throws ArrayIndexOutOfBoundsException.
        String[] data = s.split("\\*");
        tutorialSkeleton.setAnimation(PlatformService.getId(data[0]), Integer.parseInt(data[1]));
    }

    public void setSecondaryTarget(String s) {
        if (!enabled) return;
        // The text has the form "card*entityName". The main target becomes the active unit whose
        // playerCard equals the named card, and the pointer snaps onto it. The loop does not
        // break, so if several units match, the last one wins. targetCard is not cleared here, and
        // render checks it first.
        String[] data = s.split("\\*");
        PlayerCard card = PlayerCardManager.getInstance().cards.get(PlatformService.getId(data[0]));
        final ArrayList<EnemyCustomAnimPlayer> activePlayers = PlayerCardManager.getInstance().getActivePlayers();
        for (int i = 0; i < activePlayers.size(); i++) {
            if (activePlayers.get(i).playerCard.equals(card)) {
                targetEntity = activePlayers.get(i);
                tutorialSkeleton.skeleton.setPosition(Utility.toScreenX(targetEntity.position.x), Utility.toScreenY(targetEntity.position.y));
                tutorialSkeleton.update();
            }
        }
        secondaryTargetEntity = PolygonMap.entityMap.get(data[1]);
    }

    /**
     * The listener callbacks are empty, so animation completion, loops and events do not change
     * tutorial state.
     */
    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onAnimationLoopComplete(int trackIndex, int loopCount) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float timeIntoAnimation, String eventName) {

    }

}
