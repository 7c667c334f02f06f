/*
 * Wraps a LinkedHashSet under the platform's own name and adds an iterator that walks a copy taken
 * when it is made, so the set can change during a walk.
 */
package com.taltavik.platform;

import java.util.NoSuchElementException;

/** A set of distinct elements, walked in the order they were added. */
public class HashSet<T> {

    private final java.util.LinkedHashSet<T> items = new java.util.LinkedHashSet<T>();

    public boolean add(T item) {
        // False when the item is already present; the set and its order stay unchanged.
        return items.add(item);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /** Walks a snapshot of the elements; remove() takes the element just returned out of the set. */
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        final Object[] snapshot = items.toArray();
        return new Iterator<T>() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < snapshot.length;
            }

            @Override
            public T next() {
                if (next >= snapshot.length)
                    throw new NoSuchElementException();
                return (T) snapshot[next++];
            }

            @Override
            public void remove() {
                if (next == 0)
                    throw new IllegalStateException();
                // Removes the last element returned; elements added after the snapshot are never
                // walked, and ones removed from the set may still be returned.
                items.remove(snapshot[next - 1]);
            }
        };
    }
}
