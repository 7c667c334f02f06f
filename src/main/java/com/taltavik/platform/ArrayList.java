/*
 * Wraps java.util.ArrayList behind the game's own list methods and adds a typed toArray. It also
 * tracks the class of the last non-null, non-array element stored, so an empty or all-null list
 * can still produce an array of that class. Every add, insert and set goes through remember, while
 * clear and remove leave that class unchanged.
 */
package com.taltavik.platform;

import java.lang.reflect.Array;
import java.util.NoSuchElementException;

/**
 * The game's list: plain index access, null elements allowed. remove(int) shifts later elements
 * down and insert(int, T) shifts them up.
 */
public class ArrayList<T> implements Iterable<T> {

    /**
     * Every operation delegates to this list, so bad indexes throw IndexOutOfBoundsException from
     * java.util.ArrayList.
     */
    private final java.util.ArrayList<T> items;

    /** The class of the last non-null element added, so an empty list still knows its type. */
    private Class<?> elementClass;

    public ArrayList() {
        items = new java.util.ArrayList<T>();
    }

    public ArrayList(int capacity) {
        // A negative capacity is treated as 0 instead of throwing.
        items = new java.util.ArrayList<T>(Math.max(0, capacity));
    }

    public void add(T item) {
        remember(item);
        items.add(item);
    }

    /** Puts item at index; the element there and those after it move up by one. */
    public void insert(int index, T item) {
        remember(item);
        items.add(index, item);
    }

    public void addAll(ArrayList<T> other) {
        // This goes through add, so elementClass ends up as the class of the last non-null element
        // of other.
        for (int i = 0; i < other.size(); i++)
            add(other.get(i));
    }

    public void set(int index, T item) {
        remember(item);
        items.set(index, item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(T item) {
        return items.contains(item);
    }

    /** The first index of item (by equals), or -1 when absent. */
    public int indexOf(T item) {
        return items.indexOf(item);
    }

    /** Removes and returns the element at index; later elements move down by one. */
    public T remove(int index) {
        // With T = Integer, remove(5) with an int literal picks this index overload. Pass an
        // Integer object to remove by value.
        return items.remove(index);
    }

    /** Removes the first occurrence of item; false when it was absent. */
    public boolean remove(T item) {
        return items.remove(item);
    }

    /**
     * The elements in an array whose runtime type is their most specific common class, so a list
     * of Strings gives a String[].
     */
    @SuppressWarnings("unchecked")
    public Object[] toArray() {
        // This starts from the first non-null element's class and climbs its superclasses until
        // every later element fits.
        Class<?> type = null;
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (item == null)
                continue;
            if (type == null)
                type = item.getClass();
            // Only superclasses are walked, not interfaces. An Integer then a Double gives
            // Number[], and a String then an Integer gives Object[].
            while (!type.isInstance(item))
                type = type.getSuperclass();
        }
        // When the list is empty or every element is null, the remembered class is used, or Object
        // if none was ever stored.
        if (type == null)
            type = elementClass != null ? elementClass : Object.class;
        Object[] array = (Object[]) Array.newInstance(type, items.size());
        // The array has exactly size slots, so toArray fills it and returns it.
        return items.toArray(array);
    }

    /** Walks the list in order; remove() deletes the element just returned. */
    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private int next = 0;
            private int last = -1;

            @Override
            public boolean hasNext() {
                return next < items.size();
            }

            @Override
            public T next() {
                if (next >= items.size())
                    throw new NoSuchElementException();
                // last records the returned index so remove knows which element to delete.
                last = next++;
                return items.get(last);
            }

            @Override
            public void remove() {
                if (last < 0)
                    throw new IllegalStateException();
                items.remove(last);
                // Moving next back to last makes the element that slid into that slot come next.
                // Setting last to -1 stops a second remove until next is called again.
                next = last;
                last = -1;
            }
        };
    }

    private void remember(T item) {
        // Null and array elements leave elementClass unchanged, so it keeps the class of an
        // earlier element.
        if (item != null && !item.getClass().isArray())
            elementClass = item.getClass();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
