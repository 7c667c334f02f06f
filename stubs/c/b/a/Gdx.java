// Stand-in for libGDX's Gdx under its second decompiled name: the same holder as g_2, whose fields it inherits.
package c.b.a;

public class Gdx extends g_2 {
}
