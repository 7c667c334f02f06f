package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;

/**
 * A tutorial panel placed in the map, shown until the player taps its close button. The close
 * button is the map entity named by the attribute "closeButton".
 */
public class TutorialPanel extends GameObject {
    /** Type id of tutorial panel records in a map. */
    public static final int TYPE = 9101;

    /** The panel being shown, or null. */
    public static TutorialPanel openPanel;

    public GameObject closeButton;

    public TutorialPanel(EntityMapInfo info) {
        super(TYPE, info);
    }

    @Override
    public void onCreated() {
        openPanel = this;
    }

    @Override
    public void onAllObjectsCreated() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            Entity button = PolygonMap.entityMap.get(entityMapInfo.attributes.getOrDefault("closeButton", "").trim());
            if (button instanceof GameObject) {
                closeButton = (GameObject) button;
            }
        }
    }

    /** Hides the panel and its button. */
    public void close() {
        hidden = true;
        if (closeButton != null) {
            closeButton.hidden = true;
        }
        if (openPanel == this) {
            openPanel = null;
        }
    }

    @Override
    public void destroy() {
        close();
        closeButton = null;
        super.destroy();
    }

    public static void resetStatics() {
        openPanel = null;
    }
}
