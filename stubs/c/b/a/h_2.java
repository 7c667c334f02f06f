// Stand-in for libGDX's Graphics under its obfuscated name. It reports the size the last resize gave (the
// headless backend has no window and reports 0) and hands the display-mode calls on to the real
// com.badlogic.gdx.Gdx.graphics, which under the headless backend supports none of them.
package c.b.a;

import c.b.a.s.e_2;
import c.b.a.s.k;

public class h_2 {

    /** A monitor (Graphics.Monitor); wraps the real one, which may be null. */
    public static class Monitor {
        public final com.badlogic.gdx.Graphics.Monitor monitor;

        Monitor(com.badlogic.gdx.Graphics.Monitor monitor) {
            this.monitor = monitor;
        }
    }

    /** A display mode (Graphics.DisplayMode); wraps the real one, which may be null. */
    public static class DisplayMode {
        public final com.badlogic.gdx.Graphics.DisplayMode mode;

        DisplayMode(com.badlogic.gdx.Graphics.DisplayMode mode) {
            this.mode = mode;
        }
    }

    private int width = -1, height = -1;
    private e_2 cursor;

    /** Records the size the application was resized to. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        if (width >= 0)
            return width;
        return com.badlogic.gdx.Gdx.graphics != null ? com.badlogic.gdx.Gdx.graphics.getWidth() : 0;
    }

    public int getHeight() {
        if (height >= 0)
            return height;
        return com.badlogic.gdx.Gdx.graphics != null ? com.badlogic.gdx.Gdx.graphics.getHeight() : 0;
    }

    /** supportsDisplayModeChange */
    public boolean a() {
        return com.badlogic.gdx.Gdx.graphics != null && com.badlogic.gdx.Gdx.graphics.supportsDisplayModeChange();
    }

    /** isFullscreen */
    public boolean e() {
        return com.badlogic.gdx.Gdx.graphics != null && com.badlogic.gdx.Gdx.graphics.isFullscreen();
    }

    /** setWindowedMode: true when the window changed. */
    public boolean a(int width, int height) {
        return com.badlogic.gdx.Gdx.graphics != null && com.badlogic.gdx.Gdx.graphics.setWindowedMode(width, height);
    }

    /** getMonitor: the monitor the window is on. */
    public Monitor b() {
        return new Monitor(com.badlogic.gdx.Gdx.graphics != null ? com.badlogic.gdx.Gdx.graphics.getMonitor() : null);
    }

    /** getDisplayMode of a monitor. */
    public DisplayMode a(Monitor monitor) {
        if (com.badlogic.gdx.Gdx.graphics == null || monitor.monitor == null)
            return new DisplayMode(null);
        return new DisplayMode(com.badlogic.gdx.Gdx.graphics.getDisplayMode(monitor.monitor));
    }

    /** setFullscreenMode: true when the mode changed. */
    public boolean a(DisplayMode mode) {
        return com.badlogic.gdx.Gdx.graphics != null && mode.mode != null && com.badlogic.gdx.Gdx.graphics.setFullscreenMode(mode.mode);
    }

    /** newCursor from an image and its hotspot. */
    public e_2 a(k pixmap, int xHotspot, int yHotspot) {
        return new e_2(pixmap, xHotspot, yHotspot);
    }

    /** setCursor: there is no window, so the cursor is only kept. */
    public void a(e_2 cursor) {
        this.cursor = cursor;
    }
}
