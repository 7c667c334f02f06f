// Stand-in for libGDX's MathUtils under its obfuscated name: hands on to the real com.badlogic.gdx.math.MathUtils.
package c.b.a.t;

import com.badlogic.gdx.math.MathUtils;

public final class b_2 {
    private b_2() {
    }

    /** lerp: from + (to - from) * progress. */
    public static float b(float from, float to, float progress) {
        return MathUtils.lerp(from, to, progress);
    }
}
