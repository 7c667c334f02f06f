package com.taltavik.newgameproject.menu;

/**
 * Told what became of a rewarded video that Game.showRewardedVideoWithListener asked for.
 */
public interface AdEventListener {
    /** The video was watched to the end; the reward is due. */
    void onVideoCompleted();

    /** The video was skipped or closed early, or there is no network. */
    void onVideoCancelled();

    /** No video was ready to show. */
    void onVideoUnavailable();
}
