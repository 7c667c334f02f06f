// Stand-in for libGDX's JsonValue: wraps the real com.badlogic.gdx.utils.JsonValue. Field e is the name (the
// key of an object's child), j the number of children.
package c.b.a.w;

public class JsonValue {
    private final com.badlogic.gdx.utils.JsonValue value;
    /** name */
    public String e;
    /** size */
    public int j;

    public JsonValue(com.badlogic.gdx.utils.JsonValue value) {
        this.value = value;
        this.e = value.name;
        this.j = value.size;
    }

    private static JsonValue wrap(com.badlogic.gdx.utils.JsonValue value) {
        return value == null ? null : new JsonValue(value);
    }

    /** get: the child with this name, or null. */
    public JsonValue a(String name) {
        return wrap(value.get(name));
    }

    /** get: the child at this index, or null. */
    public JsonValue get(int index) {
        return wrap(value.get(index));
    }

    /** getString: the named child as text; throws IllegalArgumentException when there is none. */
    public String f(String name) {
        return value.getString(name);
    }

    /** has: whether a child has this name. */
    public boolean g(String name) {
        return value.has(name);
    }

    /** getInt: the named child as a whole number; throws IllegalArgumentException when there is none. */
    public int d(String name) {
        return value.getInt(name);
    }
}
