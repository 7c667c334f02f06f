/*
 * A shuffle bag: getNext picks a random slot among the items not yet drawn this round and swaps it
 * to the end of that range, so a round of n calls returns each item once.
 */
package com.taltavik.gamemanager;

import java.util.Random;

/**
 * Hands out the given items in random order without repeats. When every item has been handed
 * out, the pool refills and starts a new round.
 */
public class NumberPool<T> {

    /**
     * One Random shared by every pool.
     */
    private static final Random random = new Random();

    private final T[] items;
    private final boolean noRepeatAcrossRounds;
    private int remaining;
    private T last;

    public NumberPool(T[] items) {
        this(items, false);
    }

    /**
     * With noRepeatAcrossRounds, the first item of a new round is never the last one of the
     * round before (when there are two items or more).
     */
    public NumberPool(T[] items, boolean noRepeatAcrossRounds) {
        // Cloned because getNext reorders the array in place; the caller's array keeps its order.
        this.items = items.clone();
        this.noRepeatAcrossRounds = noRepeatAcrossRounds;
        remaining = this.items.length;
    }

    /**
     * The next item, or null when the pool holds no items.
     */
    public T getNext() {
        if (items.length == 0) {
            return null;
        }
        boolean newRound = remaining == 0;
        if (newRound) {
            remaining = items.length;
        }
        int pick = random.nextInt(remaining);
        // After a full round the last item drawn sits at index 0, since it was drawn when one slot
        // remained, so only pick 0 can repeat it and is moved to 1. Items are compared by
        // reference.
        if (newRound && noRepeatAcrossRounds && remaining > 1 && items[pick] == last) {
            pick = (pick + 1) % remaining;
        }
        // The picked item moves behind the ones still to come in this round.
        T item = items[pick];
        items[pick] = items[remaining - 1];
        items[remaining - 1] = item;
        remaining--;
        last = item;
        return item;
    }

    public int size() {
        return items.length;
    }
}
