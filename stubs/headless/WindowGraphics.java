// Stand-in for the window: the headless backend's graphics have none and report a size of 0, so these report
// the size of the window the game runs in. The frame count still comes from the backend's graphics.
package headless;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

public class WindowGraphics extends MockGraphics {
    private final Graphics frames;
    private final int width, height;

    public WindowGraphics(Graphics frames, int width, int height) {
        this.frames = frames;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The back buffer equals the window size here, while real backends on high-density displays
     * report a larger one.
     */
    @Override
    public int getBackBufferWidth() {
        return width;
    }

    @Override
    public int getBackBufferHeight() {
        return height;
    }

    @Override
    public long getFrameId() {
        return frames.getFrameId();
    }
}
