/*
 * Keeps the player's equipped weapons in static slot lists: primary guns, pistol guns and a melee
 * name. It also mirrors each choice into InformationCenter registration and, when asked, into
 * Storage. loadGunSlots or initLists must run before any getter, since the lists start as null.
 * Equipping goes through equipGun, which checks the gun's type and sends it to equipGunToList
 * (primary and pistol) or equipMelee. equipGunToList swaps the slot's occupant and calls
 * saveGunSlot, which rewrites one entry of a comma-separated stored list. loadArmoryForLevel
 * rebuilds the slots from a per-mode JSON armory, and getAmmoLevel and findLowAmmoGun rate ammo
 * against per-mode maximums.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class GunSlotAndEquip {

    /**
     * Each list is indexed by slot, and a null entry is an empty slot. These lists and meleeGuns
     * stay null until initLists or loadGunSlots creates all three together.
     */
    public static ArrayList<Gun> primaryGuns, pistolGuns = null;
    public static ArrayList<String> meleeGuns;

    public static void initLists() {
        primaryGuns = new ArrayList<>();
        pistolGuns = new ArrayList<>();
        meleeGuns = new ArrayList<>();

    }

    /**
     * Goes straight to equipGunToList with the primary list and does not check the gun's type;
     * equipGun is the entry point that does.
     */
    public static void addPrimaryGun(String gunName, int slot, boolean updateSavedArtifacts) {

        equipGunToList(gunName, slot, primaryGuns, updateSavedArtifacts);
    }

    /**
     * Returns null both for an index past the list and for an empty slot; otherwise the icon is
     * looked up by the equipped gun's id.
     */
    public static Bitmap getPistolIcon(int slot) {
        if (pistolGuns.size() <= slot) {
            return null;
        }

        Gun gun = getGunAt(pistolGuns, slot);
        if (gun != null)
            return GUIData.getGunIcon(gun.id);

        return null;
    }

    /**
     * Melee is kept as a name string rather than a Gun, in a list that loadGunSlots and equipMelee
     * each leave with one entry.
     */
    public static String getMeleeGun() {
        return meleeGuns.get(0);
    }

    public static void clearSlots() {
    }

    /**
     * Unregisters whatever is equipped, then rebuilds the lists with two empty primary slots and
     * one empty pistol slot. Melee falls back to "knife" when nothing is stored.
     */
    public static void loadGunSlots() {
        // This must come before the lists are replaced, because releaseGuns reads the old lists to
        // unregister their guns.
        releaseGuns();
        primaryGuns = new ArrayList<>();
        pistolGuns = new ArrayList<>();
        meleeGuns = new ArrayList<>();

        for (int i = 0; i < 2; i++)
            primaryGuns.add(null);

        for (int i = 0; i < 1; i++)
            pistolGuns.add(null);

        // equipMelee writes this same key when saving, so the last melee saved that way is the one
        // restored here.
        final String savedMelee = Storage.get("savedMeleeGunList1", "knife");
        meleeGuns.add(savedMelee);
    }

    /**
     * Falls back to the "Primary Gun" placeholder for a missing or empty slot; otherwise it
     * returns the display name of the gun's id.
     */
    public static String getPrimaryGunName(int slot) {

        if (primaryGuns.size() <= slot) {
            return "Primary Gun";
        }

        Gun gun = getGunAt(primaryGuns, slot);
        if (gun != null)
            return InformationCenter.getDisplayName(gun.id);

        return "Primary Gun";
    }

    /**
     * Mode 1001 and area-based modes take the default armory and return early, skipping the melee,
     * price and lives steps below. Every other mode reads its entry, keyed by mode name, from the
     * internal armory JSON file.
     */
    public static void loadArmoryForLevel(int modeId) {
        if (modeId == 1001) {
            LevelInfo.loadDefaultArmory();
            return;
        }

        GameMode mode = LevelInfo.getGameMode(modeId);

        if (mode.usesAreaInfo) {
            LevelInfo.loadDefaultArmory();
            return;
        }


        JsonValue armories = new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json")).get(LevelInfo.getModeName(modeId));


        // These modes take guns from the special armory but still read melee, prices and lives
        // from the mode entry.
        if (modeId == 1004 || modeId == 1008 || modeId == 1009)
        {
            LevelInfo.loadSpecialLevelArmory();
        } else {

            // These locals shadow the static lists of the same name, so entries reach the static
            // lists only through equipGun. Each child's key name is used as the gun id.
            JsonValue primaryGuns = armories.get("primaryGun");
            JsonValue pistolGuns = armories.get("pistolGun");


            // Slots are rebuilt before equipping so that equipGunToList finds primary slots 0 and
            // 1 and pistol slot 0. JSON entry i goes to slot i, so that slot must exist.
            loadGunSlots();


            for (int i = 0; i < primaryGuns.size; i++) {
                GunSlotAndEquip.equipGun(primaryGuns.get(i).name, i, false);
            }

            // Every pistol goes through equipPistol, which always targets slot 0. When several are
            // listed, each new one replaces the previous, and the last distinct entry stays
            // equipped.
            for (int i = 0; i < pistolGuns.size; i++) {
                GunSlotAndEquip.equipGun(pistolGuns.get(i).name, i, false);
            }


        }


        // Only the first key under melee is used. It is equipped without saving, so a mode's
        // default does not overwrite the stored melee choice.
        JsonValue melee = armories.get("melee");
        GunSlotAndEquip.equipMelee(melee.get(0).name, false);

        PlayerInventory.refresh(ViewGameplay.playerQuery.getPlayer());


        // Each multiplier is stored as text and parsed with Float.parseFloat, which throws
        // NumberFormatException for non-numeric text. The mode's priceMultipliers object must hold
        // all seven keys read here.
        InformationCenter.setPriceMultiplier("airstrike", Float.parseFloat(armories.get("priceMultipliers").getString("airstrike")));
        InformationCenter.setPriceMultiplier("adrenaline", Float.parseFloat(armories.get("priceMultipliers").getString("adrenaline")));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.FINITE_SHIELD, Float.parseFloat(armories.get("priceMultipliers").getString(StoreConstants.Gadgets.FINITE_SHIELD)));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.TIMED_SHIELD, Float.parseFloat(armories.get("priceMultipliers").getString(StoreConstants.Gadgets.TIMED_SHIELD)));


        InformationCenter.setPriceMultiplier("machineGunDrone", Float.parseFloat(armories.get("priceMultipliers").getString("machineGunDrone")));
        InformationCenter.setPriceMultiplier("chaserDrone", Float.parseFloat(armories.get("priceMultipliers").getString("chaserDrone")));
        InformationCenter.setPriceMultiplier("heavyDrone", Float.parseFloat(armories.get("priceMultipliers").getString("heavyDrone")));

        // Lives are set on the profile first and then copied into the current game mode, so both
        // start with the same count.
        PlayerProfile.setLives(Integer.parseInt(armories.getString("defaultLives")));
        LevelInfo.currentGameMode.lives = PlayerProfile.getLives();
    }

    public static void registerGun(String gunId) {
        InformationCenter.registerItem(gunId);
    }


    public static void unregisterGun(String gunId) {
        InformationCenter.unregisterItem(gunId);
    }

    /**
     * Returns null for an index past the list as well as for an empty slot.
     */
    public static Gun getPrimaryGun(int slot) {

        if (primaryGuns.size() <= slot) {
            return null;
        }

        return primaryGuns.get(slot);
    }

    public static Bitmap getPrimaryIcon(int slot) {

        if (primaryGuns.size() <= slot) {
            return null;
        }

        Gun gun = getGunAt(primaryGuns, slot);


        if (gun != null)
            return GUIData.getGunIcon(gun.id);

        return null;
    }

    public static void equipPistol(String gunId, int slot, boolean updateSavedArtifacts) {
        // Always fills pistol slot 0, the only one, whatever slot is passed.
        equipGunToList(gunId, 0, pistolGuns, updateSavedArtifacts);
    }

    /**
     * Dispatches on the type InformationCenter reports for the id; the slot argument matters only
     * for primaries.
     */
    public static void equipGun(String gunId, int slot, boolean updateSavedArtifacts) {
        // gun type 1 is a primary gun, 7 is a pistol, anything else is melee
        int category = InformationCenter.getGunType(gunId);
        if (category == InformationCenter.TYPE_PRIMARY) {
            addPrimaryGun(gunId, slot, updateSavedArtifacts);
        } else if (category == InformationCenter.TYPE_PISTOL) {

            equipPistol(gunId, slot, updateSavedArtifacts);
        } else {
            // Both the melee held by the player's inventory and the one in meleeGuns are
            // unregistered, since the two may differ. equipMelee then registers the new one.
            String gunNameForUnregistration = PlayerInventory.getMeleeName(ViewGameplay.playerQuery.getPlayer());
            InformationCenter.unregisterItem(gunNameForUnregistration);
            if (meleeGuns != null && meleeGuns.get(0) != null)
                InformationCenter.unregisterItem(meleeGuns.get(0));

            equipMelee(gunId, updateSavedArtifacts);
        }
    }

    /**
     * Does nothing when the gun is already in the list, so equipping it twice never registers it
     * twice. The slot must already exist, as loadGunSlots creates them. The old occupant
     * is unregistered before the new gun is registered.
     */
    public static void equipGunToList(String gunId, int slot, ArrayList<Gun> guns, boolean updateSaveSlot) {
        // The contains check relies on the list treating the object returned by this lookup as
        // equal to the one stored earlier for the same id.
        Gun gun = GunAndMeleeItems.getGun(gunId);
        Gun equipedGun;
        if (!guns.contains(gun)) {

            if (guns.get(slot) != null) {
                equipedGun = guns.get(slot);
                clearSlot(guns, slot);
                unregisterGun(equipedGun.id);                    //if slot is already occupied by someone flush his value
            }

            clearSlot(guns, slot);

            saveGunSlot(slot, guns, gun, updateSaveSlot);
            registerGun(gunId);

        }
    }

    /**
     * Removing and then reinserting null keeps the list length, so later slots keep their indices.
     */
    public static void clearSlot(ArrayList<Gun> guns, int slot) {
        guns.remove(slot);
        guns.insert(slot, null);
    }

    public static void equipMeleeGun() {
        PlayerInventory.equipMelee(meleeGuns.get(0), ViewGameplay.playerQuery.getPlayer());
    }

    public static String getPistolName(int slot) {

        if (pistolGuns.size() <= slot) {
            return "";
        }

        Gun gun = getGunAt(pistolGuns, slot);
        if (gun != null)
            return InformationCenter.getDisplayName(gun.id);

        return "";
    }

    /**
     * For melee, only the inventory's melee name is unregistered; meleeGuns keeps its entry, so
     * getMeleeGun still returns it.
     */
    public static void unequipGun(String gunId) {
        int category = InformationCenter.getGunType(gunId);
        if (category == InformationCenter.TYPE_PRIMARY) {
            removeFromList(primaryGuns, gunId);
        } else if (category == InformationCenter.TYPE_PISTOL) {
            removeFromList(pistolGuns, gunId);
        } else {
            String defaultGunName = PlayerInventory.getMeleeName(ViewGameplay.playerQuery.getPlayer());
            InformationCenter.unregisterItem(defaultGunName);
        }
    }

    /***
     * Guns are saved as a single comma separated string,
     * so the entry of the given slot is replaced inside that string
     ***/
    public static void saveGunSlot(int slot, ArrayList<Gun> guns, Gun gun, boolean updateSaveSlot) {
        // The storage key is chosen by the gun's own type, not by which list was passed in.
        String artifactName;
        if (InformationCenter.getGunType(gun.id) == InformationCenter.TYPE_PRIMARY)
            artifactName = "savedPrimaryGunList1";
        else
            artifactName = "savedPistolGun1";

        // Afterwards the slot holds the new gun at the same index with the list length unchanged,
        // whether or not anything is saved.
        clearSlot(guns, slot);
        guns.remove(slot);
        guns.insert(slot, gun);

        if (!updateSaveSlot)
            return;

        // With nothing stored, the default text is split instead. The slot must be below the
        // number of entries the split returns, or the write below throws
        // ArrayIndexOutOfBoundsException.
        String savedGuns = Storage.get(artifactName, " , ");

        String gunIds[] = Utility.split(savedGuns, ",");

        gunIds[slot] = gun.id;

        String newString = "";
        // Entries are joined with commas and no trailing comma, so the entry count is kept. For
        // example, "a,b" with slot 1 set to c is saved as "a,c".
        for (int j = 0; j < gunIds.length; j++) {
            newString = newString + gunIds[j];
            if (j != gunIds.length - 1) newString = newString + ",";
        }

        Storage.save(artifactName, newString);
    }

    /**
     * Checks in a fixed order (primary 0, primary 1, pistol 0, then melee) and returns the id of
     * the first rated veryLow, or null when none is.
     */
    public static String findLowAmmoGun() {
        if (getPrimaryGun(0) != null) {
            if (getAmmoLevel(getPrimaryGun(0).id).equals("veryLow"))
                return getPrimaryGun(0).id;
        }

        if (getPrimaryGun(1) != null) {
            if (getAmmoLevel(getPrimaryGun(1).id).equals("veryLow"))
                return getPrimaryGun(1).id;
        }

        if (getPistolGun(0) != null) {
            if (getAmmoLevel(getPistolGun(0).id).equals("veryLow"))
                return getPistolGun(0).id;
        }

        if (getMeleeGun() != null) {
            if (getAmmoLevel(getMeleeGun()).equals("veryLow"))
                return getMeleeGun();
        }

        return null;
    }


    /**
     * A null primaryGuns means no lists exist yet. initLists and loadGunSlots create all three
     * together, so the other two are non-null whenever this one is.
     */
    public static void releaseGuns() {
        if (primaryGuns == null)
            return;

        int i;
        for (i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null)
                unregisterGun(primaryGuns.get(i).id);
        }

        for (i = 0; i < pistolGuns.size(); i++) {
            if (pistolGuns.get(i) != null)
                unregisterGun(pistolGuns.get(i).id);
        }

        for (i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null)
                unregisterGun(meleeGuns.get(i));
        }
    }


    /**
     * Applies the same bounds rule as the specific getters, to any list.
     */
    public static Gun getGunAt(ArrayList<Gun> guns, int slot) {
        if (guns.size() <= slot)
            return null;

        return guns.get(slot);
    }


    public static Gun getPistolGun(int slot) {
        if (pistolGuns.size() <= slot)
            return null;

        return pistolGuns.get(slot);
    }

    /**
     * Ids with no Gun are ignored. The slot is nulled rather than removed so that later slot
     * indices stay fixed, and then the id is unregistered.
     */
    public static void removeFromList(ArrayList<Gun> gunList, String gunId) {
        Gun gun = GunAndMeleeItems.getGun(gunId);

        if (gun == null)
            return;

        int slot = gunList.indexOf(gun);
        clearSlot(gunList, slot);
        InformationCenter.unregisterItem(gunId);
    }

    /**
     * Clearing first leaves only this one name in the list. The save flag decides whether the
     * choice persists under the key that loadGunSlots reads.
     */
    public static void equipMelee(String gunId, boolean updateSaveSlot) {
        meleeGuns.clear();
        meleeGuns.add(gunId);
        InformationCenter.registerItem(gunId);
        if (updateSaveSlot) {
            Storage.save("savedMeleeGunList1", gunId);
        }

    }

    /**
     * The maximum comes from the current level in mode 1001, from the current area's ammo config
     * in area-based modes, and from the game mode otherwise. The weapon type picks the pistol,
     * primary or melee field, and any type that is neither pistol nor primary uses the melee
     * field.
     */
    public static String getAmmoLevel(String weaponName) {
        float maxCurrent = 0;
        float currentClip = InformationCenter.getAmmo(weaponName);

        if (InformationCenter.getGunType(weaponName) == InformationCenter.TYPE_PISTOL) {
            if (LevelInfo.currentGameMode.id == 1001)
                maxCurrent = LevelInfo.getCurrentLevel().maxPistolAmmo;
            else if (LevelInfo.currentGameMode.usesAreaInfo)
                maxCurrent = AreaInfo.currentArea.ammoConfig.maxPistolAmmo;
            else maxCurrent = LevelInfo.currentGameMode.maxPistolAmmo;
        } else if (InformationCenter.getGunType(weaponName) == InformationCenter.TYPE_PRIMARY) {
            if (LevelInfo.currentGameMode.id == 1001)
                maxCurrent = LevelInfo.getCurrentLevel().maxPrimaryAmmo;
            else if (LevelInfo.currentGameMode.usesAreaInfo)
                maxCurrent = AreaInfo.currentArea.ammoConfig.maxPrimaryAmmo;
            else maxCurrent = LevelInfo.currentGameMode.maxPrimaryAmmo;
        }
        else {
            if (LevelInfo.currentGameMode.id == 1001)
                maxCurrent = LevelInfo.getCurrentLevel().maxMeleeAmmo;
            else if (LevelInfo.currentGameMode.usesAreaInfo)
                maxCurrent = AreaInfo.currentArea.ammoConfig.maxMeleeAmmo;
            else maxCurrent = LevelInfo.currentGameMode.maxMeleeAmmo;
        }

        // Thresholds are fractions of the maximum. With a maximum of 160, 100 or less is veryLow,
        // up to about 145.5 is low, and anything above is ok. With a maximum of 0, a clip of 0 or
        // less counts as veryLow.
        if (currentClip <= maxCurrent / 1.6f) return "veryLow";
        else if (currentClip <= maxCurrent / 1.1) return "low";
        else return "ok";
    }
}
