/*
 * Map entity that starts its music through MusicManager when it is activated or when play is
 * called, using the id it read once from its map attributes.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;

/**
 * A map entity naming the music of its part of the level (attribute "musicId", 1 when absent).
 * It plays when the level's entities are activated, and a checkpoint plays the node it names.
 */
public class MusicNode extends GameObject {

    /** The type id of music nodes. */
    public static final int TYPE = 1017;

    public final int musicId;

    public MusicNode(EntityMapInfo info) {
        super(TYPE, info);
        // A missing attribute gives 1; a non-numeric value makes parseInt throw, so the node is
        // not built.
        musicId = Integer.parseInt(info.attributes.getOrDefault("musicId", "1"));
    }

    @Override
    public void onActivate() {
        play();
    }

    public void play() {
        MusicManager.playMusic(musicId);
    }
}
