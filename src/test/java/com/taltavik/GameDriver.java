/*
 * Starts the game through its DesktopLauncher and sends every test action to the libGDX
 * application thread. call posts a Callable with Gdx.app.postRunnable and blocks the test thread
 * on a CompletableFuture for up to 20 seconds. Anything the task throws, an assertion included,
 * comes back to the test as an AssertionError. run, waitFor, frames, tap, key, view and stop are
 * all built on call. None of them may be used from inside a posted task, because call would then
 * block the very thread that has to run it.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.DesktopLauncher;
import com.taltavik.platform.GameGDX;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the game through its own launcher and drives it the way the console input device does:
 * every call runs on the application thread.
 */
public class GameDriver {
    public final DesktopLauncher launcher = new DesktopLauncher();
    public final GameGDX game;

    public GameDriver() {
        // A random UUID gives each driver its own preferences folder, so one driver's saves never
        // reach another's.
        this(".prefs/test-" + UUID.randomUUID());
    }

    /** Preferences live in the given folder, so a second driver on it sees what the first saved. */
    public GameDriver(String prefsDir) {
        // The property is set before launcher.start() so it is already in place when the game
        // starts.
        System.setProperty("prefs.dir", prefsDir);
        game = launcher.start();
        // The constructor returns only once a first view exists, within 10 seconds.
        waitFor("the first view", () -> GameManager.currentView != null, 10000);
    }

    public <T> T call(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // A timeout, an interruption or the task's own exception all end up as an
            // AssertionError that wraps the cause.
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void run(Runnable task) {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Polls the condition on the application thread, between frames. */
    public void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each check is a separate posted call, and the 20 ms sleep between checks lets the
            // game render frames.
            if (call(condition::getAsBoolean)) return;
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public void frames(int count) {
        // Reads the current frame id, then waits until count more frames have passed; frames(2)
        // from frame 100, for example, returns at frame 102 or later.
        long frame = call(() -> Gdx.graphics.getFrameId());
        waitFor(count + " frames", () -> Gdx.graphics.getFrameId() >= frame + count, 20000);
    }

    public void tap(int x, int y) {
        // Two frames between press and release make the game see them in different frames.
        run(() -> game.touchDown(x, y, 0, 0));
        frames(2);
        run(() -> game.touchUp(x, y, 0, 0));
        frames(2);
    }

    public void key(int code) {
        run(() -> game.keyDown(code));
        frames(1);
        run(() -> game.keyUp(code));
        frames(2);
    }

    public GameView view() {
        return call(() -> GameManager.currentView);
    }

    public void stop() {
        run(() -> Gdx.app.exit());
        // The sleep gives the application time to shut down after the exit is posted.
        sleep(200);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
