// Stand-in for the Spine runtime's Bone (obfuscated c.d.a.e_2): local pose and world transform.
// Root of the bone aliases: c.d.a.Bone extends it, com.esotericsoftware.spine.Bone extends that.
package c.d.a;

public class e_2 {
    public final f data;
    public final n skeleton;
    public final e_2 parent;
    public float x, y, rotation, scaleX, scaleY;
    /** World transform: 2x2 matrix (ma mb / mc md) and world position. */
    public float ma, mb, mc, md, worldX, worldY;

    public e_2(f data, n skeleton, e_2 parent) {
        this.data = data;
        this.skeleton = skeleton;
        this.parent = parent;
        setToSetupPose();
    }

    public void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    /**
     * Computes the world transform from the parent's (parents first, as the skeleton orders
     * them). The root takes the skeleton position and flips.
     */
    public void updateWorldTransform() {
        float cos = cosDeg(rotation), sin = sinDeg(rotation);
        float la = cos * scaleX, lb = -sin * scaleY, lc = sin * scaleX, ld = cos * scaleY;
        if (parent == null) {
            float px = x, py = y;
            if (skeleton.flipX) {
                px = -px;
                la = -la;
                lb = -lb;
            }
            if (skeleton.flipY) {
                py = -py;
                lc = -lc;
                ld = -ld;
            }
            ma = la;
            mb = lb;
            mc = lc;
            md = ld;
            worldX = px + skeleton.x;
            worldY = py + skeleton.y;
            return;
        }
        float pa = parent.ma, pb = parent.mb, pc = parent.mc, pd = parent.md;
        worldX = pa * x + pb * y + parent.worldX;
        worldY = pc * x + pd * y + parent.worldY;
        ma = pa * la + pb * lc;
        mb = pa * lb + pb * ld;
        mc = pc * la + pd * lc;
        md = pc * lb + pd * ld;
    }

    /** Turns a point in this bone's space into world space. */
    public float localToWorldX(float lx, float ly) {
        return ma * lx + mb * ly + worldX;
    }

    public float localToWorldY(float lx, float ly) {
        return mc * lx + md * ly + worldY;
    }

    /** getWorldX */
    public float o() {
        return worldX;
    }

    /** getWorldY */
    public float p() {
        return worldY;
    }

    /** getRotation */
    public float h() {
        return rotation;
    }

    /** setRotation */
    public void a(float rotation) {
        this.rotation = rotation;
    }

    /** getWorldRotationX, in degrees */
    public float l() {
        return (float) Math.toDegrees(Math.atan2(mc, ma));
    }

    /** getScaleX */
    public float i() {
        return scaleX;
    }

    /** getScaleY */
    public float j() {
        return scaleY;
    }

    /** getWorldScaleX */
    public float m() {
        return (float) Math.sqrt(ma * ma + mc * mc);
    }

    /** setScale(both) */
    public void b(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    /** setScale */
    public void b(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** setScaleX */
    public void c(float scaleX) {
        this.scaleX = scaleX;
    }

    /** setScaleY */
    public void d(float scaleY) {
        this.scaleY = scaleY;
    }

    /** setX */
    public void e(float x) {
        this.x = x;
    }

    /** setY */
    public void f(float y) {
        this.y = y;
    }

    /** getX */
    public float q() {
        return x;
    }

    /** getY */
    public float r() {
        return y;
    }

    /** getData */
    public f f() {
        return data;
    }

    /** getParent */
    public e_2 g() {
        return parent;
    }

    /** getSkeleton */
    public n k() {
        return skeleton;
    }

    @Override
    public String toString() {
        return data.name;
    }

    static float cosDeg(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    static float sinDeg(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }
}
