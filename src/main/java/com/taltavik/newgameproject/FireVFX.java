/*
 * Declares only a GameObject built with its own type constant, with no behaviour beyond the
 * constructor and an empty static reset.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Fire effect of the shooter mode. Tower-defence code only meets it as the source named in the
 * onFireVFXComplete/onFireVFXEvent callbacks, which listeners receive like the other effects'.
 */
public class FireVFX extends GameObject {

    public static final int TYPE = 443;

    public FireVFX() {
        super(TYPE);
    }

    /**
     * Called by StaticInitializer when a level starts. FireVFX keeps no static state, so there is
     * nothing to clear.
     */
    public static void resetStatics() {
    }
}
