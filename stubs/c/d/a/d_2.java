// Stand-in for the Spine runtime's BlendMode (obfuscated c.d.a.d_2): a slot's blend mode.
package c.d.a;

public enum d_2 {
    normal, additive, multiply, screen;

    /** The mode named in skeleton data ("normal" when absent or unknown). */
    public static d_2 fromName(String name) {
        if (name != null) {
            for (d_2 mode : values()) {
                if (mode.name().equalsIgnoreCase(name)) return mode;
            }
        }
        return normal;
    }
}
