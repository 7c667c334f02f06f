// Stand-in for libGDX's g3d ModelBatch under its obfuscated name. There is no renderer: it only tracks the camera
// of the current begin/end pair.
package c.b.a.s.t;

import c.b.a.s.Camera;

public class f_2 {
    private Camera camera;

    /** begin */
    public void a(Camera camera) {
        if (this.camera != null)
            throw new IllegalStateException("ModelBatch.end must be called before begin.");
        this.camera = camera;
    }

    /** end */
    public void h() {
        if (camera == null)
            throw new IllegalStateException("ModelBatch.begin must be called before end.");
        camera = null;
    }
}
