/*
 * Holds a rectangular GUI element that is one of four kinds (empty placeholder, single-bitmap
 * sprite, frame animation or text button), stored as a center point plus a derived box from
 * minX/minY to maxX/maxY. The factory methods set the size, center the box through setPosition,
 * and then record the center as a fraction of the GameManager screen size, so adjustLayout can
 * place it again when the screen changes. draw goes through renderFrame, which dispatches on type.
 * containsPoint hit-tests against the same box, and advanceFrame steps frameIndex, which also acts
 * as the highlight toggle for text.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.TowerDefence.AutoAdjustGUIElement;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject extends AutoAdjustGUIElement implements SelectableButton
{
    /**
     * Values for type: renderFrame draws nothing for TYPE_NULL, calls drawText for TYPE_TEXT, and
     * draws frames[frameIndex] for the other two.
     */
    public static final short TYPE_NULL = 0;
    public static final short TYPE_SPRITE = 1;
    public static final short TYPE_ANIMATION = 2;
    public static final short TYPE_TEXT = 3;
    public Bitmap[] frames;
    public int width;
    public int height;
    /**
     * Box recomputed by setPosition around posX/posY; containsPoint, getWidth/getHeight and the
     * outlines in drawText and drawDebugBounds all read it.
     */
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    /**
     * Index into frames for sprites and animations; for text it is only 0 or 1, and 1 makes
     * drawText paint the highlight fill.
     */
    public int frameIndex;
    /**
     * scaleX and scaleY both enter the box size in setPosition, but bitmaps are drawn with scaleX
     * alone and text with scaleX squared.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * Extra draw multiplier for bitmaps, set by setScale and put back to 1 by resetScale; it never
     * changes the hit box.
     */
    public float frameScale = 1;
    public String text;
    public float posX;
    public float posY;
    public boolean visible;
    public boolean disposing = false;
    public short type;
    public int id;
    public GUIObjectEventListener listener;

    public GUIObject(int id_) {
        id = id_;
        listener = null;
    }

    public static GUIObject create(int id, String text, int x, int y, int width, int height) {
        return createScaled(id, text, x, y, width, height, 1.0f);
    }

    /**
     * Size is multiplied by scale and truncated, e.g. 80 x 30 at 1.5 becomes 120 x 45;
     * storeLayoutRatio must come after setPosition because it reads posX/posY.
     */
    public static GUIObject createScaled(int id, String text, int x, int y, int width, int height, float scale) {
        GUIObject obj = new GUIObject(id);
        obj.scaleX *= scale;
        obj.width = (int) (width * scale);
        obj.height = (int) (height * scale);
        obj.setPosition(x, y);
        obj.type = GUIObject.TYPE_TEXT;
        obj.visible = true;
        obj.text = text;
        obj.storeLayoutRatio(x, y);
        return obj;
    }

    /**
     * Not visible, so containsPoint returns false for it and renderFrame draws nothing, though it
     * still has a box.
     */
    public static GUIObject createEmpty(int id, float x, float y, float w, float h) {
        GUIObject ret = new GUIObject(id);
        ret.width = (int) w;
        ret.height = (int) h;
        ret.setPosition(x, y);
        ret.type = TYPE_NULL;
        ret.visible = false;
        ret.storeLayoutRatio(x, y);
        return ret;
    }

    /**
     * gridw and gridh size only the hit box; the bitmap itself is drawn at its own size times
     * frameScale*scaleX.
     */
    public static GUIObject createSprite(int id, float x, float y, Bitmap image, float gridw, float gridh) {
        GUIObject btn = createEmpty(id, x, y, gridw, gridh);
        btn.frames = new Bitmap[]{image};
        btn.frameIndex = 0;
        btn.type = TYPE_SPRITE;
        btn.visible = true;
        btn.storeLayoutRatio(x, y);
        return btn;
    }

    public static GUIObject createFromBitmap(int id, float x, float y, Bitmap image) {
        return createSprite(id, x, y, image, image.getWidth(), image.getHeight());
    }

    public static GUIObject createAnimation(int id, int x, int y, Bitmap[] frames, float w, float h) {
        // Built as a sprite around a null image, whose frame array is then replaced by the given
        // frames.
        GUIObject btn = createSprite(id, x, y, null, w, h);
        btn.frames = frames;
        btn.frameIndex = 0;
        btn.type = TYPE_ANIMATION;
        btn.storeLayoutRatio(x, y);
        return btn;
    }

    public static GUIObject createAnimationDefault(int id, int x, int y, Bitmap[] frames) {
        // frames must hold at least one bitmap; the first frame's size becomes the box size.
        GUIObject btn = createAnimation(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        btn.scaleX = 1;
        return btn;
    }

    public static GUIObject createScaledAnimation(int id, int x, int y, Bitmap[] frames, float scale) {
        GUIObject btn = createAnimation(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        // Only scaleX takes the factor; setPosition at the same center rebuilds the box, so its
        // span grows by that factor.
        btn.scaleX = scale;
        btn.setPosition(btn.getX(), btn.getY());
        btn.storeLayoutRatio(x, y);
        return btn;
    }

    public static GUIObject createNamedAnimation(int id, String name, int x, int y, Bitmap[] frames, float scaleX, float scaleY) {
        // scaleX and scaleY multiply together into the box size; the name is kept in text.
        GUIObject btn = createAnimation(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        btn.scaleX = scaleX;
        btn.text = name;
        btn.scaleY = scaleY;
        btn.setPosition(btn.getX(), btn.getY());
        btn.storeLayoutRatio(x, y);
        return btn;
    }

    public void draw(PolygonSpriteBatch batch) {
        renderFrame(batch, 255);
        drawDebugBounds(batch);
    }

    public void advanceFrame() {
        // text objects toggle between normal (0) and highlighted (1)
        if (type == TYPE_TEXT) {
            frameIndex++;
            if (frameIndex > 1)
                frameIndex = 0;
        }

        // Sprites and empty objects keep their index; animations wrap after the last frame, e.g.
        // with 4 frames index 3 goes to 0.
        if (type != TYPE_ANIMATION)
            return;
        frameIndex++;
        if (frameIndex >= frames.length)
            frameIndex = 0;
    }

    public void dispose2() {
        // Guard against re-entry while frames are released; it is cleared at the end, so a later
        // call runs again.
        if (disposing)
            return;
        disposing = true;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++)
                frames[i].dispose();
        }
        frames = null;
        listener = null;
        disposing = false;
    }

    public void deallocate() {
        // Any exception from a frame's dispose ends the loop without a report, and frames is set
        // to null either way.
        try {
            if (frames != null) {
                for (int i = 0; i < frames.length; i++) {
                    frames[i].dispose();
                }
            }
        } catch (Exception e) {

        }
        frames = null;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public float getAnchorX() {
        return posX;
    }

    @Override
    public float getAnchorY() {
        return posY;
    }

    @Override
    public float getRotation() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return visible;
    }

    @Override
    public float getWidth() {
        // Taken from the box, so it already includes scaleX*scaleY.
        return getMaxX() - getMinX();
    }

    @Override
    public float getHeight() {
        return getMaxY() - getMinY();
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    @Override
    public boolean isVisible() {
        // Returns true whatever visible holds; isActive is the method that follows visible.
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public void setScale(float scale) {
        frameScale = scale;
    }

    @Override
    public void resetScale(boolean b) {
        frameScale = 1f;
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        // Half the scaled size on each side of the center; e.g. width 100, scaleX 2, scaleY 1 at x
        // 50 gives minX -50 and maxX 150.
        minX = x - (width * scaleX * scaleY) / 2;
        maxX = x + (width * scaleX * scaleY) / 2;
        minY = y - (height * scaleX * scaleY) / 2;
        maxY = y + (height * scaleY * scaleX) / 2;

    }

    public void onFinish() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void adjustLayout() {
        // relativeX/relativeY come from storeLayoutRatio, so the object keeps the same fraction of
        // the screen after a resize.
        setPosition(relativeX * GameManager.screenWidth, relativeY * GameManager.screenHeight);
    }

    public void storeLayoutRatio(float x, float y) {
        // The ratio comes from posX/posY, so setPosition must run first; e.g. posX 400 on an
        // 800-wide screen stores 0.5.
        relativeX = posX / GameManager.screenWidth;
        relativeY = posY / GameManager.screenHeight;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + id;
    }

    public final void drawText(PolygonSpriteBatch batch) {
        // frameIndex 1 from advanceFrame marks the highlighted state, shown as a green fill over
        // the whole box.
        if (frameIndex > 0) {
            Bitmap.fillRect(batch, minX, minY, maxX - minX, maxY - minY, 0, 255, 0, 255);
        }

        // Centered on posX/posY from the measured width and line height, both scaled by scaleX
        // squared; e.g. scaleX 2 draws text at four times size.
        Bitmap.drawScaledString(batch, text, posX - (Bitmap.defaultFont.measureWidth(text) * scaleX * scaleX) / 2,
                posY - (Bitmap.defaultFont.getLineHeight() * scaleX * scaleX) / 2, scaleX * scaleX);
        // Red outline of the box on all four sides, drawn whether or not debugging is enabled.
        Bitmap.drawLine(batch, minX, minY, maxX, minY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, maxX, minY, maxX, maxY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, minX, minY, minX, maxY, 1, 255, 0, 0, 255);
        Bitmap.drawLine(batch, minX, maxY, maxX, maxY, 1, 255, 0, 0, 255);
    }

    public boolean containsPoint(int x, int y) {
        if (!visible)
            return false;
        // Strict comparisons, so a point exactly on an edge misses.
        return (x > minX && x < maxX && y > minY && y < maxY);
    }

    public void drawDebugBounds(PolygonSpriteBatch batch) {
        // The outline is drawn only while Debug.enabled is set.
        if (Debug.enabled)
            Bitmap.drawRect(batch, minX, minY, Math.abs(minX - maxX), Math.abs(minY - maxY), 255, 0, 0, 255, 1);
    }

    public void renderFrame(PolygonSpriteBatch batch, float alpha) {
        // alpha is forwarded to the bitmap draw only; text ignores it.
        if (type == TYPE_NULL || !visible)
            return;
        if (type == TYPE_TEXT) {
            drawText(batch);
            return;
        }
        // Frame centered on posX/posY by subtracting half its size, pivoting on its middle, with
        // both axes scaled by frameScale*scaleX.
        Bitmap.drawBitmap(batch, frames[frameIndex], (int) (posX) - frames[frameIndex].getWidth() / 2,
                (int) (posY) - frames[frameIndex].getHeight() / 2,
                frames[frameIndex].getWidth() / 2, frames[frameIndex].getHeight() / 2, 0,
                frameScale * scaleX, frameScale * scaleX, alpha);
        drawDebugBounds(batch);
    }
}
