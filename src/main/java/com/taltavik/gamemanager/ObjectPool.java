/*
 * Keeps a free list per exact runtime class: createObjects fills it, getObject pops from its end
 * and returnObject pushes back. pooledClasses and objectLists are parallel, so the list for a
 * class sits at the same index as the class; listOf keeps them in step and clear empties both.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

/**
 * Pre-built objects of several classes, handed out and taken back. The pooled classes have a
 * public no-argument constructor, which createObjects calls.
 */
public class ObjectPool {

    /** One list of free objects per pooled class, in the order the classes were added. */
    public ArrayList<ArrayList<Object>> objectLists = new ArrayList<ArrayList<Object>>();
    private final ArrayList<Class<?>> pooledClasses = new ArrayList<Class<?>>();

    public ObjectPool() {
    }

    /**
     * Builds n instances of the class and adds them to its free list.
     */
    public void createObjects(Class<?> type, int n) {
        // If a constructor throws partway, the instances already built stay in the list.
        ArrayList<Object> list = listOf(type, true);
        for (int i = 0; i < n; i++) {
            try {
                list.add(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot pool " + type.getName(), e);
            }
        }
    }

    /**
     * Takes a free instance of the class out of the pool. Returns null when none is left.
     */
    public Object getObject(Class<?> type) {
        // No list is created here, so asking for a class never pooled gives null.
        ArrayList<Object> list = listOf(type, false);
        if (list == null || list.size() == 0) {
            return null;
        }
        // Taken from the end, so the object returned last is handed out first.
        return list.remove(list.size() - 1);
    }

    /**
     * Gives an instance back, so a later getObject can hand it out again. An object that is
     * already free is not added twice.
     */
    public void returnObject(Object object) {
        if (object == null) {
            return;
        }
        // The list is chosen by the object's own class, so a subclass instance goes to its own
        // list, not to the list of the class it was asked for as.
        ArrayList<Object> list = listOf(object.getClass(), true);
        // The contains check is a linear search over the free list.
        if (!list.contains(object)) {
            list.add(object);
        }
    }

    /**
     * Drops every free object and every class list.
     */
    public void clear() {
        for (int i = 0; i < objectLists.size(); i++) {
            objectLists.get(i).clear();
        }
        objectLists.clear();
        pooledClasses.clear();
    }

    private ArrayList<Object> listOf(Class<?> type, boolean create) {
        for (int i = 0; i < pooledClasses.size(); i++) {
            // Classes are matched by identity, so an entry for a superclass never matches a
            // subclass.
            if (pooledClasses.get(i) == type) {
                return objectLists.get(i);
            }
        }
        if (!create) {
            return null;
        }
        ArrayList<Object> list = new ArrayList<Object>();
        pooledClasses.add(type);
        objectLists.add(list);
        return list;
    }
}
