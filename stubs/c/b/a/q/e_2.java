// Stand-in for gdx-controllers' Controllers under its obfuscated name: the registry of controller listeners.
// No controller device is present here, so listeners hear only what a caller reports to them.
package c.b.a.q;

import java.util.concurrent.CopyOnWriteArrayList;

public final class e_2 {
    /** The listeners told about every controller event. */
    public static final CopyOnWriteArrayList<b_2> listeners = new CopyOnWriteArrayList<>();

    private e_2() {
    }

    /** addListener */
    public static void a(b_2 listener) {
        listeners.addIfAbsent(listener);
    }
}
