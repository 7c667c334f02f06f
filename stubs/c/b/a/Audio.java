// Stand-in for libGDX's Audio (the type of g_2.c). There is no sound device: music is a silent player.
package c.b.a;

import c.b.a.o.a_2;

public class Audio {

    /** newMusic: a player for the streamed file. */
    public a_2 b(c.b.a.r.a_2 file) {
        return new a_2(file);
    }
}
