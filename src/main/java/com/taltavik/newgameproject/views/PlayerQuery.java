/*
 * Keeps the players of the current level in order, and index 0 is the main player. addPlayer takes
 * players from the map and evicts placeholder camera players. getPlayer creates such a placeholder
 * lazily when the list is empty and a map exists. findTarget picks the nearest living player, and
 * reset or deallocate empties the list when the level ends.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The players of the level being played. Players join when the map creates them; the first is
 * the main player the camera follows. A map without a player record gets one camera player at
 * the centre of the screen the first time the main player is asked for.
 */
public class PlayerQuery {
    private final ArrayList<Player> players = new ArrayList<>();

    /**
     * A player from the map replaces a camera player made before the map had its players (a
     * camera player has no map record).
     */
    public void addPlayer(Player player) {
        // Only a player with a map record evicts placeholders. Adding another placeholder leaves
        // the existing ones in place.
        if (player.entityMapInfo != null) {
            // Walking backwards keeps the indexes valid while removing. Each evicted player is
            // also flagged for removal so it leaves the map as well.
            for (int i = players.size() - 1; i >= 0; i--) {
                if (players.get(i).entityMapInfo == null) {
                    players.get(i).setRemove(true);
                    players.remove(i);
                }
            }
        }
        // A player added twice is kept only once.
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** The main player. */
    public Player getPlayer() {
        // Without a map nothing is created, and the method returns null.
        if (players.size() == 0 && PolygonMap.getInstance() != null) {
            Player player = new Player(null);
            player.name = "player";
            player.position.set(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
            addPlayer(player);
            // The placeholder goes on the map as well as on this list, so it takes part in the
            // level like a map player.
            PolygonMap.getInstance().addEntity(player);
        }
        return players.size() > 0 ? players.get(0) : null;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    /** The living player nearest to the point, or null when every player is dead. */
    public Entity findTarget(Point from) {
        Player nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            float dx = p.position.x - from.x;
            float dy = p.position.y - from.y;
            // Squared distances compare the same way as real ones, so no square root is taken.
            float d = dx * dx + dy * dy;
            // A dead player is skipped even when closest. Ties keep the earlier player in the
            // list.
            if (!p.isDead() && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    /** Locked players take no controller input (a cinematic or a locked screen). */
    public void setLocked(boolean locked) {
        for (int i = 0; i < players.size(); i++) {
            players.get(i).controller.locked = locked;
            if (locked) {
                // Held entries are cleared on lock, so none of them is still there after
                // unlocking.
                players.get(i).controller.held.clear();
            }
        }
    }

    /** Forgets the players (the level's map is gone). */
    public void reset() {
        players.clear();
    }

    public void deallocate() {
        reset();
    }
}
