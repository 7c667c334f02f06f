// Stand-in for libGDX's Pixmap under its obfuscated name. There is no renderer, so no pixels are decoded: the
// image size is read from the PNG or JPEG header. A missing or unreadable file does not fail; it gets a 64 by 64
// default size.
package c.b.a.s;

import java.io.DataInputStream;
import java.io.InputStream;

public class k {
    /** Size used when the file is missing or its header cannot be read. */
    public static final int DEFAULT_SIZE = 64;

    private int width = DEFAULT_SIZE, height = DEFAULT_SIZE;

    public k(c.b.a.r.a_2 file) {
        if (file == null || !file.c())
            return;
        try (DataInputStream in = new DataInputStream(file.handle.read())) {
            readSize(in);
        } catch (Exception ex) {
            width = height = DEFAULT_SIZE;
        }
    }

    private void readSize(DataInputStream in) throws java.io.IOException {
        int first = in.readUnsignedShort();
        if (first == 0x8950) {
            // PNG: signature (8 bytes), IHDR length and type (8 bytes), then width and height.
            in.skipNBytes(14);
            setSize(in.readInt(), in.readInt());
        } else if (first == 0xFFD8) {
            // JPEG: walk the segments up to a start-of-frame marker, which holds height then width.
            while (true) {
                int marker = in.readUnsignedShort();
                int length = in.readUnsignedShort();
                if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
                    in.readUnsignedByte();
                    int h = in.readUnsignedShort();
                    setSize(in.readUnsignedShort(), h);
                    return;
                }
                in.skipNBytes(length - 2);
            }
        }
    }

    private void setSize(int w, int h) {
        if (w > 0 && h > 0) {
            width = w;
            height = h;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
