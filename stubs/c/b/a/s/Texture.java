// Stand-in for libGDX's Texture. There is no renderer, so nothing is uploaded: a texture only knows its image
// size, read like Pixmap's (a missing or unreadable file gets the default size).
package c.b.a.s;

public class Texture {
    private final int width, height;

    public Texture(c.b.a.r.a_2 file) {
        k pixmap = new k(file);
        width = pixmap.getWidth();
        height = pixmap.getHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
