// Stand-in for the riextensions key-value dictionary (used raw for analytics and promo data):
// a plain insertion-ordered map.
package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

public class DictionaryKeyValue {

    final LinkedHashMap<Object, Object> entries = new LinkedHashMap<Object, Object>();

    /** Adds or replaces the value of key. */
    public void put(Object key, Object value) {
        entries.put(key, value);
    }

    /** The value of key, or null when absent. */
    public Object get(Object key) {
        return entries.get(key);
    }

    public int size() {
        return entries.size();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<Object, Object> entry : entries.entrySet()) {
            if (text.length() > 1)
                text.append(", ");
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.append('}').toString();
    }
}
