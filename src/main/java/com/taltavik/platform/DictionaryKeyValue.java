/*
 * Wraps a LinkedHashMap so the game's dictionary keeps insertion order and gains a snapshot-based
 * key iterator; every other call passes straight to the map.
 */
package com.taltavik.platform;

import java.util.NoSuchElementException;

/**
 * The game's dictionary. Keys compare by equals; get of a missing key is null; put replaces.
 * Keys come back in the order they were first put.
 */
public class DictionaryKeyValue<K, V> {

    private final java.util.LinkedHashMap<K, V> entries = new java.util.LinkedHashMap<K, V>();

    public void put(K key, V value) {
        // Putting an existing key replaces its value but keeps its first position in key order.
        entries.put(key, value);
    }

    public V get(K key) {
        return entries.get(key);
    }

    /** The value of key, or defaultValue only when key is absent. */
    public V getOrDefault(K key, V defaultValue) {
        // containsKey is checked rather than the value, so a key stored with null returns null,
        // not defaultValue.
        return entries.containsKey(key) ? entries.get(key) : defaultValue;
    }

    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    public V remove(K key) {
        return entries.remove(key);
    }

    public int size() {
        return entries.size();
    }

    public void clear() {
        entries.clear();
    }

    /** A snapshot of the keys; its length is size(). */
    public Object[] getAllKeys() {
        return entries.keySet().toArray();
    }

    /**
     * Walks a snapshot of the keys, so puts while walking are safe. remove() deletes the entry of
     * the key just returned.
     */
    @SuppressWarnings("unchecked")
    public Iterator<K> keys() {
        // Taken once, so keys put later are not walked and keys removed through the dictionary are
        // still returned.
        final Object[] snapshot = entries.keySet().toArray();
        return new Iterator<K>() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < snapshot.length;
            }

            @Override
            public K next() {
                if (next >= snapshot.length)
                    throw new NoSuchElementException();
                return (K) snapshot[next++];
            }

            @Override
            public void remove() {
                if (next == 0)
                    throw new IllegalStateException();
                // Removes the last key returned; calling it twice for the same key removes nothing
                // the second time.
                entries.remove(snapshot[next - 1]);
            }
        };
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
