/*
 * A map object that only carries a link to a switch and a target point for that switch to set; it
 * adds no behaviour to GameObject.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;

/**
 * A reward basket: the switch that names it in "belongsTo" links itself to it and sets its target
 * position (Switch_v2.linkRewardBasket). No level builds one.
 */
public class RewardBasket extends GameObject {

    public static final int TYPE = 113;

    public Switch_v2 linkedSwitch;
    public Point targetPosition = new Point();

    public RewardBasket(EntityMapInfo info) {
        super(TYPE, info);
    }
}
