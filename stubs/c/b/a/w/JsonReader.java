// Stand-in for libGDX's JsonReader: hands on to the real com.badlogic.gdx.utils.JsonReader.
package c.b.a.w;

public class JsonReader {

    /** parse: reads the whole file as JSON. */
    public JsonValue a(c.b.a.r.a_2 file) {
        return new JsonValue(new com.badlogic.gdx.utils.JsonReader().parse(file.handle));
    }
}
