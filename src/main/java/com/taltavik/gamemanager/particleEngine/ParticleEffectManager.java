/*
 * Holds one shared instance, which createEffect makes on demand. Each definition is read from its
 * file the first time its path is requested and is cached in that instance, so a new instance, as
 * ParticleEffect.preload makes, reads the files again. Every effect created is appended to
 * effects.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.ArrayList;

import java.util.HashMap;

/**
 * Creates particle effects from their definition files and keeps the effects of the current
 * level. A definition is the file "name.p" in the effect's folder; its line "duration <seconds>"
 * gives the length of one loop (1 second when absent), its line "sounds 1,2;3" the sound sets (ids
 * separated by commas, sets by semicolons).
 */
public class ParticleEffectManager {

    public static ParticleEffectManager instance;

    public final ArrayList<ParticleEffect> effects = new ArrayList<ParticleEffect>();
    private final HashMap<String, Definition> definitions = new HashMap<String, Definition>();

    /**
     * Builds an effect at x, y; the owner starts it with start(). Throws a RuntimeException when
     * the definition file is missing.
     */
    public static ParticleEffect createEffect(String folder, String name, float x, float y, float rotation, int loopCount,
                                              float scaleX, float scaleY, CollisionAABB bounds, boolean additive, Entity owner) {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        Definition definition = instance.definitionOf(folder, name);
        ParticleEffect effect = new ParticleEffect(name, definition.loopSeconds, x, y, rotation, loopCount, scaleX, scaleY, additive, owner);
        effect.boundsCollision = bounds;
        // Effects from one definition share the same soundIds arrays.
        effect.soundIds = definition.soundIds;
        instance.effects.add(effect);
        return effect;
    }

    public static void resetStatics() {
        instance = null;
    }

    private Definition definitionOf(String folder, String name) {
        // No separator is added: folder "fx/" and name "spark" give "fx/spark.p".
        String path = folder + name + ".p";
        Definition cached = definitions.get(path);
        if (cached != null) {
            return cached;
        }
        FileHandle file = Gdx.files.internal(path);
        if (file == null || !file.exists()) {
            throw new RuntimeException("Particle effect missing: " + path);
        }
        Definition definition = new Definition();
        // Lines are trimmed and split on whitespace. Only lines of exactly two tokens are read and
        // others are ignored, and a later line of the same kind overrides an earlier one.
        for (String line : file.readString().split("\\r?\\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals("duration")) {
                definition.loopSeconds = Float.parseFloat(parts[1]);
            } else if (parts.length == 2 && parts[0].equals("sounds")) {
                // "sounds 1,2;3" yields {{1, 2}, {3}}. A non-numeric id throws
                // NumberFormatException, as does a bad duration.
                String[] sets = parts[1].split(";");
                definition.soundIds = new Integer[sets.length][];
                for (int i = 0; i < sets.length; i++) {
                    String[] ids = sets[i].split(",");
                    definition.soundIds[i] = new Integer[ids.length];
                    for (int j = 0; j < ids.length; j++) {
                        definition.soundIds[i][j] = Integer.valueOf(ids[j]);
                    }
                }
            }
        }
        definitions.put(path, definition);
        return definition;
    }

    /** What a definition file gives: the loop length and the sound sets. */
    private static class Definition {
        float loopSeconds = 1f;
        Integer[][] soundIds;
    }
}
