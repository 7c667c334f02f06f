// Stand-in for the sound device: there is none here, so music plays silently. A track keeps its state (playing,
// looping, volume) the way a real player does; with no length known, it never completes.
package headless;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.files.FileHandle;

public class SilentAudio extends MockAudio {

    @Override
    public Music newMusic(FileHandle file) {
        // The file is ignored, so a missing or unreadable track still yields music, unlike real
        // backends, which load the file and throw.
        return new SilentMusic();
    }

    static class SilentMusic extends MockMusic {
        private boolean playing, looping;
        private float volume = 1f;

        @Override
        public void play() {
            playing = true;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void stop() {
            playing = false;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        @Override
        public boolean isLooping() {
            return looping;
        }

        /** Volume from 0 to 1. */
        @Override
        public void setVolume(float volume) {
            this.volume = Math.max(0f, Math.min(1f, volume));
        }

        @Override
        public float getVolume() {
            return volume;
        }

        @Override
        public void dispose() {
            playing = false;
        }
    }
}
