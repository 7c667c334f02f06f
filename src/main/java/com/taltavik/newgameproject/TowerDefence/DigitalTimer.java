/*
 * HUD countdown drawn as a Spine skeleton whose slots "0" and "1" show the tens and units of the
 * remaining whole seconds. Nothing happens until setDrawEnabled(true); update then starts the
 * centre-to-right intro, and its completion starts the countdown and a 3-second timer, after which
 * the widget eases toward a corner target. Each running update subtracts a fixed 16.666 ms, turns
 * the digits red with a warning sound below 5 seconds, and at zero stops, hides and sets timeUp.
 * Drawing goes only through paint(PolygonSpriteBatch), which also advances the skeleton.
 */
package com.taltavik.newgameproject.TowerDefence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DigitalTimer extends GameObject {
    public static final int ANIM_CENTER_TO_RIGHT = PlatformService.getId("centerToRight");
    public static final int ANIM_CENTER = PlatformService.getId("center");
    public static final int ANIM_WOBBLE = PlatformService.getId("wobble");
    public long redSoundId;
    public Point targetPosition;
    public Timer introTimer;
    public boolean moveToTarget;
    public Bone wobbleBone;
    public float remainingMillis;
    public boolean timerRunning;
    public boolean timeUp;
    public boolean drawEnabled;
    public Point drawOffset = new Point();
    // Set once the centre-to-right intro has been started.
    public boolean introStarted;
    public Pulse pulseAnimation = new Pulse();

    /**
     * The beat the HUD's pause button follows while the timer runs: a scale swinging 10% around 1,
     * once per second.
     */
    public static class Pulse {
        public float seconds;

        public void update(float deltaTime) {
            seconds += deltaTime * Timer.STEP_SECONDS;
        }

        public float getScale() {
            // Worked values: at 0.25 s the scale is 1.1, at 0.75 s it is 0.9, back to 1 each whole
            // second.
            return 1f + 0.1f * (float) Math.sin(seconds * 2 * Math.PI);
        }
    }

    /**
     * The first call plays the centre-to-right intro, at whose end the countdown begins. Once the
     * countdown runs, a call (the HUD's timer button) ends the preparation early.
     */
    public void start() {
        if (!introStarted) {
            introStarted = true;
            this.animation.setAnimation(ANIM_CENTER_TO_RIGHT, false, 1);
        } else if (timerRunning) {
            // The next running update takes the value below zero and ends the countdown through
            // the timeUp branch.
            remainingMillis = 0;
        }
    }

    /**
     * True while the timer is shown and its time is not up.
     */
    public boolean isActive() {
        return drawEnabled && !timeUp;
    }

    public DigitalTimer(int millis) {
        super(879);

        // Starts at screen centre; update replaces this first target with 88% and 15% of the
        // screen on every call.
        this.position = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        this.targetPosition = new Point(GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.1f);
        // Builds the timer button from its normal and pressed bitmaps, centred at 85% of screen
        // height at half scale; the returned object is not stored here.
        GUIObject.createScaledAnimation(
                99,
                GameManager.screenWidth / 2,
                (int) (GameManager.screenHeight * 0.85f),
                new Bitmap[]{BitmapCacher.timerButtonBitmap, BitmapCacher.timerButtonPressedBitmap},
                0.5f);

        // Loads the resources that the SkeletonAnimation on the next line reads.
        BitmapCacher.loadDigitalTimer();

        this.animation = new SkeletonAnimation(this, BitmapCacher.digitalTimerResources);
        this.animation.setAnimation(ANIM_CENTER, false, -1);
        this.animation.update();
        wobbleBone = this.animation.spineSkeleton.skeleton.findBone("wobbleBone");

        remainingMillis = millis;
        timerRunning = false;
        timeUp = false;
        // Worked example: 30000 ms gives "30", so slot "0" shows 3 and slot "1" shows 0; 7000 ms
        // gives "7", so only the units slot is set and the tens slot is cleared.
        String time = "" + (int) (remainingMillis / 1000);

        // Started only by startTimer, so the 3 seconds count from the end of the intro animation.
        this.introTimer = new Timer(3.0f);

        if (time.length() > 1) {
            this.animation.spineSkeleton.skeleton.setAttachment("0", "" + time.charAt(0));
            this.animation.spineSkeleton.skeleton.setAttachment("1", "" + time.charAt(1));
        } else {
            this.animation.spineSkeleton.skeleton.setAttachment("1", "" + time.charAt(0));
            this.animation.spineSkeleton.skeleton.setAttachment("0", null);
        }
    }

    @Override
    public void update() {

        // The target is read again each frame, so it follows changes in screen size.
        this.targetPosition.x = GameManager.screenWidth * 0.88f;
        this.targetPosition.y = GameManager.screenHeight * 0.15f;
        pulseAnimation.update(deltaTime);


        // The pulse keeps advancing even while the timer is hidden or finished.
        if (!isActive()) return;
        // A shown timer starts its intro by itself.
        if (!introStarted) start();

        // During the intro the countdown waits for onAnimationComplete to call startTimer.
        if (!timerRunning) return;


        // one frame at 60 fps
        remainingMillis = (float) (remainingMillis - 16.666);
        String time = "" + (int) (remainingMillis / 1000);


        // At zero or below, the timer stops, hides and sets timeUp. The digits keep their last
        // values; the rest of the HUD stays.
        if (remainingMillis <= 0) {
            stopTimer();
            setDrawEnabled(false);
            timeUp = true;
        } else {

            String postFix = "";

            // Example: 4500 ms gives digits "0_red" and "4_red"; the sound starts again whenever
            // the previous instance has stopped, so it repeats until time runs out.
            if (remainingMillis / 1000 < 5) {
                postFix = "_red";
                if (!SoundManager.isPlaying(225, redSoundId)) {
                    redSoundId = SoundManager.playSound(225, false);
                }
                this.animation.setAnimation(ANIM_WOBBLE, false, -1);
            }

            if (time.length() > 1) {
                this.animation.spineSkeleton.skeleton.setAttachment("0", time.charAt(0) + postFix);
                this.animation.spineSkeleton.skeleton.setAttachment("1", time.charAt(1) + postFix);
            } else {
                this.animation.spineSkeleton.skeleton.setAttachment("1", time.charAt(0) + postFix);
                // Here a single digit gets a leading "0" (7400 ms shows "07"), where the
                // constructor cleared the tens slot instead.
                this.animation.spineSkeleton.skeleton.setAttachment("0", "0" + postFix);
            }
        }

        // After it fires, moveToTarget stays true, so the easing continues on every later running
        // update.
        if (introTimer.hasElapsed()) {
            moveToTarget = true;
            introTimer.stop();
        }

        if (moveToTarget) {

            if (targetPosition.x != position.x) {
                // Each call covers 5% of the remaining gap; for example, a 100 px gap closes by 5
                // px.
                position.x = Utility.lerp(position.x, targetPosition.x, 0.05f);
            }

            if (targetPosition.y != position.y) {
                position.y = Utility.lerp(position.y, targetPosition.y, 0.05f);
            }

            // The snap within 1 px makes the position equal the target exactly, which ends the
            // easing.
            if (Math.abs(position.x - targetPosition.x) < 1) position.x = targetPosition.x;
            if (Math.abs(position.y - targetPosition.y) < 1) position.y = targetPosition.y;
        }
    }


    /**
     * Left empty; drawing uses the camera-free overload below, offset by drawOffset.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point cam) {

    }

    @Override
    public void updateBounds() {

    }

    public void paint(PolygonSpriteBatch batch) {

        if (!isActive()) return;

        if (!drawEnabled) return;
        if (ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 401) return;

        // Animation time advances only here, so the pose moves only on frames that are actually
        // drawn.
        this.animation.update();
        SpineSkeleton.draw(batch, this.animation.spineSkeleton.skeleton, drawOffset);
    }


    @Override
    public void onAnimationComplete(int animId) {
        // The intro's end switches to the "right" animation and starts both the countdown and the
        // intro timer.
        if (animId == ANIM_CENTER_TO_RIGHT) {
            this.animation.setAnimation(PlatformService.getId("right"), false, -1);
            startTimer();
        }
    }

    /**
     * The digits show the new value only on the next running update.
     */
    public void setSeconds(int seconds) {
        this.remainingMillis = seconds * 1000;
    }

    public void resetTime() {
        this.remainingMillis = 0;
    }

    public int getSeconds() {
        return (int) (remainingMillis / 1000);
    }

    public boolean isRunning() {
        return timerRunning;
    }

    public boolean isTimeUp() {
        return timeUp;
    }

    public void startTimer() {
        timerRunning = true;
        this.introTimer.start();
    }

    public void stopTimer() {
        timerRunning = false;
    }

    @Override
    public void onReset() {

    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    /**
     * Always reports being inside, whatever the rect.
     */
    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onTileCollision(int tileAttribute, Entity instance) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    /**
     * Guards destroy against re-entry while it is running.
     */
    public boolean isDisposing = false;

    @Override
    public void destroy() {
        if (isDisposing) return;
        isDisposing = true;

        // drawOffset is released once and set to null, so later destroy calls skip it.
        if (drawOffset != null) drawOffset.deallocate();
        drawOffset = null;

        super.destroy();

        isDisposing = false;
    }

    @Override
    public void deallocate() {

    }
}
