// Stand-in for libGDX's InputProcessor under its obfuscated names (the 1.9.x signatures): it extends the real
// com.badlogic.gdx.InputProcessor, whose methods hand each event to the obfuscated ones.
package c.b.a;

import com.badlogic.gdx.InputProcessor;

public interface j_2 extends InputProcessor {

    /** keyDown */
    boolean c(int keycode);

    /** keyUp */
    boolean b(int keycode);

    /** keyTyped */
    boolean a(char character);

    /** touchDown */
    boolean a(int screenX, int screenY, int pointer, int button);

    /** touchUp */
    boolean b(int screenX, int screenY, int pointer, int button);

    /** touchDragged */
    boolean a(int screenX, int screenY, int pointer);

    /** mouseMoved */
    boolean a(int screenX, int screenY);

    /** scrolled, the old form with one whole amount */
    boolean a(int amount);

    @Override
    default boolean keyDown(int keycode) {
        return c(keycode);
    }

    @Override
    default boolean keyUp(int keycode) {
        return b(keycode);
    }

    @Override
    default boolean keyTyped(char character) {
        return a(character);
    }

    @Override
    default boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return a(screenX, screenY, pointer, button);
    }

    @Override
    default boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return b(screenX, screenY, pointer, button);
    }

    /** A cancelled touch ends like a release. */
    @Override
    default boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return b(screenX, screenY, pointer, button);
    }

    @Override
    default boolean touchDragged(int screenX, int screenY, int pointer) {
        return a(screenX, screenY, pointer);
    }

    @Override
    default boolean mouseMoved(int screenX, int screenY) {
        return a(screenX, screenY);
    }

    /** The vertical amount, rounded to whole steps. */
    @Override
    default boolean scrolled(float amountX, float amountY) {
        return a(Math.round(amountY));
    }
}
