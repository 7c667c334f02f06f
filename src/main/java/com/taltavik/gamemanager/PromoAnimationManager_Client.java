/*
 * Turns promo events from the platform into animations centred on the screen. The shared instance
 * keeps the last data given to handlePromoData, and each later handlePromoEvent builds one
 * animation from it, places it and appends it to promoAnimations. onResize walks that list to
 * centre every entry again, and an animation's close() removes it from the same list.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Cross-promotion on the client side: the platform sends promo data and then a promo event,
 * which opens a promo animation; Game closes an open one before it changes the view.
 */
public class PromoAnimationManager_Client {

    public static PromoAnimationManager_Client instance = new PromoAnimationManager_Client();

    /** The promo animations open now, oldest first. */
    public ArrayList<PromoAnimation> promoAnimations = new ArrayList<PromoAnimation>();
    /**
     * Replaced by each handlePromoData and not cleared here, so every later promo event opens
     * another animation from the same data.
     */
    private DictionaryKeyValue promoData;

    /** Keeps the promo data the platform sent, for the next promo event. */
    public void handlePromoData(DictionaryKeyValue data) {
        promoData = data;
    }

    /** Opens a promo animation for the data received last; nothing happens without data. */
    public void handlePromoEvent() {
        if (promoData != null) {
            PromoAnimation animation = new PromoAnimation(promoData);
            // Placed before it is listed, so an animation is already centred when it first shows
            // up in the list.
            animation.layout();
            promoAnimations.add(animation);
        }
    }

    /** The screen size changed: every open animation is placed again. */
    public void onResize() {
        for (int i = 0; i < promoAnimations.size(); i++) {
            promoAnimations.get(i).layout();
        }
    }

    /**
     * One open promo animation, centred on the screen.
     */
    public class PromoAnimation {
        public final DictionaryKeyValue data;
        public float x;
        public float y;

        PromoAnimation(DictionaryKeyValue data) {
            this.data = data;
        }

        void layout() {
            x = GameManager.screenWidth / 2f;
            y = GameManager.screenHeight / 2f;
        }

        /** Closes the animation. */
        public void close() {
            // PromoAnimation is an inner class, so this reaches the list of the manager instance
            // that created the animation.
            promoAnimations.remove(this);
        }
    }
}
