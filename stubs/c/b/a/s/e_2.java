// Stand-in for libGDX's Cursor under its obfuscated name: the image and hotspot of a mouse cursor. There is no
// window to show it in.
package c.b.a.s;

public class e_2 {
    public final k pixmap;
    public final int xHotspot, yHotspot;

    public e_2(k pixmap, int xHotspot, int yHotspot) {
        this.pixmap = pixmap;
        this.xHotspot = xHotspot;
        this.yHotspot = yHotspot;
    }
}
