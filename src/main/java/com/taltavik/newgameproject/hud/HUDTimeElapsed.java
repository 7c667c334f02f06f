/*
 * Draws level time centered on position, either as the time left before timeLimit or as the time
 * elapsed so far, both read from ScoreManager. isTimeUp is true once elapsed time reaches the
 * limit: with a limit of 120 and 125 elapsed, 120-125 = -5 is at or below zero. release also frees
 * position and guards against re-entry, while deallocate frees only the font.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;

public class HUDTimeElapsed {

    public int timeLimit;
    public boolean isCountdown;
    public GameFont font;
    public Point position;


    public boolean isReleasing = false;
    public void release() {
        if (isReleasing) return;
        isReleasing = true;

        if (font != null) font.dispose();
        font = null;

        if (position != null) position.deallocate();
        position = null;

        isReleasing = false;
    }

    public boolean isTimeUp() {
        return timeLimit- ScoreManager.getElapsedTime() <= 0;
    }

    public void deallocate() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public void draw(PolygonSpriteBatch batch) {

        // font and position must be set before drawing; past the limit, the countdown passes a
        // negative value to formatTime.
        if (isCountdown) {
            font.draw("Time Remaining - " + Time.formatTime(timeLimit- ScoreManager.getElapsedTime()), batch, position.x - font.measureWidth("Time Remaining - " + Time.formatTime(timeLimit- ScoreManager.getElapsedTime())) / 2, position.y);
        } else {
            font.draw("Time Elapsed - " + Time.formatTime(ScoreManager.getElapsedTime()), batch, position.x - font.measureWidth("Time Elapsed - " + Time.formatTime(ScoreManager.getElapsedTime())) / 2, position.y);
        }

    }

}
