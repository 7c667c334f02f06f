// Stand-in for libGDX's Input (the type of g_2.d). It keeps the input processor it is given and hands it on to the
// real com.badlogic.gdx.Gdx.input; the headless backend has no input device (see console.ConsoleInput).
package c.b.a;

import com.badlogic.gdx.InputProcessor;

public class Input {
    /** The processor that receives input events. */
    public InputProcessor processor;

    /** setInputProcessor */
    public void a(j_2 processor) {
        this.processor = processor;
        if (com.badlogic.gdx.Gdx.input != null)
            com.badlogic.gdx.Gdx.input.setInputProcessor(processor);
    }

    /** getX: the last touch or mouse x. */
    public int b() {
        return com.badlogic.gdx.Gdx.input != null ? com.badlogic.gdx.Gdx.input.getX() : 0;
    }

    /** getY: the last touch or mouse y. */
    public int c() {
        return com.badlogic.gdx.Gdx.input != null ? com.badlogic.gdx.Gdx.input.getY() : 0;
    }
}
