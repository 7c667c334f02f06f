/*
 * Caches the game's shared fonts, bitmaps, Spine skeleton data, laser art and object scales in
 * static fields. Each load method fills only fields that are still null, through the bitmap,
 * skeleton and font helpers, so callers may repeat calls freely and group loads per screen or per
 * level. Laser art and the scales config are read from folders and files found in the working
 * directory or on the classpath. clearUnused and deallocate release what a level or the loading
 * screen used. resetStatics forgets everything, so the next load calls read from disk again.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

/**
 * Shared images, fonts and skeleton data. Every load method may be called again and again (once
 * per object that needs the asset): it only loads what is not loaded yet, so the field is set
 * right after the call.
 */
public class BitmapCacher {
    /** Folder under the assets that every path here is relative to. */
    public static final String GUI = "Images/GUI/";
    /** The font files Game.initializeApp loads as its primary, secondary and accent fonts. */
    private static final String PRIMARY_FONT = "fonts/1/fonts";
    private static final String SECONDARY_FONT = "fonts/2/fonts";
    private static final String ACCENT_FONT = "fonts/5/fonts";

    // GUI fonts
    public static GameFont gameFont;
    public static GameFont textFont;
    public static GameFont costFont;
    public static GameFont loadingFont;

    // GUI images
    public static Bitmap transparentScreen;
    public static Bitmap ratingPanel;
    public static Bitmap ratingStarEmpty;
    public static Bitmap ratingStarFilled;
    public static Bitmap rateButtonBitmap;
    public static Bitmap ratingSubmitButton;
    public static Bitmap goButton;
    public static Bitmap goButtonPressed;
    public static Bitmap timerButtonBitmap;
    public static Bitmap timerButtonPressedBitmap;

    // end-of-level panels
    public static Bitmap gameOverPanelBitmap;
    public static Bitmap statsRowBitmap;
    public static Bitmap retryButtonBitmap;
    public static Bitmap retryButtonPressedBitmap;
    public static Bitmap quitButtonBitmap;
    public static Bitmap quitButtonPressedBitmap;
    public static Bitmap missionPanel;
    public static Bitmap missionStatRow;
    public static Bitmap missionContinueButton;
    public static Bitmap missionContinueButtonPressed;

    // health bars
    public static Bitmap hpBarFrame;
    public static Bitmap hpBarFill;
    public static Bitmap hpBarOverlay;
    public static Bitmap hpBarIcon;
    public static Bitmap hudHealthBarFrame;
    public static Bitmap hudHealthBarFill;
    public static Bitmap hudHealthIcon;
    public static Bitmap hudHealthIconBackground;
    public static Bitmap hudHealthIconFill;
    public static Bitmap hudHealthIconFrame;

    // gameplay
    public static Bitmap playerCellBitmap;

    // skeleton data
    public static SkeletonResources pressSkeletonResources;
    public static SkeletonResources starEffectResources;
    public static SkeletonResources starResources;
    public static SkeletonResources pauseSkeletonData;
    public static SkeletonResources loadingSkeletonData;
    public static SkeletonResources hudWaveInfoResources;
    public static SkeletonResources digitalTimerResources;
    public static SkeletonResources tutorialSkeletonResources;
    public static SkeletonResources armyTruckResources;
    public static SkeletonResources shakeSkeletonData;
    public static SkeletonResources warningIndicatorResources;
    public static SkeletonResources sniperMarkerSkeleton;
    public static SkeletonResources formationBlastData;
    public static SkeletonResources customBulletData;
    public static SkeletonResources additiveBulletData;
    public static SkeletonResources customVfx;
    public static SkeletonResources customVfxAdditive;
    public static SkeletonResources switchSkeleton;
    public static SkeletonResources spaceGrabberSkeleton;
    /** Skeleton shared by the player units' second (effect) layer. */
    public static SkeletonResources unitEffectSkeleton;

    /** Laser beam images and the frame animations used as beam masks, by file name. */
    public static DictionaryKeyValue<String, Bitmap> laserBitmaps;
    public static DictionaryKeyValue<String, Animation> laserAnimations;

    /** Draw scales of objects by name, from the scales config. */
    public static DictionaryKeyValue<String, Float> scales = new DictionaryKeyValue<>();

    /**
     * Returns the cached bitmap untouched; only a null field causes a read from path.
     */
    private static Bitmap bitmap(Bitmap current, String path) {
        return current != null ? current : new Bitmap(path);
    }

    /**
     * Same rule as bitmap, always loaded at scale 1.
     */
    private static SkeletonResources skeleton(SkeletonResources current, String folder) {
        return current != null ? current : new SkeletonResources(folder, 1f);
    }

    /**
     * The font, unless it is loaded. Each is its own copy, not one of Game's: a view may dispose
     * the font it took from here (ViewLevelSelect does), and a disposed font is loaded again.
     */
    private static GameFont font(GameFont current, String name) {
        // A font whose sprites are null counts as unloaded and is read again.
        if (current != null && current.sprites != null) {
            return current;
        }
        try {
            return new GameFont(name);
        } catch (IOException e) {
            // On failure the field becomes null, so the next load call tries the file again.
            e.printStackTrace();
            return null;
        }
    }

    /** Fonts, rating panel, buttons and the press effect shared by the menus and end screens. */
    public static void loadGUIAssets() {
        gameFont = font(gameFont, PRIMARY_FONT);
        textFont = font(textFont, SECONDARY_FONT);
        costFont = font(costFont, ACCENT_FONT);
        transparentScreen = bitmap(transparentScreen, GUI + "LevelClearScreen/transparentScreen");
        ratingPanel = bitmap(ratingPanel, GUI + "Rating/panel");
        ratingStarEmpty = bitmap(ratingStarEmpty, GUI + "Rating/starEmpty");
        ratingStarFilled = bitmap(ratingStarFilled, GUI + "Rating/starFilled");
        rateButtonBitmap = bitmap(rateButtonBitmap, GUI + "Rating/rateButton");
        ratingSubmitButton = bitmap(ratingSubmitButton, GUI + "Rating/submitButton");
        goButton = bitmap(goButton, GUI + "Buttons/go");
        goButtonPressed = bitmap(goButtonPressed, GUI + "Buttons/goPressed");
        pressSkeletonResources = skeleton(pressSkeletonResources, GUI + "press");
        starEffectResources = skeleton(starEffectResources, GUI + "LevelClearScreen/starEffect");
        starResources = skeleton(starResources, GUI + "LevelClearScreen/star");
    }

    /** Everything a level's screens and HUD need, loaded while the level loads. */
    public static void loadGeneralBitmaps() {
        loadGUIAssets();
        // gameFont was just set by loadGUIAssets, so this only reads again if that font came back
        // without sprites.
        loadHudFont();
        // loadDigitalTimer repeats this call; the second call finds both bitmaps already cached.
        loadTimerButtons();
        gameOverPanelBitmap = bitmap(gameOverPanelBitmap, GUI + "GameOverScreen/panel");
        statsRowBitmap = bitmap(statsRowBitmap, GUI + "GameOverScreen/statsRow");
        retryButtonBitmap = bitmap(retryButtonBitmap, GUI + "GameOverScreen/retry");
        retryButtonPressedBitmap = bitmap(retryButtonPressedBitmap, GUI + "GameOverScreen/retryPressed");
        quitButtonBitmap = bitmap(quitButtonBitmap, GUI + "GameOverScreen/quit");
        quitButtonPressedBitmap = bitmap(quitButtonPressedBitmap, GUI + "GameOverScreen/quitPressed");
        missionPanel = bitmap(missionPanel, GUI + "MissionScreen/panel");
        missionStatRow = bitmap(missionStatRow, GUI + "MissionScreen/statRow");
        missionContinueButton = bitmap(missionContinueButton, GUI + "MissionScreen/continue");
        missionContinueButtonPressed = bitmap(missionContinueButtonPressed, GUI + "MissionScreen/continuePressed");
        hpBarFrame = bitmap(hpBarFrame, GUI + "HealthBar/frame");
        hpBarFill = bitmap(hpBarFill, GUI + "HealthBar/fill");
        hpBarOverlay = bitmap(hpBarOverlay, GUI + "HealthBar/overlay");
        hpBarIcon = bitmap(hpBarIcon, GUI + "HealthBar/icon");
        hudHealthBarFrame = bitmap(hudHealthBarFrame, GUI + "HealthBar/hudFrame");
        hudHealthBarFill = bitmap(hudHealthBarFill, GUI + "HealthBar/hudFill");
        hudHealthIcon = bitmap(hudHealthIcon, GUI + "HealthBar/hudIcon");
        hudHealthIconBackground = bitmap(hudHealthIconBackground, GUI + "HealthBar/hudIconBackground");
        hudHealthIconFill = bitmap(hudHealthIconFill, GUI + "HealthBar/hudIconFill");
        hudHealthIconFrame = bitmap(hudHealthIconFrame, GUI + "HealthBar/hudIconFrame");
    }

    /** The map's player cells. */
    public static void loadGameplayAssets() {
        playerCellBitmap = bitmap(playerCellBitmap, "Images/TowerDefence/playerCell");
    }

    /** The units' shared effect skeleton. */
    public static void loadPlayerCharacterAssets() {
        unitEffectSkeleton = skeleton(unitEffectSkeleton, "Images/TowerDefence/D3");
    }

    public static void loadLoadingBitmaps() {
        // A separate copy of the primary font rather than gameFont, so clearUnused can dispose it
        // without touching the font the HUD and menus use.
        loadingFont = font(loadingFont, PRIMARY_FONT);
        loadingSkeletonData = skeleton(loadingSkeletonData, GUI + "Loading");
    }

    public static void loadPauseBitmaps() {
        pauseSkeletonData = skeleton(pauseSkeletonData, GUI + "PauseScreen");
    }

    public static void loadHudFont() {
        // Shares gameFont with loadGUIAssets; whichever of the two runs first reads the file.
        gameFont = font(gameFont, PRIMARY_FONT);
    }

    public static void loadTimerButtons() {
        timerButtonBitmap = bitmap(timerButtonBitmap, GUI + "HUD/timerButton/normal");
        timerButtonPressedBitmap = bitmap(timerButtonPressedBitmap, GUI + "HUD/timerButton/pressed");
    }

    public static void loadHUDWaveInfo() {
        hudWaveInfoResources = skeleton(hudWaveInfoResources, GUI + "HUD/waveInfo");
    }

    /** The preparation timer's skeleton and its button. */
    public static void loadDigitalTimer() {
        // Loads the timer buttons itself, so they are ready even when loadGeneralBitmaps has not
        // run.
        loadTimerButtons();
        digitalTimerResources = skeleton(digitalTimerResources, GUI + "HUD/digitalTimer");
    }

    public static void loadTutorialAssets() {
        tutorialSkeletonResources = skeleton(tutorialSkeletonResources, GUI + "Tutorial");
    }

    public static void loadArmyTruck() {
        armyTruckResources = skeleton(armyTruckResources, "Images/Decorations/armyTruck");
    }

    public static void loadShakeSkeleton() {
        shakeSkeletonData = skeleton(shakeSkeletonData, "Images/Enemies/shake");
    }

    /** Skeletons every enemy may use: the missile warning and the sniper marker. */
    public static void loadEnemyAssets() {
        warningIndicatorResources = skeleton(warningIndicatorResources, "Images/Enemies/warningIndicator");
        sniperMarkerSkeleton = skeleton(sniperMarkerSkeleton, "Images/Enemies/sniperMarker");
        formationBlastData = skeleton(formationBlastData, "Images/Enemies/formationBlast");
    }

    /** Bullet and VFX skeletons, plain and additive. */
    public static void loadTrailAssets() {
        customBulletData = skeleton(customBulletData, "Images/Bullets/customBullet");
        additiveBulletData = skeleton(additiveBulletData, "Images/Bullets/additiveBullet");
        customVfx = skeleton(customVfx, "Images/VFX/customVfx");
        customVfxAdditive = skeleton(customVfxAdditive, "Images/VFX/customVfxAdditive");
    }

    public static void loadSwitchAssets() {
        switchSkeleton = skeleton(switchSkeleton, "Images/Switch");
    }

    /** Space grabbers' skeleton; reload reads it again even when it is cached. */
    public static void loadSpaceGrabberAssets(boolean reload) {
        if (reload) {
            // Nulling the field makes skeleton() build a new SkeletonResources from disk.
            spaceGrabberSkeleton = null;
        }
        spaceGrabberSkeleton = skeleton(spaceGrabberSkeleton, "Images/TowerDefence/spaceGrabber");
    }

    /**
     * Laser art from Images/lasers: each image there is a beam bitmap and a one-frame mask
     * animation under its name; each folder there is a mask animation whose frames are the images
     * inside, in name order.
     */
    public static void loadLaserBitmaps() {
        // Loaded at most once until deallocate or resetStatics nulls laserBitmaps; an empty folder
        // still leaves empty, non-null maps, so it is not scanned again.
        if (laserBitmaps != null) {
            return;
        }
        laserBitmaps = new DictionaryKeyValue<>();
        laserAnimations = new DictionaryKeyValue<>();
        // Matches the prefix that listFiles builds, so the substring below removes exactly
        // "Images/lasers/".
        String root = "Images/lasers/";
        ArrayList<String> files = new ArrayList<>();
        // Recursive, so files in nested folders are listed too, in sorted path order.
        listFiles("Images/lasers", files, true);
        DictionaryKeyValue<String, ArrayList<Bitmap>> folders = new DictionaryKeyValue<>();
        ArrayList<String> folderNames = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String path = files.get(i);
            // Example: "Images/lasers/beam" becomes "beam", and "Images/lasers/pulse/01" becomes
            // "pulse/01".
            String name = path.substring(root.length());
            // Every file is loaded as a Bitmap, whether it ends up as a beam or as an animation
            // frame.
            Bitmap bmp = new Bitmap(path);
            // Only the first slash matters: a file in pulse/a/01 still joins the folder pulse.
            int slash = name.indexOf('/');
            if (slash < 0) {
                // A top-level image serves twice: as a beam bitmap and as the only frame of a mask
                // animation under the same name.
                laserBitmaps.put(name, bmp);
                FrameAnimation single = new FrameAnimation(null);
                // Frame time of 100, the same as the folder animations below.
                single.addFrames(new Bitmap[]{bmp}, 100);
                laserAnimations.put(name, single);
            } else {
                // Example: "pulse/01" and "pulse/02" build one two-frame animation named pulse.
                String folder = name.substring(0, slash);
                ArrayList<Bitmap> frames = folders.get(folder);
                if (frames == null) {
                    frames = new ArrayList<>();
                    folders.put(folder, frames);
                    // folderNames keeps first-seen order, so the animations are built in listing
                    // order.
                    folderNames.add(folder);
                }
                // Frames are appended in listing order, which is sorted as text, so 01 comes
                // before 02, but 10 would come before 2.
                frames.add(bmp);
            }
        }
        for (int i = 0; i < folderNames.size(); i++) {
            ArrayList<Bitmap> frames = folders.get(folderNames.get(i));
            // Copied into an array because addFrames takes a Bitmap[].
            Bitmap[] row = new Bitmap[frames.size()];
            for (int j = 0; j < row.length; j++) {
                row[j] = frames.get(j);
            }
            FrameAnimation anim = new FrameAnimation(null);
            anim.addFrames(row, 100);
            // A folder named like a top-level image replaces that image's one-frame animation,
            // because folders are stored last.
            laserAnimations.put(folderNames.get(i), anim);
        }
    }

    /**
     * Reads "name,scale" lines (a first line starting with "name" is a header). A missing file
     * leaves the scales as they are.
     */
    public static void loadConfig(String path) {
        String text;
        try {
            text = new String(readAsset(path), "UTF-8");
        } catch (IOException e) {
            return;
        }
        // Handles both \n and \r\n line endings.
        String[] lines = text.split("\r?\n");
        for (String line : lines) {
            String[] cols = line.split(",");
            // Any row whose first column is name is skipped, not only the first row; blank rows
            // and rows without a comma fail the length check.
            if (cols.length < 2 || cols[0].trim().equals("name")) {
                continue;
            }
            try {
                // Example: "tank, 1.5" stores tank = 1.5. Extra columns are ignored, and a later
                // row for the same name replaces an earlier one. Scales are never cleared here, so
                // configs loaded one after another merge.
                scales.put(cols[0].trim(), Float.parseFloat(cols[1].trim()));
            } catch (NumberFormatException e) {
                // a malformed row is skipped
            }
        }
    }

    /**
     * Reads the raw bytes of an asset for loadConfig, and throws IOException when neither location
     * has it.
     */
    private static byte[] readAsset(String path) throws IOException {
        File local = new File(path);
        // A plain file at the path, relative to the working directory, wins over a classpath
        // resource.
        if (local.isFile()) {
            return java.nio.file.Files.readAllBytes(local.toPath());
        }
        java.io.InputStream in = BitmapCacher.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("asset not found: " + path);
        }
        try {
            // The stream is closed even when reading throws.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Adds to out the path of every file in the asset folder dir (and its sub-folders when
     * recursive), without the file extension, e.g. "Images/GUI/HUD/pause" for pause.png. Paths
     * are in name order. The folder is looked up in the working directory, then on the classpath.
     */
    public static void listFiles(String dir, ArrayList<String> out, boolean recursive) {
        // The working directory is tried first; a relative dir resolves against it.
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            // Classpath fallback: only a file: URL can be walked, so a folder packed inside a jar
            // yields nothing.
            URL url = BitmapCacher.class.getClassLoader().getResource(dir);
            if (url == null || !"file".equals(url.getProtocol())) {
                return;
            }
            try {
                folder = new File(url.toURI());
            } catch (Exception e) {
                // A URL that cannot be turned into a File also leaves out unchanged.
                return;
            }
        }
        // A trailing slash is cut so paths get no double slash: "Images/lasers/" gives
        // "Images/lasers/beam".
        collect(folder, dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir, out, recursive);
    }

    private static void collect(File folder, String prefix, ArrayList<String> out, boolean recursive) {
        File[] entries = folder.listFiles();
        // listFiles returns null when the folder cannot be read.
        if (entries == null) {
            return;
        }
        // Sorting by path gives the name order that listFiles promises; sub-folders are walked
        // depth-first at their sorted place.
        Arrays.sort(entries);
        for (File f : entries) {
            String name = f.getName();
            if (f.isDirectory()) {
                if (recursive) {
                    collect(f, prefix + "/" + name, out, true);
                }
            } else if (!name.startsWith(".")) {
                int dot = name.lastIndexOf('.');
                // Dot-files were skipped above; only the last extension is cut, so "a.tar.gz"
                // gives "a.tar", and a name with no dot is kept whole.
                out.add(prefix + "/" + (dot > 0 ? name.substring(0, dot) : name));
            }
        }
    }

    /** HUDManager loads its images between these two calls; they are packed as one HUD atlas. */
    public static void beginHudLoading() {
        // Every begin needs a matching end, or bitmaps made later keep the HUD packing mode.
        Bitmap.setPacking(Bitmap.Packing.HUD);
    }

    public static void endHudLoading() {
        // The HUD pack is closed while still in HUD mode, and only then does the default mode
        // return.
        Bitmap.closePack();
        Bitmap.setPacking(Bitmap.Packing.DEFAULT);
    }

    /**
     * Null-tolerant dispose used by deallocate.
     */
    private static void dispose(Bitmap b) {
        if (b != null) {
            b.dispose();
        }
    }

    /**
     * Drops what the loading screen used (its font and skeleton) once a level has ended, so the
     * end screens load into the freed memory. They are loaded again by the next level.
     */
    public static void clearUnused() {
        // While the loading screen shows (it builds the end screens), its assets are in use.
        if (ScreenLoading.active) return;
        // The skeleton data is only dropped, not disposed; loadLoadingBitmaps builds it again.
        loadingSkeletonData = null;
        // Disposed only when it is not the same object as a font still in use; font() normally
        // gives it its own copy.
        if (loadingFont != null && loadingFont != gameFont && loadingFont != Game.primaryFont) {
            loadingFont.dispose();
        }
        loadingFont = null;
    }

    /**
     * Releases the gameplay assets when a level is left: lasers and the level's bitmaps. GUI
     * fonts and images stay for the menus.
     */
    public static void deallocate() {
        // Each laser bitmap is disposed; nulling both maps afterwards lets the next
        // loadLaserBitmaps scan the folder again.
        if (laserBitmaps != null) {
            Iterator<String> keys = laserBitmaps.keys();
            while (keys.hasNext()) {
                dispose(laserBitmaps.get(keys.next()));
            }
        }
        laserBitmaps = null;
        laserAnimations = null;
        dispose(playerCellBitmap);
        playerCellBitmap = null;
        // Finishes by also dropping the loading screen's assets, unless that screen is showing.
        clearUnused();
    }

    /** Forgets every cached asset (the engine's context is new). */
    public static void resetStatics() {
        // Nothing is disposed here; each field is only nulled, so the next load call reads it
        // again.
        gameFont = textFont = costFont = loadingFont = null;
        transparentScreen = ratingPanel = ratingStarEmpty = ratingStarFilled = null;
        rateButtonBitmap = ratingSubmitButton = goButton = goButtonPressed = null;
        timerButtonBitmap = timerButtonPressedBitmap = null;
        gameOverPanelBitmap = statsRowBitmap = null;
        retryButtonBitmap = retryButtonPressedBitmap = quitButtonBitmap = quitButtonPressedBitmap = null;
        missionPanel = missionStatRow = missionContinueButton = missionContinueButtonPressed = null;
        hpBarFrame = hpBarFill = hpBarOverlay = hpBarIcon = null;
        hudHealthBarFrame = hudHealthBarFill = hudHealthIcon = null;
        hudHealthIconBackground = hudHealthIconFill = hudHealthIconFrame = null;
        playerCellBitmap = null;
        pressSkeletonResources = starEffectResources = starResources = null;
        pauseSkeletonData = loadingSkeletonData = hudWaveInfoResources = null;
        digitalTimerResources = tutorialSkeletonResources = armyTruckResources = null;
        shakeSkeletonData = warningIndicatorResources = sniperMarkerSkeleton = null;
        formationBlastData = customBulletData = additiveBulletData = null;
        customVfx = customVfxAdditive = switchSkeleton = spaceGrabberSkeleton = unitEffectSkeleton = null;
        laserBitmaps = null;
        laserAnimations = null;
        // A fresh map, so loadConfig must run again before any scales are read.
        scales = new DictionaryKeyValue<>();
    }
}
