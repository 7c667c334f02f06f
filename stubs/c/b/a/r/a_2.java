// Stand-in for libGDX's FileHandle under its obfuscated name: wraps a real com.badlogic.gdx.files.FileHandle.
package c.b.a.r;

import com.badlogic.gdx.files.FileHandle;

public class a_2 {
    /** The real handle. */
    public final FileHandle handle;

    public a_2(FileHandle handle) {
        this.handle = handle;
    }

    /** exists: an internal file also counts when it is on the classpath. */
    public boolean c() {
        return handle.exists();
    }

    @Override
    public String toString() {
        return handle.path();
    }
}
