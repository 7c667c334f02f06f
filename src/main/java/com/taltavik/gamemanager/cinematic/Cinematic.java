/*
 * Stores a script as three parallel lists filled by addStep, one index per step, and walks them
 * with the cursor nextStep. Each runNextStep looks up the step's target by name in
 * PolygonMap.entityMap and hands it the action, the parameters and this cinematic.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;

/**
 * A scripted sequence: each step tells a map entity (by name) to perform an action with its
 * parameters, through the entity's onCinematicEvent. Steps run one at a time.
 */
public class Cinematic {

    public final String name;
    /**
     * targets, actions and params always have the same size, because addStep is their only writer;
     * index i in each of them is step i.
     */
    private final ArrayList<String> targets = new ArrayList<String>();
    private final ArrayList<String> actions = new ArrayList<String>();
    private final ArrayList<String[]> params = new ArrayList<String[]>();
    private int nextStep;

    public Cinematic(String name) {
        this.name = name;
    }

    public void addStep(String targetName, String action, String[] stepParams) {
        targets.add(targetName);
        actions.add(action);
        params.add(stepParams);
    }

    /**
     * Runs the next step. A step whose entity is not in the map is skipped. Returns false when
     * no step was left.
     */
    public boolean runNextStep() {
        if (isFinished()) {
            return false;
        }
        // The cursor advances before the lookup, so a step whose target is missing or is not a
        // GameObject still uses up its turn.
        int i = nextStep++;
        Entity target = PolygonMap.entityMap.get(targets.get(i));
        // A missing name yields null, which fails instanceof, so no event is sent.
        if (target instanceof GameObject) {
            ((GameObject) target).onCinematicEvent(actions.get(i), params.get(i), this);
        }
        return true;
    }

    public boolean isFinished() {
        return nextStep >= targets.size();
    }
}
