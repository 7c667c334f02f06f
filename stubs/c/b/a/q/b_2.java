// Stand-in for gdx-controllers' ControllerListener (1.x) under its obfuscated names.
package c.b.a.q;

public interface b_2 {

    /** connected */
    void b(a_2 controller);

    /** disconnected */
    void a(a_2 controller);

    /** buttonDown */
    boolean a(a_2 controller, int buttonCode);

    /** buttonUp */
    boolean b(a_2 controller, int buttonCode);

    /** axisMoved, value from -1 to 1 */
    boolean a(a_2 controller, int axisCode, float value);

    /** povMoved */
    boolean a(a_2 controller, int povCode, f_2 value);
}
