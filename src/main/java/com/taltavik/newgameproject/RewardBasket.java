package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;

/**
 * A basket that glides to the position its switch names (the switch's positionX/positionY rules)
 * and fires that switch once it arrives.
 */
public class RewardBasket extends GameObject {

    public static final int TYPE = 113;

    public Switch_v2 linkedSwitch;
    public Point targetPosition = new Point();
    public boolean arrived;

    public RewardBasket(EntityMapInfo info) {
        super(TYPE, info);
        targetPosition.set(position.x, position.y);
    }

    @Override
    public void update() {
        if (arrived) return;
        position.x += (targetPosition.x - position.x) * 0.05f * deltaTime;
        position.y += (targetPosition.y - position.y) * 0.05f * deltaTime;
        if (Math.abs(targetPosition.x - position.x) < 2 && Math.abs(targetPosition.y - position.y) < 2) {
            position.set(targetPosition.x, targetPosition.y);
            arrived = true;
            if (linkedSwitch != null) {
                linkedSwitch.activate();
            }
        }
        updateBounds();
    }
}
