/*
 * Loads the playable characters from their own map and indexes them for the rest of the game. load
 * brings in bitmap packages and assets, builds a separate PolygonMap, initializes and activates
 * its entities, then files each one under its name into one of three dictionaries by type.
 * deallocate releases that map and empties the dictionaries. The fields are static and shared, so
 * load must run before the getters or deallocate use them.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.TowerDefence.UI.PlayerCardManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayableCharacterManager {
    public static DictionaryKeyValue<String, EnemyCustomAnimPlayer> players;
    public static DictionaryKeyValue<String, BulletSpawner> spawners;
    public static DictionaryKeyValue<String, EnemyCustomAnimPlayerSupport> supportPlayers;
    public static PolygonMap polygonMap;

    public static DictionaryKeyValue<String, EnemyCustomAnimPlayer> getPlayers() {
        return players;
    }
    public static DictionaryKeyValue<String, EnemyCustomAnimPlayerSupport> getSupportPlayers() {
        return supportPlayers;
    }


    public static void load() {
        Bitmap.loadPackage("maps/playerCharacters/playerCharacters/package");
        BitmapCacher.loadPlayerCharacterAssets();
        // New dictionaries are created on each load, so references taken from an earlier load keep
        // their old contents.
        supportPlayers = new DictionaryKeyValue<>();
        players = new DictionaryKeyValue<>();
        spawners = new DictionaryKeyValue<>();
        PlayerCardManager.getInstance().resetAndLoad();

        polygonMap = PolygonMap.createNew();
        Bitmap.loadPackage("maps/playerCharacters/package");
        String[] mapPaths = {  "maps/playerCharacters/playerCharacters.map",};
        polygonMap.load(102, mapPaths, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        polygonMap.initialize();
        polygonMap.activateEntities();
        // Entities of any other type are not indexed. Support units are a separate class here, so
        // the player check does not capture them.
        for (int i = 0; i < polygonMap.entities.size(); i++) {
            Entity entity = polygonMap.entities.get(i);
            String key = entity.name;
            if(entity instanceof EnemyCustomAnimPlayer ){
                players.put(key, (EnemyCustomAnimPlayer) entity);
            }
            else if(entity instanceof EnemyCustomAnimPlayerSupport ){
                supportPlayers.put(key, (EnemyCustomAnimPlayerSupport) entity);
            }

            else if(entity instanceof BulletSpawner ){
                spawners.put(key, (BulletSpawner) entity);
            }
        }
        Debug.print("asdasd");
        // The bullet pool is built after the character map is loaded and indexed.
        CustomBullet.createPool();
    }

    /**
     * polygonMap is null-checked, but the dictionaries are not, so load must have run first.
     */
    public static void deallocate(){
        if(polygonMap!=null) {
            polygonMap.deallocate();
        }
        polygonMap = null;
        supportPlayers.clear();
        players.clear();
        spawners.clear();
    }


}
