// Stand-in for libGDX's Gdx (the static holder) under its obfuscated name. Each field wraps the real
// com.badlogic.gdx.Gdx object of the same kind, looked up at each call, so it works before and after
// an application has started.
package c.b.a;

import c.b.a.s.GL20;

public class g_2 {
    /** Gdx.app */
    public static Application a = new Application();
    /** Gdx.graphics */
    public static h_2 b = new h_2();
    /** Gdx.audio */
    public static Audio c = new Audio();
    /** Gdx.input */
    public static Input d = new Input();
    /** Gdx.files */
    public static Files e = new Files();
    /** Gdx.gl */
    public static GL20 g = new GL20();
}
