/*
 * Keeps the level's players in one list, filled once when constructed from
 * ViewGameplay.playerQuery. The players arrive in the order getPlayers() gives them; the main
 * player is inserted at index 0 only when that list lacks it. update() must run each frame so that
 * players whose isRemoved() turned true leave the list. getPlayer, getPlayers and getNearestPlayer
 * all read that same list, and dispose() empties it.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * The players taking part in the level once its map is loaded. Players the map removed drop out
 * each frame.
 */
public class PlayerManager {
    /**
     * Index 0 is what getPlayer() returns, so the order of this list matters.
     */
    private final ArrayList<Player> players = new ArrayList<>();

    /** Takes the players the level's map made (the main player first). */
    public PlayerManager() {
        Player main = ViewGameplay.playerQuery.getPlayer();
        ArrayList<Player> all = ViewGameplay.playerQuery.getPlayers();
        for (int i = 0; i < all.size(); i++) {
            players.add(all.get(i));
        }
        // A null main player is not inserted, so the list may hold only the query's players.
        if (main != null && !players.contains(main)) {
            players.insert(0, main);
        }
    }

    public void update() {
        // Walking backwards keeps the indices still to visit valid after a remove shifts the later
        // entries down.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (players.get(i).isRemoved()) {
                players.remove(i);
            }
        }
    }

    /** The main player, or null once every player is gone. */
    public Player getPlayer() {
        return players.size() > 0 ? players.get(0) : null;
    }

    public ArrayList<Player> getPlayers() {
        // The live list itself, so a caller sees later removals and must not change it.
        return players;
    }

    /** The player nearest to the point, or null when there is none. */
    public Player getNearestPlayer(Point from) {
        Player nearest = null;
        // Squared distances are compared, which orders the players the same as true distance
        // without a square root.
        float best = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            float dx = p.position.x - from.x;
            float dy = p.position.y - from.y;
            float d = dx * dx + dy * dy;
            // Strict less-than keeps the earliest player in the list when two are equally near.
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    public void dispose() {
        players.clear();
    }
}
