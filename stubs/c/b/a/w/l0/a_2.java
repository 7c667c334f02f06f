// Stand-in for libGDX's ExtendViewport under its obfuscated name: wraps the real
// com.badlogic.gdx.utils.viewport.ExtendViewport for its arithmetic. There is no GL, so applying it sets no GL
// viewport, and screen coordinates are flipped with the height Graphics (g_2.b) reports.
package c.b.a.w.l0;

import c.b.a.g_2;
import c.b.a.s.Camera;
import c.b.a.t.h_2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class a_2 {
    private final Camera camera;
    private final ExtendViewport viewport;
    private final Vector3 tmp = new Vector3();

    public a_2(float minWorldWidth, float minWorldHeight, float maxWorldWidth, float maxWorldHeight, Camera camera) {
        this.camera = camera;
        this.viewport = new ExtendViewport(minWorldWidth, minWorldHeight, maxWorldWidth, maxWorldHeight, camera.camera) {
            @Override
            public void apply(boolean centerCamera) {
                // The real apply without the GL viewport call.
                camera.camera.viewportWidth = getWorldWidth();
                camera.camera.viewportHeight = getWorldHeight();
                if (centerCamera) {
                    camera.a.a = getWorldWidth() / 2;
                    camera.a.b = getWorldHeight() / 2;
                }
                camera.a();
            }
        };
    }

    /** update: fits the world into the screen size and applies it. */
    public void a(int screenWidth, int screenHeight, boolean centerCamera) {
        viewport.update(screenWidth, screenHeight, centerCamera);
    }

    /** apply */
    public void a() {
        viewport.apply();
    }

    /** getScreenWidth */
    public int c() {
        return viewport.getScreenWidth();
    }

    /** setScreenWidth */
    public void b(int width) {
        viewport.setScreenWidth(width);
    }

    /** getScreenX */
    public int d() {
        return viewport.getScreenX();
    }

    /** setScreenX */
    public void c(int x) {
        viewport.setScreenX(x);
    }

    /** getScreenHeight */
    public int b() {
        return viewport.getScreenHeight();
    }

    /** setScreenHeight */
    public void a(int height) {
        viewport.setScreenHeight(height);
    }

    /** getScreenY */
    public int e() {
        return viewport.getScreenY();
    }

    /** setScreenY */
    public void d(int y) {
        viewport.setScreenY(y);
    }

    /** unproject: turns a screen point (y down) into world coordinates, in place. */
    public h_2 a(h_2 screen) {
        // The real camera flips y with the real Graphics height (0 under the headless backend), so the point is
        // shifted by the difference to the height the application was resized to.
        int realHeight = com.badlogic.gdx.Gdx.graphics != null ? com.badlogic.gdx.Gdx.graphics.getHeight() : 0;
        tmp.set(screen.a, screen.b - (g_2.b.getHeight() - realHeight), 1);
        camera.camera.unproject(tmp, viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());
        return screen.a(tmp.x, tmp.y);
    }
}
