/*
 * Holds the game's shared integer ids and type-group tests. Animation ids are computed by
 * PlatformService.getId when a class is first loaded, and each nested class is initialised only on
 * its first use. Entity type ids are plain numbers that the is... methods look up in small private
 * arrays. A type is added to a group by editing its array, and every test method reads the arrays,
 * so no other code changes.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Shared ids of the game. Animation ids are PlatformService ids of the Spine animation names, so
 * they equal the id a skeleton reports when that animation completes.
 */
public class Constants {
    /** Tag of the "Quit?" alert that ViewGameplay raises and answers. */
    public static final int QUIT_ALERT_ID = 2014;

    /** Hurt shakes played on an enemy's shake skeleton. */
    public static final int shakeAnimDefault = PlatformService.getId("shake");
    /**
     * Looked up by Spine animation name, so the id matches the animation only while the skeleton
     * uses exactly this name.
     */
    public static final int shakeAnimStrong = PlatformService.getId("shakeStrong");
    public static final int BIG_HURT_SHAKE = PlatformService.getId("bigHurtShake");

    /** Switch_v2 lever and light animations. */
    public static final int SWITCH_ON = PlatformService.getId("on");
    /**
     * The lever and light pairs are separate names, so a Switch_v2 plays its lever and its lights
     * as two animations.
     */
    public static final int SWITCH_OFF = PlatformService.getId("off");
    public static final int SWITCH_ON_IDLE = PlatformService.getId("onIdle");
    public static final int SWITCH_OFF_IDLE = PlatformService.getId("offIdle");
    public static final int SWITCH_LIGHTS_ON = PlatformService.getId("lightsOn");
    public static final int SWITCH_LIGHTS_OFF = PlatformService.getId("lightsOff");

    public static class ARMY_TRUCK {
        public static final int animationId = PlatformService.getId("animation");
    }

    public static class BulletState {
        public static final int SHOOT = PlatformService.getId("shoot");
    }

    /** The death animation of an enemy that leaves an explosive object behind. */
    public static class EXPLOSIVE_OBJECT {
        /**
         * A plain name, not a getId result, unlike the other animation constants.
         */
        public static final String id = "explosiveObject";
    }

    /** HUDWaveInfo banner: the wave number and the wave timer. */
    public static class HUD_WAVE_COUNT {
        public static final int WAVE_INTRO = PlatformService.getId("waveIntro");
        public static final int WAVE_SHOW = PlatformService.getId("waveShow");
        public static final int WAVE_OUTRO = PlatformService.getId("waveOutro");
        public static final int WAVE_TO_IDLE = PlatformService.getId("waveToIdle");
        public static final int WAVE_IDLE = PlatformService.getId("waveIdle");
        public static final int TIMER_INTRO = PlatformService.getId("timerIntro");
        public static final int TIMER_APPEAR = PlatformService.getId("timerAppear");
        public static final int TIMER_SHOW = PlatformService.getId("timerShow");
        public static final int TIMER_READY = PlatformService.getId("timerReady");
        public static final int TIMER_START = PlatformService.getId("timerStart");
        public static final int TIMER_LOOP = PlatformService.getId("timerLoop");
        public static final int TIMER_END = PlatformService.getId("timerEnd");
    }

    /** Jumps of human enemies: one per weapon, and the shared jump and roll-jump phases. */
    public static class HUMAN_JUMP {
        public static final int bazookaJump = PlatformService.getId("bazookaJump");
        public static final int chaserJump = PlatformService.getId("chaserJump");
        public static final int heavyJump = PlatformService.getId("heavyJump");
        public static final int pistolJump = PlatformService.getId("pistolJump");
        public static final int shieldJump = PlatformService.getId("shieldJump");
        public static final int knifeJump = PlatformService.getId("knifeJump");
        public static final int knifeShieldJump = PlatformService.getId("knifeShieldJump");
        public static final int jumpStart = PlatformService.getId("jumpStart");
        public static final int jumpLoop = PlatformService.getId("jumpLoop");
        public static final int jumpEnd = PlatformService.getId("jumpEnd");
        public static final int rollStart = PlatformService.getId("rollJumpStart");
        public static final int rollLoop = PlatformService.getId("rollJumpLoop");
        public static final int rollEnd = PlatformService.getId("rollJumpEnd");
        public static final int fallLoop = PlatformService.getId("fallLoop");
    }

    public static class LASER {
        /**
         * Asks getId for the same names as SWITCH_ON and SWITCH_OFF, and IDLE the same as
         * pauseAnimConstants.IDLE.
         */
        public static final int ON = PlatformService.getId("on");
        public static final int OFF = PlatformService.getId("off");
        public static final int IDLE = PlatformService.getId("idle");
    }

    public static class Player {
        /** Looped by the loading screen. */
        public static final int LOADING_ANIM = PlatformService.getId("loading");
    }

    /** Where a HealthBar is drawn, keyed by PlatformService.getId of the entity type string. */
    public static class SHOW_HP_BAR {
        public static final int ABOVE_ENTITY = PlatformService.getId("ABOVE_ENTITY");
        public static final int HUD_LEFT = PlatformService.getId("HUD_LEFT");
        public static final int HUD_RIGHT = PlatformService.getId("HUD_RIGHT");
    }

    /** Pause menu skeleton (BitmapCacher.pauseSkeletonData). */
    public static class pauseAnimConstants {
        public static final int ENTER = PlatformService.getId("enter");
        public static final int PAUSED = PlatformService.getId("paused");
        public static final int IDLE = PlatformService.getId("idle");
        public static final int RESUME = PlatformService.getId("resume");
        public static final int RESTART = PlatformService.getId("restart");
        public static final int RESTART_FINISH = PlatformService.getId("restartFinish");
        public static final int EXIT = PlatformService.getId("exit");
        public static final int SOUND_ON_CLICK = PlatformService.getId("soundOnClick");
        public static final int SOUND_OFF_CLICK = PlatformService.getId("soundOffClick");
        public static final int MUSIC_ON_CLICK = PlatformService.getId("musicOnClick");
        public static final int MUSIC_OFF_CLICK = PlatformService.getId("musicOffClick");
        public static final int VIBRATION_ON_CLICK = PlatformService.getId("vibrationOnClick");
        public static final int VIBRATION_OFF_CLICK = PlatformService.getId("vibrationOffClick");
    }

    /*
     * Entity type ids that the code names. The tower-defence map types come from their classes'
     * constructors (PlayerCell 365, WaveManagerController 7981, PowerCellInfo 9098, WaveManager
     * 99998, -1 for waves and spawn points).
     */
    public static final int TYPE_PLACEHOLDER = -1;
    /**
     * Coin compares other.type with TYPE_PLAYER to accept only the player's touch.
     */
    public static final int TYPE_PLAYER = 100;
    public static final int TYPE_PARACHUTE = 111;
    public static final int TYPE_PLAYER_CELL = 365;
    public static final int TYPE_WAVE_MANAGER_CONTROLLER = 7981;
    public static final int TYPE_POWER_CELL_INFO = 9098;
    public static final int TYPE_WAVE_MANAGER = 99998;

    /*
     * Type groups. Only the groups whose members this game's maps use are filled; a type joins a
     * group by adding its id here.
     */
    private static final int[] PERSISTENT_TYPES = {TYPE_PLACEHOLDER, TYPE_PLAYER, TYPE_PLAYER_CELL,
            TYPE_WAVE_MANAGER_CONTROLLER, TYPE_POWER_CELL_INFO, TYPE_WAVE_MANAGER};
    /**
     * The parachute is listed as both carrier and flying, so both isCarrierType and isFlyingType
     * return true for 111.
     */
    private static final int[] CARRIER_TYPES = {TYPE_PARACHUTE};
    private static final int[] FLYING_TYPES = {TYPE_PARACHUTE};
    /**
     * An empty group makes its test return false for every id, so bosses, mini bosses, static and
     * platform types are never reported today.
     */
    private static final int[] BOSS_TYPES = {};
    private static final int[] MINI_BOSS_TYPES = {};
    private static final int[] STATIC_TYPES = {};
    /**
     * Crush tests exclude these ids on top of bosses and carriers.
     */
    private static final int[] UNCRUSHABLE_TYPES = {TYPE_PLAYER, TYPE_PARACHUTE};
    private static final int[] PLATFORM_TYPES = {};

    /**
     * Linear scan; the arrays hold at most six ids, so lookup cost does not matter.
     */
    private static boolean contains(int[] types, int typeId) {
        for (int t : types) {
            if (t == typeId) {
                return true;
            }
        }
        return false;
    }

    /** Level structure that a wave keeps when it recreates its entities. */
    public static boolean isPersistent(int typeId) {
        // For example -1 (waves and spawn points) and 7981 (WaveManagerController) are persistent,
        // while 449 (Coin) is not.
        return contains(PERSISTENT_TYPES, typeId);
    }

    /** Types that carry other entities and set them down. */
    public static boolean isCarrierType(int typeId) {
        return contains(CARRIER_TYPES, typeId);
    }

    public static boolean isBossType(int typeId) {
        return contains(BOSS_TYPES, typeId);
    }

    public static boolean isMiniBossType(int typeId) {
        return contains(MINI_BOSS_TYPES, typeId);
    }

    public static boolean isFlyingType(int typeId) {
        return contains(FLYING_TYPES, typeId);
    }

    /** Types that never leave their place. */
    public static boolean isStaticType(int typeId) {
        return contains(STATIC_TYPES, typeId);
    }

    /** A powered-up player runs over every enemy that is not a boss, mini boss or carrier. */
    public static boolean isCrushableByPlayer(int typeId) {
        // Traced: 111 fails at isCarrierType, 100 fails at the uncrushable list, and any other id
        // such as 449 passes, because the boss lists are empty.
        return !isBossType(typeId) && !isMiniBossType(typeId) && !isCarrierType(typeId)
                && !contains(UNCRUSHABLE_TYPES, typeId);
    }

    public static boolean isPlatformType(int typeId) {
        // Always false while PLATFORM_TYPES is empty.
        return contains(PLATFORM_TYPES, typeId);
    }
}
