/*
 * Puts the game's static state back to a starting point by calling reset, clear or start hooks on
 * many classes in one fixed sequence. initGameStatics is the entry point. It fixes the screen size
 * at 1280 by 720 and clears a few flags directly. It then resets platform and data classes, calls
 * initMenuStatics and initGameplayStatics, resets map, camera, GUI and particle classes, and ends
 * with ControllerManager.onStart. The two helper methods are public and can also run alone, to
 * reset only the menu side or only the gameplay side. The class keeps no state of its own.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screenanimation.ScreenAnimVerticalTranslation;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

/**
 * Has no fields and only static methods. Each method is a straight list of calls with no branches
 * or guards, so an exception thrown by any call stops the rest of that sequence and leaves every
 * class after it unreset.
 */
public class StaticInitializer {

    /**
     * Full reset in three stages. First come the direct flag writes and the platform and data
     * resets, then the menu and gameplay groups, then the map, camera, GUI and particle resets.
     * ControllerManager.onStart runs last, after every other call here has already run.
     */
    public static void initGameStatics() {

        // The size is not measured from the device here. These two fields get the fixed values
        // 1280 and 720 on every call, before any class reset runs, including
        // GameManager.resetStatics further down.
        GameManager.screenWidth = 1280;
        GameManager.screenHeight = 720;

        // Written directly rather than through a reset method, so a new session never begins in
        // the forfeiting state.
        ViewGameplay.isForfeiting = false;
        // The managers the splash initialises once are reset below, so a new start initialises
        // them again.
        ViewSplash.initDone = false;
        // Debug state is reset before the data and platform group, as the first call to a reset
        // method in the whole sequence.
        Debug.resetStatics();

        //Data statics
        GameData.resetStatics();
        // GameGDX offers clearStatic rather than resetStatics. It is called here as part of the
        // same data and platform group as the calls around it.
        GameGDX.clearStatic();
        // Written directly here, and ViewMenu.resetStatics runs again later inside
        // initMenuStatics. When initMenuStatics is called on its own, only that later reset runs.
        ViewMenu.isInitialized =false;
        PlatformService.resetStatics();
        Storage.resetStatics();
        GuiDailyRewardManager.resetStatics();
        Bitmap.resetStatics();
        // For Music only the active count is reset, while Sound on the next line gets its full
        // resetStatics.
        Music.resetActiveCount();
        Sound.resetStatics();
        Storage.resetStatics();
        // GameManager is reset after the screen size fields were written at the top of this
        // method. If this reset touches those two fields, its values are the ones left in place.
        GameManager.resetStatics();
        GameObjectManager.resetStatics();
        // Closes the data and platform group. The menu group and then the gameplay group run next,
        // before the map and camera resets below.
        ScreenAnimVerticalTranslation.resetStatics();

        ////////////////////////////////////////////////
        ////////////Menu Statics///////////

        initMenuStatics();

        /////////GamePlay Statics/////////////
        initGameplayStatics();

        // Runs only after both the menu and the gameplay groups have finished. The map, camera,
        // GUI data, GUI asset cache and both particle classes are the last to be reset.
        PolygonMap.resetStatics();
        // The camera is deallocated rather than reset, so any camera state must be built again
        // after this sequence.
        CameraController.deallocate();
        GUIData.resetStatics();
        GuiViewAssetCacher.resetStatics();
        ParticleEffectManager.resetStatics();
        ParticleEffect.resetStatics();
        // A start hook, not a reset, placed after every other call. Controllers therefore start
        // with all the listed static state already back at its initial values.
        ControllerManager.onStart();
    }

    /**
     * Resets only menu-side state: GUI widgets, menu views, player progress, shop and credits, in
     * that order. It is public, so it can run on its own without the data, gameplay or particle
     * resets that initGameStatics adds around it.
     */
    public static void initMenuStatics() {
        // The gun slot and equip lists are built here rather than reset, and they are built first,
        // before any other menu class.
        GunSlotAndEquip.initLists();
        LevelInfo.resetStatics();

        ///GUI Statics
        GUIButtonToggle.resetStatics();
        // Continues the GUI group started by GUIButtonToggle just above: scrolling buttons, shop
        // category buttons, currency conversion, level selection, equip and rank-up widgets, the
        // stack of entered views, and the gun and gadget selection view.
        IAPGUIButtonScrollable.resetStatics();
        ScrollingButtonManager.resetStatics();
        ShopCategoriesButton.resetStatics();
        CurrencyConvertorObject.resetStatics();
        LevelSelectAreaImage.resetStatics();
        GUIGameView.resetStatics();
        LevelSelectArea.resetStatics();
        LevelSelectScreen.resetStatics();
        EquipButton.resetStatics();
        RankUpObject.resetStatics();
        StackOfViewsEntered.resetStatics();
        ViewGunAndGadgetSelect.resetStatics();
        // The last GUI reset. It runs after the ViewMenu.isInitialized flag was cleared directly
        // when called from initGameStatics.
        ViewMenu.resetStatics();

        //Player statics
        PlayerRankInfo.resetStatics();
        // Player progress group, after PlayerRankInfo: the wallet, the stamina recharger and both
        // loot crate builders.
        PlayerWallet.resetStatics();
        StaminaRecharger.resetStatics();
        CommonLootCrateBuilder.resetStatics();
        RareLootCrateBuilder.resetStatics();

        //Shop Statics
        InformationCenter.resetStatics();
        // Shop group, after InformationCenter: the item builder, payments, store constants and the
        // shop view.
        ItemBuilder.resetStatics();
        PaymentManager.resetStatics();
        StoreConstants.resetStatics();
        ViewShop.resetStatics();

        ///Credits Statics
        CreditCategory.resetStatics();
        // Credits group, after CreditCategory. It is the last group in the menu reset.
        CreditContent.resetStatics();
        ViewCredits.resetStatics();
    }


    /**
     * Resets gameplay-side state: additive effects and cached bitmaps, then enemy and player
     * bullets, then effects, HUD, spawning, guns, rides, screens, waves, the inventory and drones.
     * It is public, so it can run without the menu reset.
     */
    public static void initGameplayStatics(){

        //Gameplay statics
        AdditiveObjectManager.resetStatics();
        // The additive effect classes and the bitmap cache are reset before any bullet class.
        AdditiveVFX.resetStatics();
        BitmapCacher.resetStatics();

        ///////Bullets/////////

        //Enemy bullets
        AirTargetMissiles.resetStatics();
        // Enemy bullet group, continuing from AirTargetMissiles. Each listed bullet type gets its
        // own resetStatics call.
        AriesBossBullet.resetStatics();
        BazookaBullet.resetStatics();
        BouncyBallBullet.resetStatics();
        BugBossRoofBomb.resetStatics();
        CannonBallBullet.resetStatics();
        ChaserBullet.resetStatics();
        CustomBullet.resetStatics();
        EnergyWave.resetStatics();
        HelicopterBombBullet.resetStatics();
        KomodoAirBullet.resetStatics();
        KomodoMissile.resetStatics();
        LaserBullet.resetStatics();
        Bullet.resetStatics();
        MachineGunBullet.resetStatics();
        MagneticBullets.resetStatics();
        PistolBullet.resetStatics();
        RainingBullet.resetStatics();
        RifleBullet.resetStatics();
        // Two bullet classes share the simple name PistolBullet. The import names the enemy one,
        // so the player one in the playerbullets package has to be written with its full package
        // name here.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet.resetStatics();
        PistolBullet.resetStatics();
        PlayerMachineGunBullet.resetStatics();
        RoundingBullet.resetStatics();
        SagitarriusBossBullet.resetStatics();
        ScorpioBossBullet.resetStatics();
        SideCollidingBullet.resetStatics();
        SniperMarkerMissile.resetStatics();
        WallMachineBossLaser.resetStatics();

        //Player Bullets

        AircraftMissile.resetStatics();
        // Player bullet group, continuing from AircraftMissile: drone, grenade, laser, plasma,
        // fire stream, tank, rocket, shotgun and other player shots.
        AirStrikeBomb.resetStatics();
        AlienGunBullet.resetStatics();
        BouncyBullet.resetStatics();
        PlayerGrenadeBullet.resetStatics();
        HammerBullet.resetStatics();
        HomingBullet.resetStatics();
        Laser.resetStatics();
        PlasmaGunBullet.resetStatics();
        NuclearBlasterBullet.resetStatics();
        PlayerCustomBullet.resetStatics();
        PlayerFireStreamBulletAnimation.resetStatics();
        Bullet.resetStatics();
        PlayerTankMachineGunBullet.resetStatics();
        Rocket.resetStatics();
        ShotGunBullet.resetStatics();
        WeaponXBullet.resetStatics();
        WideGunBullet.resetStatics();

        // After the bullets come combo, effect, pointer, disposal, sniper marker, bomb site, fire
        // and formation classes.
        ComboManager.resetStatics();
        // Some classes expose a reset hook under another name, such as resetSharedConfig,
        // clearSharedConfig, clearConfig, clearPauseIcon, unload or pauseAll. They are called in
        // the same sequence as the resetStatics calls.
        CustomVFX.resetSharedConfig();
        DirectionPointer.resetStatics();
        Disposal.resetStatics();
        SniperMarker.clearSharedConfig();
        SniperMarkerCreator.clearSharedConfig();
        BombSite.resetStatics();
        FireBurn.resetStatics();
        FireVFX.resetStatics();
        FormationAttack.resetStatics();
        // HUD state is cleared through two different hooks: the pause icon, then the player info
        // panel.
        HUDManager.clearPauseIcon();
        HUDPlayerInfo.unload();
        // Laser beams are paused here and laser node configuration is cleared, both in place of a
        // resetStatics call.
        LaserBeam.pauseAll();
        LaserNode.clearConfig();
        ObjectSpawner.resetStatics();
        Parachute.resetStatics();
        AirStrikePlane.resetStatics();
        ExplosiveObject.resetStatics();
        // Gun group, after the spawner, parachute, air strike plane and explosive object. Every
        // listed gun type, including the base Gun, gets its own reset.
        FireGun.resetStatics();
        GrenadeLauncher.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        ThunderGun.resetStatics();
        MachineGun5.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();
        ShotGun5.resetStatics();
        Smg4.resetStatics();
        WeaponX.resetStatics();
        WideGun.resetStatics();
        PlayerState.resetStatics();
        PlayerState.resetStatics();
        PlayerState.resetStatics();
        // The three ride classes are reset after the player state.
        PlayerAircraft.resetStatics();
        PlayerSubmarine.resetStatics();
        PlayerTank.resetStatics();
        PowerUps.resetStatics();
        ScoreManager.resetStatics();
        // Screen group: debug configuration, control adjustment, boss fight, level clear, pause
        // and tutorial screens.
        DebugConfigView.resetStatics();
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.resetStatics();
        ScreenLevelClear.resetStatics();
        ScreenPause.resetStatics();
        ScreenTutorial.resetStatics();
        SimpleObject.resetStatics();
        SoundManager.resetStatics();
        TutorialPanel.resetStatics();
        TutorialScene.resetStatics();
        // Waves and the wave manager are cleared through clearConfig, after the tutorial classes.
        Wave.clearConfig();
        WaveManager.clearConfig();

        //Player statics
        PlayerInventory.resetStatics();

        //Drone statics
        HeavyDrone.resetStatics();
        // The drones are reset after the player inventory. Together they close the gameplay
        // sequence.
        ChaserDrone.resetStatics();
        MachineGunDrone.resetStatics();
    }
}
