// Stand-in for libGDX's ApplicationAdapter under its obfuscated name: it is the real
// com.badlogic.gdx.ApplicationListener, with render() and resize() handed to the obfuscated a() and b(w,h).
package c.b.a;

import com.badlogic.gdx.ApplicationListener;

public abstract class b_2 implements ApplicationListener {

    @Override
    public void create() {
    }

    /** Renders one frame (render). */
    public void a() {
    }

    /** The window size changed (resize). */
    public void b(int width, int height) {
    }

    @Override
    public void render() {
        a();
    }

    @Override
    public void resize(int width, int height) {
        // Graphics reports this size from now on: the headless backend has no window of its own.
        g_2.b.setSize(width, height);
        b(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
