/*
 * Redeclaring remove drops java.util.Iterator's default, so every implementation must supply its
 * own remove.
 */
package com.taltavik.platform;

/**
 * Walks an ArrayList, a HashSet or a dictionary's keys. remove() takes the element last returned
 * by next() out of the collection it came from.
 */
public interface Iterator<T> extends java.util.Iterator<T> {

    boolean hasNext();

    T next();

    void remove();
}
