// Stand-in for libGDX's GL20 (the type of g_2.g). There is no renderer, so GL calls do nothing.
package c.b.a.s;

public class GL20 {

    /** Clears the given buffers: nothing to clear without a renderer. */
    public void glClear(int mask) {
    }
}
