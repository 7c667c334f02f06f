// Stand-in for libGDX's audio Music under its obfuscated name. There is no sound device: the player keeps its
// state (playing, looping, volume) and plays nothing; with no length known, a track never completes.
package c.b.a.o;

public class a_2 {

    /** Music.OnCompletionListener */
    public interface a_3 {
        /** onCompletion */
        void a(a_2 music);
    }

    /** The streamed file. */
    public final c.b.a.r.a_2 file;
    private boolean playing, looping;
    private float volume = 1f;
    private a_3 listener;

    public a_2(c.b.a.r.a_2 file) {
        this.file = file;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Volume from 0 to 1. */
    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return volume;
    }

    public boolean isLooping() {
        return looping;
    }


    /** setLooping */
    public void a(boolean looping) {
        this.looping = looping;
    }

    /** setOnCompletionListener */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    public void dispose() {
        playing = false;
        listener = null;
    }
}
