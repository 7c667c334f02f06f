/*
 * The constructor loads the full-heart, half-heart and coin bitmaps, reads the health-hit count
 * and builds two timers, all into local variables, while the static preload and unload hooks have
 * empty bodies.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.Bitmap;

public class HUDPlayerInfo {
    public static void preload(){}
    public static void unload(){}

    public HUDPlayerInfo(){
        Bitmap full = new Bitmap("Images/GUI/GamePlayView/HUD/ui_heart_full.png");
        Bitmap half = new Bitmap("Images/GUI/GamePlayView/HUD/ui_heart_half.png");
        Bitmap coins = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");
        int healthHits = ScoreManager.getHealthHits();
        Timer timeElapsed = new Timer(2f);
        Timer levelTime = new Timer(Timer.fromSeconds(2f));
    }
}
