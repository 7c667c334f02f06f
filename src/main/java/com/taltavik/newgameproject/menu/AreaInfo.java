/*
 * Keeps one AreaInfo per area id in a static map, made lazily by getArea on first use by
 * setCurrentArea or setMissionRewards, so both calls for the same id reach one object. Each new
 * area reads from Storage whether its mission was done, and MissionManager writes that flag back.
 * isAreaComplete compares a wave count with the current area's wavesToClear.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * An area of the world map: the pack it belongs to, the level chosen in it, its ammo caps, its
 * enemy HP multiplier and its current mission. currentArea is the one being played.
 */
public class AreaInfo {
    public static AreaInfo currentArea;
    /**
     * Filled only through getArea; entries are never removed here, so an area's rewards and
     * mission state last for the run.
     */
    private static DictionaryKeyValue<Integer, AreaInfo> areas = new DictionaryKeyValue<>();

    /** The side pack an area belongs to; one area per pack here. */
    public static class Pack {
        public int areaId;
    }

    /** The level chosen inside the area. */
    public static class SelectedLevel {
        public int number = 1;
    }

    /** Most ammo a gun of each kind can hold in this area. */
    public static class AmmoConfig {
        public int maxPrimaryAmmo = 300;
        public int maxPistolAmmo = 120;
        public int maxMeleeAmmo = 1;
    }

    /** A side mission and what it pays. */
    public static class Mission {
        public int cashReward;
        public int goldReward;
        public boolean completed;
    }

    /** Keeps the area's missions done across runs (Storage key "areaMission_<area id>"). */
    public class MissionManager {
        /**
         * A null or already completed mission returns early, so the flag is written once per
         * mission object.
         */
        public void completeMission(Mission mission) {
            if (mission == null || mission.completed) {
                return;
            }
            mission.completed = true;
            // The key uses the enclosing area's id whatever mission is passed, so the next
            // AreaInfo built for this area loads currentMission as completed.
            Storage.save("areaMission_" + pack.areaId, "1");
        }
    }

    public final Pack pack = new Pack();
    public final SelectedLevel selectedLevel = new SelectedLevel();
    public final AmmoConfig ammoConfig = new AmmoConfig();
    public final MissionManager missionManager = new MissionManager();
    public Mission currentMission = new Mission();
    /** Enemies spawned in this area have their max HP multiplied by this. */
    public float hpMultiplier = 1f;
    /** Waves to clear before the area counts as complete. */
    public int wavesToClear = 10;

    private AreaInfo(int areaId) {
        pack.areaId = areaId;
        // Any stored value other than "1", including the "0" default when nothing was saved,
        // leaves the mission not completed.
        currentMission.completed = Storage.get("areaMission_" + areaId, "0").equals("1");
    }

    /**
     * Makes the area with this id current.
     */
    public static void setCurrentArea(int areaId) {
        currentArea = getArea(areaId);
    }

    /**
     * Sets what the side mission of the area pays (the level list's mission rows).
     */
    public static void setMissionRewards(int areaId, int cashReward, int goldReward) {
        AreaInfo area = getArea(areaId);
        area.currentMission.cashReward = cashReward;
        area.currentMission.goldReward = goldReward;
    }

    /**
     * The area with this id, created on first use.
     */
    private static AreaInfo getArea(int areaId) {
        AreaInfo area = areas.get(areaId);
        if (area == null) {
            area = new AreaInfo(areaId);
            areas.put(areaId, area);
        }
        return area;
    }

    /**
     * True once the waves cleared reach the current area's target. No current area means no
     * area to complete.
     */
    public static boolean isAreaComplete(int wavesCleared) {
        // With the default target of 10, 9 cleared waves gives false and 10 gives true.
        return currentArea != null && wavesCleared >= currentArea.wavesToClear;
    }
}
