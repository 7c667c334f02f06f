// Stand-in for the Spine runtime's EventData (obfuscated c.d.a.i_2): an event's name and default values.
package c.d.a;

public class i_2 {
    public final String name;
    public int intValue;
    public float floatValue;
    public String stringValue = "";

    public i_2(String name) {
        this.name = name;
    }

    /** getInt */
    public int b() {
        return intValue;
    }

    /** getString */
    public String d() {
        return stringValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
