// Stand-in for libGDX's PolygonSpriteBatch under its obfuscated name. There is no renderer: drawing does nothing,
// while the batch keeps its state (shader, drawing, projection, blend function) the way the real one does.
package c.b.a.s.s;

import c.b.a.s.Texture;
import c.b.a.s.u.m;
import com.badlogic.gdx.math.Matrix4;

public class e_2 {
    /** GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA: the real batch's default blending. */
    private static final int DEFAULT_SRC = 770, DEFAULT_DST = 771;

    /** The default program, a textured and tinted sprite shader. */
    private final m defaultShader = new m(
            "attribute vec4 a_position;\n"
                    + "attribute vec4 a_color;\n"
                    + "attribute vec2 a_texCoord0;\n"
                    + "uniform mat4 u_projTrans;\n"
                    + "varying vec4 v_color;\n"
                    + "varying vec2 v_texCoords;\n"
                    + "void main() {\n"
                    + "    v_color = a_color;\n"
                    + "    v_texCoords = a_texCoord0;\n"
                    + "    gl_Position = u_projTrans * a_position;\n"
                    + "}\n",
            "#ifdef GL_ES\n"
                    + "precision mediump float;\n"
                    + "#endif\n"
                    + "varying vec4 v_color;\n"
                    + "varying vec2 v_texCoords;\n"
                    + "uniform sampler2D u_texture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n"
                    + "}\n");
    private m customShader;
    private boolean drawing;
    private final Matrix4 projectionMatrix = new Matrix4();
    private int blendSrcFunc = DEFAULT_SRC, blendDstFunc = DEFAULT_DST;

    /** setShader: null goes back to the default program. */
    public void a(m shader) {
        customShader = shader;
    }

    /** getShader */
    public m f() {
        return customShader != null ? customShader : defaultShader;
    }

    /** begin */
    public void a() {
        if (drawing)
            throw new IllegalStateException("PolygonSpriteBatch.end must be called before begin.");
        drawing = true;
    }

    /** end */
    public void b() {
        if (!drawing)
            throw new IllegalStateException("PolygonSpriteBatch.begin must be called before end.");
        drawing = false;
    }

    /** setProjectionMatrix: keeps a copy. */
    public void a(Matrix4 projection) {
        projectionMatrix.set(projection);
    }

    /** getBlendSrcFunc */
    public int e() {
        return blendSrcFunc;
    }

    /** getBlendDstFunc */
    public int d() {
        return blendDstFunc;
    }

    /** setBlendFunction */
    public void a(int srcFunc, int dstFunc) {
        blendSrcFunc = srcFunc;
        blendDstFunc = dstFunc;
    }

    /** draw: a triangle mesh of the texture; nothing is drawn without a renderer. */
    public void a(Texture texture, float[] vertices, int verticesOffset, int verticesCount, short[] triangles, int trianglesOffset, int trianglesCount) {
        if (!drawing)
            throw new IllegalStateException("PolygonSpriteBatch.begin must be called before draw.");
    }
}
