// Stand-in for libGDX's Files (the type of g_2.e). Hands on to the real com.badlogic.gdx.Gdx.files; with no
// application running it builds the same real handles itself. Internal files fall back to the classpath.
package c.b.a;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;

public class Files {

    /** internal: a file of the game's assets, read from the working directory or else from the classpath. */
    public c.b.a.r.a_2 a(String path) {
        if (com.badlogic.gdx.Gdx.files != null)
            return new c.b.a.r.a_2(com.badlogic.gdx.Gdx.files.internal(path));
        return new c.b.a.r.a_2(new FileHandle(path, FileType.Internal) {
        });
    }

    /** local: a file in the application's own storage (the working directory). */
    public c.b.a.r.a_2 c(String path) {
        if (com.badlogic.gdx.Gdx.files != null)
            return new c.b.a.r.a_2(com.badlogic.gdx.Gdx.files.local(path));
        return new c.b.a.r.a_2(new FileHandle(path));
    }
}
