/*
 * Plays a screen transition over the running level, then clears the active screen once the
 * transition reaches state 3. The constructor and show both call loadAssets, which restarts the
 * transition from state 0. Each update advances the transition, then the level frame.
 * paintBackground draws the level world, and paint draws the transition on top of it.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {
    public boolean disposing;
    public ScreenAnim transition;
    public ViewGameplay gameplay;

    public ScreenReset(int id, GameView gameView) {
        super(id, gameView);
        disposing=false;
        // The cast throws ClassCastException if the view passed in is not a ViewGameplay.
        gameplay = (ViewGameplay) gameView;
        transition = new ScreenAnimImageDoor();
        // loadAssets uses transition, so it can only run after transition is created on the line
        // above.
        loadAssets();
    }

    @Override
    public void releaseResources() {
        // While a release is in progress, a nested call returns at once. The flag is cleared at
        // the end so that a later release can run again.
        if (disposing) {
            return;
        }
        disposing = true;
        if (transition != null) {
            transition.destroy();
        }
        // After release both transition and gameplay are null. paint, update, show and
        // paintBackground must not run after that point.
        this.transition = null;

        if (gameplay != null) {
            gameplay.disposeAssets();
        }
        this.gameplay = null;
        super.releaseResources();
        disposing = false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        transition.paint(batch);
    }

    @Override
    public void onAnimationComplete(int animId) {

    }

    @Override
    public void onAnimationEvent(int id, float value, String text) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void show() {
        loadAssets();
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this,null,false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void loadAssets() {
        // Each showing restarts the transition from state 0 and advances it once.
        transition.setState(0);
        transition.update();
    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {
        transition.update();
        // State 1 is moved to 2 on the frame it is seen. States 0 and 2 just wait. At state 3 the
        // screen is cleared; any other state is ignored.
        switch (transition.getState()) {

            case 0:
                break;
            case 1:
                transition.setState(2);
                break;
            case 2:
                break;
            case 3:
                ViewGameplay.changeScreen(null);
                break;
        }
        // The level keeps advancing every frame, including the frame on which the screen is
        // cleared.
        gameplay.updatePlayingFrame();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch batch) {
        Bitmap.resetPaint();
        gameplay.drawWorld(batch);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void handleInput(int type, int button, String[] data) {

    }

    @Override
    public void onMessage(String message) {

    }
}
