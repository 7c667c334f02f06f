/*
 * Walks an object's own class chain by reflection and nulls its reference fields, optionally
 * tearing down held entities and screens first. Fields it cannot read or write are skipped.
 */
package com.taltavik.gamemanager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Drops the references an object holds once it is torn down (screens call it at the end of
 * their deallocate), so what they loaded can be collected.
 */
public class Deallocator {

    /**
     * Sets every non-static, non-final reference field of target's own classes (below the
     * engine base classes) to null, except fields holding keep. With deep, held entities and
     * screens are deallocated first.
     */
    public static void deallocate(Object target, Object keep, boolean deep) {
        if (target == null) {
            return;
        }
        // Climbs the superclasses and stops at the first engine base, so for a class that extends
        // GameView only that class's fields are cleared.
        for (Class<?> c = target.getClass(); c != null && isOwnClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Statics are shared, finals cannot be reassigned and primitives cannot hold a
                // reference, so all three are skipped.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // Skipping a self-reference keeps the target from being torn down through its
                    // own field.
                    if (value == null || value == keep || value == target) {
                        continue;
                    }
                    // Teardown runs before the field is nulled, while the object is still
                    // reachable; with deep false, the value is only dropped.
                    if (deep && value instanceof Entity) {
                        ((Entity) value).deallocate();
                    } else if (deep && value instanceof Screen) {
                        ((Screen) value).deallocate();
                    }
                    // Runs for every other reference, including collections and arrays, whose
                    // contents are not touched.
                    field.set(target, null);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field that cannot be reached is left as it is
                }
            }
        }
    }

    /** Only the game's own subclasses are cleared, not the engine's Screen/GameView/Entity fields. */
    private static boolean isOwnClass(Class<?> c) {
        return c != Object.class && c != Screen.class && c != GameView.class
                && c != Entity.class && c != GameObject.class;
    }
}
