/*
 * Formats a count of seconds as minutes and seconds padded to two digits.
 */
package com.taltavik.newgameproject.shop;

/**
 * Time text for the HUD and the end screens.
 */
public class Time {
    /**
     * Seconds as "mm:ss", e.g. 75 gives "01:15". Negative times show as "00:00"; hours are
     * counted in the minutes ("61:40").
     */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int minutes = seconds / 60;
        int rest = seconds % 60;
        // Each part is padded only up to two digits: 605 gives "10:05", and 6000 gives "100:00".
        return (minutes < 10 ? "0" : "") + minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }
}
