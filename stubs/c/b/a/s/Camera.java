// Stand-in for libGDX's Camera (the first commit never names its type): wraps a real com.badlogic.gdx.graphics.Camera,
// whose arithmetic needs no GPU. Field a is the position, f the combined projection and view matrix.
package c.b.a.s;

import c.b.a.t.Vector3;
import com.badlogic.gdx.math.Matrix4;

public abstract class Camera {
    /** The real camera. */
    public final com.badlogic.gdx.graphics.Camera camera;
    /** position (x, y); z stays in the real camera */
    public final Vector3 a = new Vector3();
    /** combined: the real camera's own matrix, so it changes in place on each update. */
    public final Matrix4 f;

    protected Camera(com.badlogic.gdx.graphics.Camera camera) {
        this.camera = camera;
        this.a.a = camera.position.x;
        this.a.b = camera.position.y;
        this.f = camera.combined;
    }

    /** update: takes the position over and recomputes the matrices. */
    public void a() {
        camera.position.x = a.a;
        camera.position.y = a.b;
        camera.update();
    }
}
