/*
 * Shows the current wave number and an elapsed-seconds readout through one skeleton whose three
 * digit slots get an attachment each. The constructor caches, per slot, the attachments named "0"
 * to "9", and showWaveNumber writes a number into them. onFirstUpdate starts the first wave, and
 * updateWave then runs every frame: it checks the wave timer, writes the seconds, centres the
 * skeleton on screen and advances it. startTimer opens the timer chain, and onAnimationComplete
 * moves each chain to its next state. The chain returns to the wave intro for the next wave once
 * the timer has elapsed and TIMER_END finishes.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

/**
 * HUD widget that shows the wave number and the countdown through a chain of skeleton animations.
 * Each finished animation starts the next one in onAnimationComplete.
 */
public class HUDWaveInfo implements AnimationEventListener
{
    /**
     * Blocks re-entry while releaseResources runs. It goes back to false at the end, so a later
     * call runs again over the already-null fields.
     */
    public boolean disposing = false;
    /**
     * startTimer sets this to 999, so the first second written after it always differs and plays
     * the tick.
     */
    public int lastWaveSecond;
    public SpineSkeleton skeleton;
    /**
     * Stays true until onFirstUpdate runs, and drawSkeleton draws nothing until then.
     */
    public boolean firstFrame ;
    /**
     * Null whenever no timer runs. startTimer sets it, and updateWave or releaseResources clears
     * it.
     */
    public Timer waveTimer;

    /**
     * Captured from getElapsedSeconds when TIMER_READY completes. updateWave only writes seconds
     * below this value.
     */
    public int finalWaveTime;
    public Point centerPoint;

    /**
     * Slot 0 holds the leftmost digit. Slots 1 and 2 are emptied for shorter numbers.
     */
    public Slot digitSlot0;
    public Slot digitSlot1;
    public Slot digitSlot2;

    public DictionaryKeyValue<Integer, Attachment> digitFrames0;
    public DictionaryKeyValue<Integer, Attachment> digitFrames1;
    public DictionaryKeyValue<Integer, Attachment> digitFrames2;



    public HUDWaveInfo()
    {
        BitmapCacher.loadHUDWaveInfo();
        SoundManager.loadHUDWaveInfoSounds();
        // This object is passed as the listener, so animation completions are delivered to
        // onAnimationComplete below.
        skeleton = new SpineSkeleton(this, BitmapCacher.hudWaveInfoResources);
        firstFrame = true;
        centerPoint = new Point();
        digitSlot0 = skeleton.skeleton.findSlot("0");
        digitSlot1 = skeleton.skeleton.findSlot("1");
        digitSlot2 = skeleton.skeleton.findSlot("2");
        digitFrames0 = new DictionaryKeyValue<>();
        digitFrames1 = new DictionaryKeyValue<>();
        digitFrames2 = new DictionaryKeyValue<>();
        // The slots must be found first, because loadDigitFrames reads each slot's index.
        loadDigitFrames(digitSlot0,digitFrames0);
        loadDigitFrames(digitSlot1,digitFrames1);
        loadDigitFrames(digitSlot2,digitFrames2);
    }



    /**
     * Every field ends up null, so updateWave, showWaveNumber or drawSkeleton must not be called
     * after this.
     */
    public void releaseResources() {
        if(disposing){
            return;
        }
        disposing = true;

        if(waveTimer != null)
            waveTimer.deallocate();
        waveTimer = null;

        if(skeleton != null)
            skeleton.dispose();
        skeleton = null;

        if(centerPoint != null)
            centerPoint.deallocate();
        centerPoint = null;

        digitSlot0 = null;
        digitSlot1 = null;
        digitSlot2 = null;

        digitFrames0 = null;
        digitFrames1 = null;
        digitFrames2 = null;
        disposing = false;

    }


    public final int getElapsedSeconds(){
        // The fraction is cut off, so 3.7 seconds gives 3. This needs a non-null waveTimer.
        return (int) (waveTimer.getCurrentTime() - waveTimer.getStartTime());
    }


    public final boolean isWaveActive(){
        // Only the three timer animations count. WAVE_* states and the timer intro steps return
        // false.
        return skeleton.currentAnimation ==  Constants.HUD_WAVE_COUNT.TIMER_START || skeleton.currentAnimation == Constants.HUD_WAVE_COUNT.TIMER_LOOP || skeleton.currentAnimation == Constants.HUD_WAVE_COUNT.TIMER_END;
    }

    public final void updateCenterPoint(){
        centerPoint.x = GameManager.screenWidth * 0.5f;
        centerPoint.y = GameManager.screenHeight * 0.5f;
    }

    public void deallocate() {
        // Only the skeleton is disposed. releaseResources also clears the timer, point, slots and
        // maps.
        skeleton.dispose();
    }

    public final void startWave(){
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_INTRO , 1);
        // The number shown is the cleared count plus one, so 4 waves cleared shows 5.
        int currentWave =  PlayerProfile.getWavesCleared();
        currentWave += 1;
        showWaveNumber(currentWave);

    }

    public void onFirstUpdate() {
        if(firstFrame){
            firstFrame = false;
            startWave();

        }
    }

    /**
     * The expiry check comes first. On the frame the timer elapses, waveTimer becomes null and the
     * seconds are not written.
     */
    public void updateWave() {
        if(waveTimer != null){
            if(waveTimer.hasElapsed()){
                skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_END, 1);
                waveTimer = null;
            }
        }

        if(waveTimer != null && isWaveActive()){
            int elapsedSeconds = getElapsedSeconds();
            if(elapsedSeconds < finalWaveTime) {
                // The tick plays once for each change of the whole second, not on every frame.
                if (elapsedSeconds != this.lastWaveSecond) {
                    // countdown tick
                    SoundManager.playSound(367, false);
                }
                this.showWaveNumber(elapsedSeconds);
                this.lastWaveSecond = elapsedSeconds;
            }
        }

        updateCenterPoint();
        updateSkeleton();
    }

    public final void updateSkeleton(){
        skeleton.skeleton.setX(centerPoint.x);
        skeleton.skeleton.setY(centerPoint.y);
        skeleton.update();
    }

    /**
     * Numbers split into decimal digits. 47 gives "4" in slot 0, "7" in slot 1 and an empty slot
     * 2. 1234 is clamped to 999.
     */
    public final void showWaveNumber(int num)
    {
        if(num < 10)
        {
            digitSlot0.setAttachment(digitFrames0.get(num));

            digitSlot1.setAttachment(null);
            digitSlot2.setAttachment(null);

        }else if(num < 100)
        {
            int n0 = num / 10;
            int n1 = num % 10;

            digitSlot0.setAttachment(digitFrames0.get(n0));

            digitSlot1.setAttachment(digitFrames1.get(n1));

            digitSlot2.setAttachment(null);

        }else
        {
            if(num > 999) {
                num = 999;
            }
            int n0 = num / 100;
            num = num % 100;
            int n1 = num / 10;
            num = num % 10;

            int n2 = num;

            digitSlot0.setAttachment(digitFrames0.get(n0));

            digitSlot1.setAttachment(digitFrames1.get(n1));

            digitSlot2.setAttachment(digitFrames2.get(n2));

        }
    }


    public final void loadDigitFrames(Slot slot, DictionaryKeyValue<Integer, Attachment> frames){
        for(int i = 0; i <= 9;i++){
            // Each slot's attachments are looked up by the names "0" to "9" under that slot's
            // index.
            Attachment frame =  skeleton.skeleton.getAttachment(slot.getData().getIndex(), i + "");
            frames.put(i, frame);
        }
    }

    public void drawSkeleton(PolygonSpriteBatch batch){
        if(firstFrame)
            return;
        SpineSkeleton.draw(batch, skeleton.skeleton);
    }

    // each finished state starts the next one of the wave / timer sequence
    @Override
    public void onAnimationComplete(int animId) {
        // WAVE_IDLE and TIMER_LOOP have no branch here, so the chain stays in them until
        // startTimer or an elapsed timer sets a new animation.
        if(animId == Constants.HUD_WAVE_COUNT.WAVE_INTRO){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_SHOW, 1);

        }else  if(animId == Constants.HUD_WAVE_COUNT.WAVE_SHOW){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_OUTRO, 1);

        }

        else  if(animId == Constants.HUD_WAVE_COUNT.WAVE_OUTRO){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_TO_IDLE, 1);

        }

        else if(animId == Constants.HUD_WAVE_COUNT.WAVE_TO_IDLE){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_IDLE, -1);

        }

        else if(animId == Constants.HUD_WAVE_COUNT.TIMER_INTRO){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_APPEAR, 1);

        }
        else  if(animId == Constants.HUD_WAVE_COUNT.TIMER_APPEAR){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_SHOW, 1);

        }

        else  if(animId == Constants.HUD_WAVE_COUNT.TIMER_SHOW){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_READY, 1);
        }

        else  if(animId == Constants.HUD_WAVE_COUNT.TIMER_READY){
            // The TIMER_READY step is where the score manager learns that the timer has started.
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_START, 1);
            finalWaveTime = getElapsedSeconds();
            ScoreManager.onWaveTimerStarted();
        }

        else  if(animId == Constants.HUD_WAVE_COUNT.TIMER_START){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_LOOP, -1);
        }
        else  if(animId == Constants.HUD_WAVE_COUNT.TIMER_END){
            skeleton.setAnimation(Constants.HUD_WAVE_COUNT.WAVE_INTRO, 1);

            // startWave sets WAVE_INTRO again and writes the next wave number, reading the cleared
            // count after the timer ended.
            startWave();
            ScoreManager.onWaveTimerEnded();

        }

    }

    @Override
    public void onAnimationLoopComplete(int trackIndex, int count) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    public void startTimer(float duration){
        // The duration goes straight to Timer, and updateWave watches it through hasElapsed.
        waveTimer = new Timer(duration);
        waveTimer.start();
        lastWaveSecond = 999;
        skeleton.setAnimation(Constants.HUD_WAVE_COUNT.TIMER_INTRO, 1);
    }
}
