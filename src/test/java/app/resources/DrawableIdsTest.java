/*
 * Checks by reflection that the public constant fields of two drawable id classes agree. Every
 * name declared in both carries the same value, MaterialDrawables' values rise strictly in name
 * order, and at least one name is shared.
 */
package app.resources;

import app.resources.compat.CompatDrawables;
import app.resources.material.MaterialDrawables;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DrawableIdsTest {

    /** Ids that both classes declare under one name must be equal; ids rise with the names. */
    @Test
    void sharedNamesCarryEqualIds() throws Exception {
        Map<String, Integer> compat = new HashMap<>();
        for (Field f : CompatDrawables.class.getFields()) compat.put(f.getName(), f.getInt(null));
        int shared = 0;
        int previous = Integer.MIN_VALUE;
        Field[] fields = MaterialDrawables.class.getFields();
        // getFields returns fields in no particular order, so they are sorted by name before the
        // rising check.
        Arrays.sort(fields, Comparator.comparing(Field::getName));
        for (Field f : fields) {
            int id = f.getInt(null);
            assertTrue(id > previous, f.getName() + " does not rise");
            previous = id;
            Integer other = compat.get(f.getName());
            if (other == null) continue;
            assertEquals(other.intValue(), id, f.getName());
            shared++;
        }
        assertTrue(shared > 0);
    }
}
