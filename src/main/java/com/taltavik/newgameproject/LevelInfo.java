/*
 * Parses the level list into static tables for one world, then serves lookups and moves the player
 * through the levels. initialize must run before the other calls: it rebuilds the level list, the
 * mode table and the mode names, then restores the saved current level, clamped into range.
 * setCurrentLevel is the one path that starts a level: it sets the mode, counts a play and saves
 * the id. The Storage keys currentLevel and unlockedLevel survive resetStatics.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCard;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;

import java.io.IOException;

/**
 * The level list and the player's place in it. Levels, game modes and what side missions pay
 * come from the plain data file levels/levels.csv; the current level and the highest unlocked level are saved through
 * Storage, so progress survives a restart.
 */
public class LevelInfo {

    public static final String LEVELS_FILE = "levels/levels.csv";

    /** The levels of the world being played, in id order (id = position in the list). */
    public static ArrayList<Level> levels = new ArrayList<Level>();
    /** The highest level id; a level below it has a next one. */
    public static int totalLevels;
    /** How many cards a player can own at most. */
    public static int maxCards;
    /** True from the start of a level until the level select is shown again. */
    public static boolean levelInProgress;
    /** The mode of the current level. */
    public static GameMode currentGameMode;

    private static Level currentLevel;
    private static final DictionaryKeyValue<Integer, GameMode> modes = new DictionaryKeyValue<Integer, GameMode>();
    private static final DictionaryKeyValue<Integer, String> modeNames = new DictionaryKeyValue<Integer, String>();
    private static float completionPercent;

    /**
     * Reads the levels of world (the file's worldIndex column) and the game modes, then restores
     * the saved current level.
     */
    public static void initialize(int world) {
        // A new list is assigned rather than the old one cleared, so a list that an earlier caller
        // still holds is left as it was.
        levels = new ArrayList<Level>();
        modes.clear();
        modeNames.clear();
        String text;
        try {
            text = LoadResources.readTextFile(LEVELS_FILE);
        } catch (IOException e) {
            // A missing list is fatal, because nothing else in this class works without it.
            throw new IllegalStateException("The level list " + LEVELS_FILE + " is missing", e);
        }
        // Splits on both \r\n and \n line endings; blank lines and lines starting with # are
        // skipped.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // The -1 limit keeps trailing empty fields, so a row that ends in commas still has all
            // of its columns.
            String[] f = line.split(",", -1);
            for (int i = 0; i < f.length; i++)
                f[i] = f[i].trim();
            // The first field tells the rows apart: setting, mode, level (kept only when its world
            // column equals world) and mission, whose rewards go straight to AreaInfo. Other
            // kinds, and settings other than maxCards, are ignored.
            if (f[0].equals("setting") && f[1].equals("maxCards")) {
                maxCards = Integer.parseInt(f[2]);
            } else if (f[0].equals("mode")) {
                // mode,id,name,sidePackMode,usesAreaInfo,lives,maxPistolAmmo
                GameMode mode = new GameMode(Integer.parseInt(f[1]));
                mode.sidePackMode = Boolean.parseBoolean(f[3]);
                mode.usesAreaInfo = Boolean.parseBoolean(f[4]);
                mode.lives = Integer.parseInt(f[5]);
                mode.maxPistolAmmo = Integer.parseInt(f[6]);
                // A later mode row with the same id replaces the earlier one in both tables.
                modes.put(mode.id, mode);
                modeNames.put(mode.id, f[2]);
            } else if (f[0].equals("level") && Integer.parseInt(f[6]) == world) {
                // level,id,name,index,areaId,levelNumber,worldIndex,mode,boss,areaMode,map,pistol,primary,melee
                levels.add(new Level(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4], f[5],
                        Integer.parseInt(f[6]), Integer.parseInt(f[7]), Boolean.parseBoolean(f[8]), Boolean.parseBoolean(f[9]),
                        f[10], Integer.parseInt(f[11]), Integer.parseInt(f[12]), Integer.parseInt(f[13])));
            } else if (f[0].equals("mission")) {
                // mission,areaId,cashReward,goldReward
                AreaInfo.setMissionRewards(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
            }
        }
        // One less than the count, since ids start at 0: ten levels give 9, and an empty list
        // gives -1.
        totalLevels = levels.size() - 1;
        int saved = Integer.parseInt(Storage.get("currentLevel", "0"));
        // The saved id is clamped: a saved 12 with totalLevels 9 loads level 9. With no levels,
        // min gives -1 and max raises it to 0, so getLevel(0) returns null and the mode stays
        // null.
        currentLevel = getLevel(Math.max(0, Math.min(saved, totalLevels)));
        currentGameMode = currentLevel == null ? null : getGameMode(currentLevel.modeId);
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static int getCurrentLevelID() {
        // Returns 0 when there is no current level, which is the same as the first level's id.
        return currentLevel == null ? 0 : currentLevel.getId();
    }

    /** The current level's number within its area. */
    public static int getCurrentLevelNumber() {
        // Parses the level's number from its text, so "3" gives 3.
        return currentLevel == null ? 0 : Integer.parseInt(currentLevel.getLevelNumber());
    }

    /**
     * Makes level id the current one (saved) and starts it: its play count goes up and its game
     * mode becomes current.
     */
    public static void setCurrentLevel(int id) {
        Level level = getLevel(id);
        // An unknown id changes nothing, not even the saved current level.
        if (level == null)
            return;
        currentLevel = level;
        currentGameMode = getGameMode(level.modeId);
        // Area-mode levels play in their area (waves scale with it, missions belong to it).
        if (level.isAreaMode)
            AreaInfo.setCurrentArea(Integer.parseInt(level.getAreaId()));
        level.countPlay();
        levelInProgress = true;
        // The completion percent starts again at 0 on every start.
        completionPercent = 0;
        // Saved last; initialize reads it back to restore this level after a restart.
        Storage.save("currentLevel", Integer.toString(id));
    }

    /** Starts again the level with this name. */
    public static void loadLevel(String name) {
        // A linear search by name in which the first match wins when names repeat.
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getName().equals(name)) {
                setCurrentLevel(levels.get(i).getId());
                return;
            }
        }
    }

    /** The level with this id, or null. */
    public static Level getLevel(int id) {
        // Ids are list positions, so any id outside 0..size-1 gives null.
        return id >= 0 && id < levels.size() ? levels.get(id) : null;
    }

    /** The level after the current one, or null after the last. */
    public static Level getNextLevel() {
        // With no current level this asks for id 1, since getCurrentLevelID then returns 0.
        return getLevel(getCurrentLevelID() + 1);
    }

    public static Level getFirstLevel() {
        return getLevel(0);
    }

    public static Level getSecondLevel() {
        return getLevel(1);
    }

    public static Level getThirdLevel() {
        return getLevel(2);
    }

    /** The id of level number within area ("1" is the first area); -1 when there is none. */
    public static int getLevelId(int area, int number) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            // Area and number are compared as text, so a level number stored as "01" does not
            // match 1.
            if (level.getAreaId().equals(Integer.toString(area)) && level.getLevelNumber().equals(Integer.toString(number)))
                return level.getId();
        }
        return -1;
    }

    /** A level given as "id" or as "area-number" (as card data names it) as its id. */
    public static int getLevelNumber(String text) {
        text = text.trim();
        // dash > 0 lets a leading minus sign parse as a plain number: "2-3" means area 2, level 3,
        // while "-1" parses to -1.
        int dash = text.indexOf('-');
        if (dash > 0)
            return getLevelId(Integer.parseInt(text.substring(0, dash).trim()), Integer.parseInt(text.substring(dash + 1).trim()));
        return Integer.parseInt(text);
    }

    /** The highest unlocked level id (saved). */
    public static int getUnlockedLevel() {
        // Read from Storage on every call, so it reflects the latest unlockNextLevel at once.
        return Integer.parseInt(Storage.get("unlockedLevel", "0"));
    }

    /** Unlocks the level after the current one. */
    public static void unlockNextLevel() {
        // Capped at totalLevels, so finishing the last level unlocks nothing past the list; the
        // saved value only ever grows.
        int next = Math.min(getCurrentLevelID() + 1, totalLevels);
        if (next > getUnlockedLevel())
            Storage.save("unlockedLevel", Integer.toString(next));
    }

    /** The cards the player has unlocked. */
    public static ArrayList<PlayerCard> getUnlockedCards() {
        ArrayList<PlayerCard> unlocked = new ArrayList<PlayerCard>();
        // Walks every card in the manager's table and keeps the ones marked unlocked; null entries
        // are skipped.
        DictionaryKeyValue<Integer, PlayerCard> cards = PlayerCardManager.getInstance().cards;
        Object[] keys = cards.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            PlayerCard card = cards.get((Integer) keys[i]);
            if (card != null && card.unlocked)
                unlocked.add(card);
        }
        return unlocked;
    }

    /** The map file of level, relative to gameData/. */
    public static String getMapFile(Level level) {
        return level.mapFile;
    }

    /** The game mode with this id; an id the data lacks gets a plain mode of that id. */
    public static GameMode getGameMode(int id) {
        // A mode made for an unknown id is stored, so later calls return the same object.
        GameMode mode = modes.get(id);
        if (mode == null) {
            mode = new GameMode(id);
            modes.put(id, mode);
        }
        return mode;
    }

    /** The mode's name, its key in jsonFiles/armoriesInDifferentModes.json. */
    public static String getModeName(int id) {
        String name = modeNames.get(id);
        // Falls back to "mode" followed by the id, so id 7 gives "mode7".
        return name != null ? name : "mode" + id;
    }

    /** The player's own guns: the saved slots. */
    public static void loadDefaultArmory() {
        GunSlotAndEquip.loadGunSlots();
    }

    /**
     * The special armory of the current mode: the slots are reset and the guns listed under
     * "specialGuns" in the mode's entry of the armory file are equipped, unsaved.
     */
    public static void loadSpecialLevelArmory() {
        GunSlotAndEquip.loadGunSlots();
        // Needs currentGameMode to be set. A mode that is absent from the file, or that has no
        // specialGuns, leaves the loaded slots as they are.
        JsonValue armory = new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json")).get(getModeName(currentGameMode.id));
        JsonValue guns = armory == null ? null : armory.get("specialGuns");
        if (guns == null)
            return;
        // Each gun's JSON key is its name and its place in the list is its slot: the first gun
        // listed goes to slot 0.
        for (int i = 0; i < guns.size; i++)
            GunSlotAndEquip.equipGun(guns.get(i).name, i, false);
    }

    /** How much of the level is done, in percent (kept for the level's analytics). */
    public static void setCompletionPercent(float percent) {
        // Clamped to 0..100, so 130 is kept as 100 and -5 as 0.
        completionPercent = Math.max(0, Math.min(100, percent));
    }

    /** Forgets the loaded list; saved progress stays. */
    public static void resetStatics() {
        // Storage is left alone, so the next initialize restores the saved current level and
        // unlocked level.
        levels = new ArrayList<Level>();
        modes.clear();
        modeNames.clear();
        currentLevel = null;
        currentGameMode = null;
        totalLevels = 0;
        levelInProgress = false;
        completionPercent = 0;
    }
}
