/*
 * Spawns death explosions for a game object. After activate, each timer firing spawns one random
 * effect at a random bone whose string form contains "explosion"; explodeAll spawns a burst at
 * every spawn point at once. Spawn points default to those bones, but a skeleton event with a bone
 * list replaces them. Each constructor picks the effect source: the particle one sets
 * usesParticles, the VFXData one sets usesVfxData, and the id constructor sets neither, so plain
 * VFX ids are used.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.platform.PlatformService;

public class DieExplosions {
	/**
	 * Animation ids for the blast text that explodeAll spawns over an EnemyCustomAnim owner.
	 */
	public static NumberPool<Integer> blastTextIds = new NumberPool<>(new Integer[]{
			Integer.valueOf(PlatformService.getId("blastText1")),
			Integer.valueOf(PlatformService.getId("blastText2")),
			Integer.valueOf(PlatformService.getId("blastText3")),
			Integer.valueOf(PlatformService.getId("blastText4")),
			Integer.valueOf(PlatformService.getId("blastText5"))
	});


	/**
	 * Guards against re-entry when the owner's release leads back to dispose.
	 */
	public boolean disposing = false;
	public GameObject owner;
	public Timer timer;
	public Array<Bone> explosionPoints;
	/**
	 * Bones used by explodeAll; this either is the same array as explosionPoints or is a list
	 * built from a skeleton event.
	 */
	public Array<Bone> spawnPoints;
	public int[] vfxIds;
	public VFXData[] vfxDataArray;
	//vfx particles
	public String[] particleNames;
	/**
	 * particleName is used for each bone in the explodeAll burst; spawnExplosion instead picks at
	 * random from particleNames.
	 */
	public String particleName;

	public boolean usesParticles = false;
	public boolean usesVfxData = false;
	/**
	 * Counts timer firings since the last activate.
	 */
	public int spawnCount;

	public static NumberPool<Integer> explosionSoundIds = new NumberPool<>(new Integer[]{111, 112, 113});

	public DieExplosions(GameObject owner, int[] vfxIds, int range, float duration, Array<Bone> bfPoints, String[] particleNames, String particleName) {
		this.owner = owner;
		this.vfxIds = vfxIds;
		this.timer = new Timer(duration);
		// Filtering must come first, because collectExplosionPoints uses explosionPoints as the
		// default spawn points.
		filterExplosionPoints(bfPoints);
		collectExplosionPoints();
		this.particleNames = particleNames;
		this.particleName = particleName;

		usesParticles = true;
	}

	public void dispose() {
		if (disposing) {
			return;
		}
		disposing = true;

		explosionPoints = null;
		spawnPoints = null;
		if (timer != null) {
			timer.deallocate();
		}
		timer = null;
		if (owner != null) {
			// Disposing also releases the owner.
			owner.release();
		}
		owner = null;

		disposing = false;
	}

	public void explodeAll() {
		/*
		 * Play sound effect here
		 */
		SoundManager.playSound(114, false);

		for (int i = 0; i < spawnPoints.size; i++) {
			Bone bone = spawnPoints.get(i);
			if (usesParticles) {
				// Without Game.isAdShownOnce the whole burst stops here, so later bones, the
				// camera shake and the blast text are skipped too.
				if (!Game.isAdShownOnce)
					return;
				ParticleFX vfx = ParticleFX.createParticleFX(particleName, bone.getWorldX(), bone.getWorldY(), false, 1, 0.0f, bone.getWorldScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, bone, owner, false, false, true);
				if (vfx != null) {
					vfx.playEffect();
					vfx.setScale(bone.getScaleX(), bone.getScaleY());
				}
			} else if (usesVfxData) {
				VFXData vfx = vfxDataArray[PlatformService.getRandom(vfxDataArray.length)];
				VFXData.spawnVFX(vfx, new Point(bone.getWorldX(), bone.getWorldY()), false, 1, 0.0f, bone.getScaleX(), false, owner, false, null);
			} else {
				VFX.createVFX(vfxIds[PlatformService.getRandom(vfxIds.length)], bone, false, 1, owner);
			}
		}

		if (owner instanceof EnemyCustomAnim) {
			// The shake is optional per enemy; the blast text is always spawned at the enemy's
			// bounding box position.
			if (((EnemyCustomAnim)owner).shakeCameraOnDie)
				CameraController.shake(800, 60.0f, 50);
			VFX.createVFX(blastTextIds.getNext(), ((EnemyCustomAnim) owner).boundingBoxPosition, false, 1, owner);
		}
	}

	public void deactivate() {
		timer.stop();
	}

	public final void collectExplosionPoints() {
		// an event with the value 70 lists the bones to spawn the explosions at
		spawnPoints = explosionPoints;
		// Each event that has a non-empty bone list replaces spawnPoints, so the last such event
		// wins. Names are trimmed, so "boneA, boneB" finds both bones.
		Array<EventData> events = owner.animation.spineSkeleton.skeleton.getData().getEvents();
		for (int i = 0; i < events.size; i++) {
			EventData eventData = events.get(i);
			if (eventData.getInt() == 70) {
				String particlePointsAsString = eventData.getString();
				if (particlePointsAsString == null || particlePointsAsString.isEmpty()) {
					continue;
				}
				String[] particlePointsNamesArray = Utility.split(particlePointsAsString, ",");
				spawnPoints = new Array<Bone>();
				for (int j = 0; j < particlePointsNamesArray.length; j++) {
					Bone bone = owner.animation.spineSkeleton.skeleton.findBone(particlePointsNamesArray[j].trim());
					spawnPoints.add(bone);
				}
			}
		}
	}

	public final void spawnExplosion() {
		int numberOfPnts = explosionPoints.size;
		// With no explosion bones, nothing is spawned and no sound plays.
		if (numberOfPnts == 0) {
			return;
		}
		int index = PlatformService.getRandom(numberOfPnts);
		Bone bone = explosionPoints.get(index);
		// VFXData is checked before particles here, while explodeAll checks particles first; each
		// constructor sets at most one flag, so the order does not change the result.
		if (usesVfxData) {
			VFXData vfx = vfxDataArray[PlatformService.getRandom(vfxDataArray.length)];
			VFXData.spawnVFX(vfx, new Point(bone.getWorldX(), bone.getWorldY()), false, 1, 0.0f, bone.getScaleX(), false, owner, false, null);
		} else if (usesParticles) {
			// Returning here also skips the explosion sound.
			if (!Game.isAdShownOnce)
				return;
			ParticleFX vfx = ParticleFX.createParticleFX(particleNames[PlatformService.getRandom(particleNames.length)], bone.getWorldX(), bone.getWorldY(), false, 1, 0.0f, bone.getWorldScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, bone, owner, false, false, true);
			if (vfx != null) {
				vfx.playEffect();
				vfx.setScale(bone.getScaleX(), bone.getScaleY());
			}
		} else {
			int id = vfxIds[PlatformService.getRandom(vfxIds.length)];
			Entity vfx = VFX.createVFX(id, bone, false, 1, owner);
			if (vfx != null) {
				vfx.setScale(bone.getScaleX(), bone.getScaleY());
			}
		}

		SoundManager.playSound(explosionSoundIds.getNext(), false);
	}

	public void activate() {
		spawnCount = 0;
		timer.start();
	}

	public void update() {
		// One explosion is spawned each time the timer reports it has fired.
		if (timer.update()) {
			spawnCount++;
			spawnExplosion();
		}
	}

	public final void filterExplosionPoints(Array<Bone> bfPoints) {
		explosionPoints = new Array<Bone>();
		for (int i = 0; i < bfPoints.size; i++) {
			// Bones are matched by a substring of their string form, so any name containing
			// "explosion" qualifies.
			if (bfPoints.get(i).toString().contains("explosion")) {
				explosionPoints.add(bfPoints.get(i));
			}
		}
	}

	/**
	 * Leaves both flags false, so effects come from random entries of vfxIds.
	 */
	public DieExplosions(GameObject owner, int[] vfxIds, int range, float duration, Array<Bone> bfPoints) {
		this.owner = owner;
		this.vfxIds = vfxIds;
		this.timer = new Timer(duration);
		filterExplosionPoints(bfPoints);
		collectExplosionPoints();

	}

	public DieExplosions(GameObject owner, VFXData[] vfxDataArray, VFXData vfxData, float duration, Array<Bone> bfPoints) {
		this.owner = owner;
		this.vfxDataArray = vfxDataArray;
		this.timer = new Timer(duration);
		filterExplosionPoints(bfPoints);
		collectExplosionPoints();
		usesVfxData = true;

	}
}
