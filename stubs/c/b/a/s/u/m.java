// Stand-in for libGDX's ShaderProgram under its obfuscated name. There is no renderer, so nothing is compiled: a
// program is its vertex and fragment source text.
package c.b.a.s.u;

public class m {
    private final String vertexShaderSource, fragmentShaderSource;

    public m(String vertexShader, String fragmentShader) {
        if (vertexShader == null || fragmentShader == null)
            throw new IllegalArgumentException("shader sources must not be null");
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
    }

    /** getVertexShaderSource */
    public String p() {
        return vertexShaderSource;
    }

    /** getFragmentShaderSource */
    public String n() {
        return fragmentShaderSource;
    }
}
