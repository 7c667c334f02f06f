// Stand-in input device for the headless backend, which has none: reads one event per line from standard input
// (or any Reader) on a daemon thread and posts each to the application thread, calling the InputProcessor given.
//   down X Y [pointer] | up X Y [pointer] | drag X Y [pointer] | tap X Y (down then up)
//   keydown CODE | keyup CODE | key CODE (down then up) | answer TAG BUTTON (dialog answer, to answerHandler)
// Blank lines and lines starting with # are skipped; any other line is reported on standard error.
package console;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.function.BiConsumer;

public class ConsoleInput implements Runnable {
    private final InputProcessor processor;
    private final BufferedReader reader;
    /** Receives `answer TAG BUTTON` lines as (tag, button); set by the launcher. */
    public BiConsumer<Integer, Integer> answerHandler;

    public ConsoleInput(InputProcessor processor) {
        this(processor, new InputStreamReader(System.in));
    }

    public ConsoleInput(InputProcessor processor, Reader reader) {
        this.processor = processor;
        this.reader = new BufferedReader(reader);
    }

    /** Starts reading on a daemon thread. */
    public Thread start() {
        Thread thread = new Thread(this, "console-input");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void run() {
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                Runnable event = parse(line.split("\\s+"));
                if (event == null)
                    System.err.println("console input: unknown line: " + line);
                else
                    Gdx.app.postRunnable(event);
            }
        } catch (IOException ex) {
            System.err.println("console input: " + ex.getMessage());
        }
    }

    /** The event a line stands for, or null when it is not one. */
    Runnable parse(String[] words) {
        try {
            int n = words.length;
            switch (words[0]) {
                case "down":
                case "up":
                case "drag":
                case "tap": {
                    if (n < 3 || n > 4 || (n == 4 && words[0].equals("tap")))
                        return null;
                    int x = Integer.parseInt(words[1]), y = Integer.parseInt(words[2]);
                    int pointer = n == 4 ? Integer.parseInt(words[3]) : 0;
                    switch (words[0]) {
                        case "down":
                            return () -> processor.touchDown(x, y, pointer, 0);
                        case "up":
                            return () -> processor.touchUp(x, y, pointer, 0);
                        case "drag":
                            return () -> processor.touchDragged(x, y, pointer);
                        default:
                            return () -> {
                                processor.touchDown(x, y, 0, 0);
                                processor.touchUp(x, y, 0, 0);
                            };
                    }
                }
                case "keydown":
                case "keyup":
                case "key": {
                    if (n != 2)
                        return null;
                    int code = Integer.parseInt(words[1]);
                    if (words[0].equals("keydown"))
                        return () -> processor.keyDown(code);
                    if (words[0].equals("keyup"))
                        return () -> processor.keyUp(code);
                    return () -> {
                        processor.keyDown(code);
                        processor.keyUp(code);
                    };
                }
                case "answer": {
                    if (n != 3)
                        return null;
                    int tag = Integer.parseInt(words[1]), button = Integer.parseInt(words[2]);
                    return () -> {
                        if (answerHandler != null)
                            answerHandler.accept(tag, button);
                        else
                            System.err.println("console input: no dialog to answer");
                    };
                }
                default:
                    return null;
            }
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
