// Stand-in for gdx-controllers' Controller under its obfuscated name: a connected game controller.
package c.b.a.q;

public class a_2 {
    public final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
