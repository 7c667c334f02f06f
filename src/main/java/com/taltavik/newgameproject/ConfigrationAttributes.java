/*
 * Reads a CSV resource into a string dictionary, then copies each known key into a typed field
 * with the field's starting value as fallback. The constructor does all the work in that order:
 * split lines into key and value, then convert. readLines finds the text through libGDX internal
 * files or the classpath, and a missing file gives an empty dictionary. With an empty dictionary
 * every field keeps its default.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Default values of one kind of game object, read from a CSV file of "key,value" lines (the value
 * is the rest of the line, so it may hold commas; '#' starts a comment line). Map attributes of an
 * entity override these. Each typed field is parsed once from the key of the same name; a key the
 * file lacks keeps the field's safe default.
 */
public class ConfigrationAttributes {

    /** Every key of the file with its text value. */
    public DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();

    /** "min-max" seconds between two waves / two spawned objects. */
    public String intervalBetweenTwoWaves = "3-3";
    public String intervalBetweenTwoObjects = "1-3";
    public boolean isLoop;
    public boolean isSequence = true;
    public boolean isActivatedFromWaveSwitch;
    public boolean isRandomSpawn;

    public float hp = 1;
    public float damage = 1;
    public float damageMultiplier = 1;
    public float gravity;
    public float maxDownwardVelocity = 10;
    public float speed = 1;
    public float homingFactor;
    public float defaultHP = 1;
    public float defaultSpeed = 1;
    public float defaultDamage = 1;
    public float defaultRange = 100;
    public float defaultRangeY = 100;
    public float defaultExplosionScale = 1;
    public float dieBlastInterval;
    public float rangeCenterOffset;
    public int defaultCount = 1;
    /** Comma list of blast VFX names; null keeps the code's own defaults. */
    public String dieBlastNames;
    public String dieExplosionName;

    public ConfigrationAttributes(String csvPath) {
        String[] lines = readLines(csvPath);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int comma = line.indexOf(',');
            // A comma at index 0 means an empty key, so such lines are skipped along with lines
            // that have no comma; "names, a,b" gives key "names" and value "a,b".
            if (line.isEmpty() || line.startsWith("#") || comma <= 0) {
                continue;
            }
            attributes.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
        }
        // Each field passes its own current value as fallback, so a key the file lacks leaves the
        // declared default unchanged.
        intervalBetweenTwoWaves = getString("intervalBetweenTwoWaves", intervalBetweenTwoWaves);
        intervalBetweenTwoObjects = getString("intervalBetweenTwoObjects", intervalBetweenTwoObjects);
        isLoop = getBoolean("isLoop", isLoop);
        isSequence = getBoolean("isSequence", isSequence);
        isActivatedFromWaveSwitch = getBoolean("isActivatedFromWaveSwitch", isActivatedFromWaveSwitch);
        isRandomSpawn = getBoolean("isRandomSpawn", isRandomSpawn);
        hp = getFloat("hp", hp);
        damage = getFloat("damage", damage);
        damageMultiplier = getFloat("damageMultiplier", damageMultiplier);
        gravity = getFloat("gravity", gravity);
        maxDownwardVelocity = getFloat("maxDownwardVelocity", maxDownwardVelocity);
        speed = getFloat("speed", speed);
        homingFactor = getFloat("homingFactor", homingFactor);
        defaultHP = getFloat("defaultHP", defaultHP);
        defaultSpeed = getFloat("defaultSpeed", defaultSpeed);
        defaultDamage = getFloat("defaultDamage", defaultDamage);
        defaultRange = getFloat("defaultRange", defaultRange);
        defaultRangeY = getFloat("defaultRangeY", defaultRangeY);
        defaultExplosionScale = getFloat("defaultExplosionScale", defaultExplosionScale);
        dieBlastInterval = getFloat("dieBlastInterval", dieBlastInterval);
        rangeCenterOffset = getFloat("rangeCenterOffset", rangeCenterOffset);
        // The value is parsed as a float and truncated toward zero, so "2.9" gives 2 and "-1.5"
        // gives -1.
        defaultCount = (int) getFloat("defaultCount", defaultCount);
        dieBlastNames = getString("dieBlastNames", dieBlastNames);
        dieExplosionName = getString("dieExplosionName", dieExplosionName);
    }

    private String getString(String key, String fallback) {
        String value = attributes.get(key);
        // An empty value also falls back here, while getBoolean and getFloat treat only a missing
        // key as absent.
        return value == null || value.isEmpty() ? fallback : value;
    }

    private boolean getBoolean(String key, boolean fallback) {
        String value = attributes.get(key);
        // Boolean.parseBoolean gives true only for "true" in any case; "yes" or "1" gives false.
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    private float getFloat(String key, float fallback) {
        String value = attributes.get(key);
        // A value that is not a number, an empty one included, throws NumberFormatException out of
        // the constructor.
        return value == null ? fallback : Float.parseFloat(value);
    }

    /**
     * Drops the values; the owner builds a new instance when it needs the file again.
     */
    public void dispose() {
        // Only the dictionary is cleared; the typed fields keep their parsed values.
        attributes.clear();
    }

    /**
     * The lines of a text resource: through the engine's internal files when the application
     * runs, else from the classpath. A missing file gives no lines and a debug message.
     */
    public static String[] readLines(String path) {
        String text = null;
        try {
            // Gdx.files is null before a libGDX application starts, so the classpath path below is
            // the only source then.
            if (Gdx.files != null) {
                FileHandle file = Gdx.files.internal(path);
                if (file.exists()) {
                    text = file.readString("UTF-8");
                }
            }
            if (text == null) {
                InputStream in = ConfigrationAttributes.class.getClassLoader().getResourceAsStream(path);
                if (in != null) {
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        // read returns -1 at end of stream; with a 4096-byte buffer it never
                        // returns 0, so the loop stops only at the end.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        text = new String(out.toByteArray(), StandardCharsets.UTF_8);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is treated the same as a missing file.
            text = null;
        }
        if (text == null) {
            Debug.print("File not found: " + path, (short) 2);
            return new String[0];
        }
        // Splitting on an optional carriage return handles both Windows and Unix line ends;
        // String.split drops trailing empty strings.
        return text.split("\r?\n");
    }
}
