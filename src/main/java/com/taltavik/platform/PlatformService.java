/*
 * Static services the game calls on its device: a two-way name and id table, random numbers, time,
 * hooks into GameGDX's loading and frame timing, dialogs, device settings and a blocking HTTP
 * POST. Dialogs are the one two-way path: showDialog records a tag's buttons and prints them, and
 * answerDialog, reached from console input, checks and removes that entry and posts
 * dispatchMessage to the application thread. Device settings with no hardware behind them here,
 * such as volume, cursor and orientation, are only stored in public statics. All state is static
 * and lives for the process; resetStatics clears only the dialog and progress state.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerProfile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The game's view of the device: string ids, random numbers, time, loading, and the messages and
 * dialogs the platform shows. On this desktop build messages and dialogs are printed to standard
 * output with their tag and buttons; a console user answers a dialog with "answer TAG BUTTON",
 * which reaches answerDialog.
 */
public class PlatformService {

    // ---- string ids ----------------------------------------------------------------------------

    /** Ids are multiples of 16 from here, so fixed sound numbers and id + small offsets never meet. */
    private static final int ID_BASE = 4096;
    private static final int ID_STEP = 16;

    /** One id per name and back. Kept for the whole process: resetStatics and clearCaches keep it. */
    private static final Map<String, Integer> idsByName = new HashMap<String, Integer>();
    /**
     * The reverse map is what detects clashes: a computed id already in it belongs to another
     * name.
     */
    private static final Map<Integer, String> namesById = new HashMap<Integer, String>();

    /**
     * The id of name: the same name always gives the same id, and getName gives the name back.
     * The id comes from the name's hash, so it does not depend on call order; a rare clash moves
     * to the next free step. Null gives 0, the "no animation" id.
     */
    public static synchronized int getId(String name) {
        if (name == null)
            return 0;
        Integer known = idsByName.get(name);
        if (known != null)
            return known;
        // The mask keeps 26 bits, so the largest id is 4096 + (2^26 - 1) * 16, which still fits an
        // int; a hash whose masked value is 3 gives 4096 + 48 = 4144.
        int id = ID_BASE + (name.hashCode() & 0x03FFFFFF) * ID_STEP;
        while (namesById.containsKey(id))
            id = id + ID_STEP < 0 ? ID_BASE : id + ID_STEP;
        // Both maps are filled together under the lock, so getName always finds a name for any id
        // getId has returned.
        idsByName.put(name, id);
        namesById.put(id, name);
        return id;
    }

    /** The name whose id this is, or null for an id no name was given. */
    public static synchronized String getName(int id) {
        return namesById.get(id);
    }

    // ---- random numbers ------------------------------------------------------------------------

    private static final Random randomGenerator = new Random();

    /** An index in [0, n); 0 when n is 0 or less. */
    public static int getRandom(int n) {
        // nextInt throws for a bound of 0 or less, hence the guard; n of 5 yields 0 to 4.
        return n <= 0 ? 0 : randomGenerator.nextInt(n);
    }

    /** An int in [min, max), upper bound excluded; min when the range is empty. */
    public static int random(int min, int max) {
        // random(3, 7) draws nextInt(4) and returns 3 to 6; the guard keeps nextInt from getting a
        // zero or negative bound.
        return max <= min ? min : min + randomGenerator.nextInt(max - min);
    }

    /** A float in [min, max). */
    public static float randomFloat(float min, float max) {
        // When max is below min the result lies in (max, min] instead; nothing here swaps them.
        return min + randomGenerator.nextFloat() * (max - min);
    }

    /** Parses a whole number; text that is no number gives -1, which no id or card uses. */
    public static int parseInt(String text) {
        if (text == null)
            return -1;
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12; empty or decimal text gives -1.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- time ----------------------------------------------------------------------------------

    /** Wall-clock time in milliseconds. */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Blocks the calling thread for ms milliseconds. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the caller can still see the interrupt after sleep
            // returns early.
            Thread.currentThread().interrupt();
        }
    }

    /** The next frame starts a fresh 16 ms step instead of catching up the time spent loading. */
    public static void resetFrameTimer() {
        GameGDX game = GameGDX.instance;
        // Does nothing before GameGDX.instance exists; the same null check guards beginLoading and
        // endLoading.
        if (game != null) {
            game.lastTimeMillis = System.currentTimeMillis();
            game.accumulatedTime = 0;
        }
    }

    // ---- loading -------------------------------------------------------------------------------

    /** Called once when the app starts. */
    public static void initialize() {
        // Gdx.app is null when this runs before the host exists, so the log names no platform
        // then.
        Debug.log("PlatformService: " + (Gdx.app != null ? Gdx.app.getType() : "no application") + " platform");
    }

    /** Loading runs on GameGDX's loading thread until endLoading. */
    public static void beginLoading() {
        if (GameGDX.instance != null)
            GameGDX.instance.startLoading();
    }

    /** Ends the loading loop; the next beginLoading starts a fresh loading thread. */
    public static void endLoading() {
        GameGDX game = GameGDX.instance;
        if (game != null) {
            game.loading = false;
            game.loadingThread = null;
        }
    }

    /** Closes the current bitmap pack: the bitmaps loaded into it so far form one atlas. */
    public static void createAtlas() {
        Bitmap.closePack();
    }

    /** Drops cached bitmaps between levels. String ids are kept. */
    public static void clearCaches() {
        Bitmap.clearCache();
    }

    /** Statics that belong to one run of the game; string ids stay. */
    public static void resetStatics() {
        openDialogs.clear();
        progressVisible = false;
    }

    // ---- messages and dialogs ------------------------------------------------------------------

    /** Dialog tags shown and not yet answered, with their buttons. */
    private static final Map<Integer, String[]> openDialogs = new HashMap<Integer, String[]>();

    public static boolean progressVisible;

    public static void showMessage(String title, String text) {
        System.out.println("[message] " + title + ": " + text);
    }

    /**
     * Shows a dialog. The answer goes back through GameGDX.dispatchMessage(tag, button, null),
     * button 0 being the first. The extra data and default flags are only shown.
     */
    public static void showDialog(int tag, String title, String text, String[] buttons, Object data, boolean[] defaults) {
        // A null button list becomes a single OK button, so every dialog can be answered with
        // button 0.
        if (buttons == null)
            buttons = new String[]{"OK"};
        synchronized (openDialogs) {
            // Showing a tag that is still open replaces its buttons, so only the latest dialog
            // with that tag can be answered.
            openDialogs.put(tag, buttons);
        }
        StringBuilder out = new StringBuilder("[dialog " + tag + "] " + title + ": " + text);
        for (int i = 0; i < buttons.length; i++) {
            // Tag 7 with buttons Yes and No prints the lines "answer 7 0 = Yes" and "answer 7 1 =
            // No", the exact commands a console user types.
            out.append("\n  answer ").append(tag).append(' ').append(i).append(" = ").append(buttons[i]);
            // A shorter or null defaults array marks only the buttons it covers.
            if (defaults != null && i < defaults.length && defaults[i])
                out.append(" (default)");
        }
        System.out.println(out);
    }

    public static void showDialog(int tag, String title, String text, String[] buttons) {
        showDialog(tag, title, text, buttons, null, null);
    }

    /**
     * A user's answer to the dialog shown with tag: passed to the game on the application thread.
     * False when no such dialog is open or the button does not exist.
     */
    public static boolean answerDialog(final int tag, final int button) {
        synchronized (openDialogs) {
            String[] buttons = openDialogs.get(tag);
            // Checked and removed under the same lock, so a second answer for the same tag returns
            // false and the game gets each answer once.
            if (buttons == null || button < 0 || button >= buttons.length)
                return false;
            openDialogs.remove(tag);
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (GameGDX.instance != null)
                    GameGDX.instance.dispatchMessage(tag, button, null);
            }
        };
        // Posting runs dispatchMessage on the application thread, not the console thread; without
        // an application it runs at once on the caller.
        if (Gdx.app != null)
            Gdx.app.postRunnable(answer);
        else
            answer.run();
        return true;
    }

    public static void showProgressAt(int x, int y) {
        progressVisible = true;
        System.out.println("[progress] shown at " + x + "," + y);
    }

    public static void hideProgress() {
        progressVisible = false;
        System.out.println("[progress] hidden");
    }

    public static void log(String tag, String message) {
        System.out.println("[" + tag + "] " + message);
    }

    /** Reports an error or exception; the game carries on. */
    public static void reportError(String message, Throwable error) {
        // Printed to standard error, so errors stay apart from the message and dialog output on
        // standard output.
        System.err.println("[error] " + message + (error != null ? ": " + error : ""));
    }

    // ---- device --------------------------------------------------------------------------------

    public static GameGDX.orientation orientation = GameGDX.orientation.landscape;
    public static int cursorX, cursorY;
    public static float volumeLeft = 1, volumeRight = 1;
    public static int volumePosition;

    /** The desktop window follows its size, so the orientation is only kept. */
    public static void setOrientation(GameGDX.orientation newOrientation) {
        orientation = newOrientation;
    }

    public static boolean isMobile() {
        if (Gdx.app == null)
            return false;
        // The headless host reports HeadlessDesktop, so under DesktopLauncher this returns false.
        switch (Gdx.app.getType()) {
            case Android:
            case iOS:
                return true;
            default:
                return false;
        }
    }

    /** There is no pointer to move on this build; the position is kept for the next input. */
    public static void setCursorPosition(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    /** Queued on GameGDX's vibration queue, which shows it while it lasts; off when the player turned vibration off. */
    public static void vibrate(int ms) {
        // Both the player's setting and an existing queue are needed; otherwise the request is
        // dropped, not kept for later.
        if (PlayerProfile.vibrationEnabled && GameGDX.vibrationQueue != null)
            GameGDX.vibrationQueue.add(ms);
    }

    /** Channel volumes from position (ms) on; there is no audio device, so they are kept. */
    public static void setVolume(float left, float right, int position) {
        volumeLeft = left;
        volumeRight = right;
        volumePosition = position;
    }

    public static void exitGame() {
        System.out.println("[platform] exit");
        // Gdx.app.exit asks the host to stop its loop; without an application only the line is
        // printed.
        if (Gdx.app != null)
            Gdx.app.exit();
    }

    /** The in-game rating panel works on every platform; the rate page is the launcher's. */
    public static boolean isRatingSupported() {
        return true;
    }

    public static void onSplashCreated() {
        Debug.log("platform: splash created");
    }

    public static void onGameplayStart() {
        Debug.log("platform: gameplay start");
    }

    public static void onLevelComplete() {
        Debug.log("platform: level complete");
    }

    // ---- network -------------------------------------------------------------------------------

    /**
     * POSTs params to url and returns the reply text, or null on any failure. Blocking: call it
     * off the application thread.
     */
    public static String getResponse(String url, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most ten seconds, so a dead server makes the call
            // return null instead of hanging.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // A null params sends an empty body; the text is sent as given, so the caller must
            // form-encode it.
            out.write((params == null ? "" : params).getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, including other 2xx codes, gives null, the same as a
            // network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Reads in 4 KB chunks until the end of the stream, then decodes the whole reply as
            // UTF-8 at once, so multi-byte characters split across chunks stay intact.
            while ((read = in.read(buffer)) != -1)
                reply.write(buffer, 0, read);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null)
                connection.disconnect();
        }
    }
}
