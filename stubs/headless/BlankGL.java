// Stand-in for the GPU: an OpenGL ES 2.0 device that draws nothing (there is no renderer here). Every call does
// nothing and answers zero, except that objects get a handle and shaders compile and link, so libGDX's own
// textures, meshes, batches and shader programs can be made and used.
package headless;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public final class BlankGL {
    private BlankGL() {
    }

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (method.getDeclaringClass() == Object.class)
                return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "BlankGL";
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS))
                ((IntBuffer) args[2]).put(0, 1);
            Class<?> type = method.getReturnType();
            // Every glGen or glCreate call answers handle 1, so all objects share one handle,
            // whereas OpenGL gives each object its own name.
            if (type == int.class)
                return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
            if (type == boolean.class)
                return false;
            if (type == float.class)
                return 0f;
            if (type == String.class)
                return "";
            return null;
        });
    }
}
