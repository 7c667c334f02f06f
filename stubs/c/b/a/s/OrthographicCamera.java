// Stand-in for libGDX's OrthographicCamera (the first commit never names its type): wraps the real one.
package c.b.a.s;

public class OrthographicCamera extends Camera {

    public OrthographicCamera() {
        super(new com.badlogic.gdx.graphics.OrthographicCamera());
    }
}
