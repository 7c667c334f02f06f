/*
 * Builds view 999 with a "Downloading..." title. Each platform download callback replaces the
 * whole title, so only the latest event shows.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Shown while asset bundles download (view 999). Its line tells the latest download event the
 * platform reported.
 */
public class ViewDownloader extends GUIGameView {

    public ViewDownloader() {
        super("ViewDownloader", 999, "Downloading...");
    }

    @Override
    public void onAdDownloadEvent(String eventType) {
        title = "Downloading... " + eventType;
    }

    @Override
    public void onAdDownloadFailed(String eventType) {
        title = "Download failed: " + eventType;
    }
}
