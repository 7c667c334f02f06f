/*
 * Wraps a libGDX Texture with a source rectangle, so sub-bitmaps share their parent's texture, and
 * offers static drawing helpers. Every drawing call goes through image or block and ends in quad.
 * quad builds four transformed, tinted vertices, sends them to a PolygonSpriteBatch and counts the
 * draw in renderCount. Shapes are drawn by stretching a one-pixel texture. The static state (open
 * packs, loaded bitmaps, package region names, asset manager, pixel texture, default font) is
 * changed under the class lock and rebuilt by resetStatics, which must run before drawString has a
 * font.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

import java.io.IOException;

/**
 * An image, and the game's 2D drawing calls. Everything draws through the sprite batch in a y-down
 * space: (x, y) is the top-left corner, rotation is in degrees about the pivot (px, py) given
 * relative to (x, y), colours and int alphas run from 0 to 255. Overloads ending in a camera Point
 * subtract it from the position; the others expect the caller to have done so.
 */
public class Bitmap {

    /** Which pack new bitmaps join; a pack becomes one atlas when it is closed. */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT
    }

    /** Draws sent to the batch this frame (GameGDX clears it every frame). */
    public static int renderCount;

    /** The font for drawString; loaded by resetStatics. */
    public static GameFont defaultFont;

    /** Textures and atlases by file name, loaded on first use. */
    public static AssetManager assetManager = new AssetManager();

    /**
     * This is the pack that new bitmaps join, and NONE means they join none. setPacking,
     * resetPaint and resetStatics change it.
     */
    private static Packing packing = Packing.NONE;
    /** Bitmaps waiting in the open pack of each kind. */
    private static final java.util.EnumMap<Packing, java.util.ArrayList<Bitmap>> openPacks = new java.util.EnumMap<Packing, java.util.ArrayList<Bitmap>>(Packing.class);
    /** Every bitmap made from a file, so disposeAll can reach them. */
    private static final java.util.ArrayList<Bitmap> loaded = new java.util.ArrayList<Bitmap>();
    /** Names of the regions of every package loaded. */
    private static final java.util.HashSet<String> packageRegions = new java.util.HashSet<String>();

    /** Width and height of the blank image that stands for a missing file. */
    public static final int DEFAULT_SIZE = 64;

    /**
     * One-pixel texture that block stretches into rectangles and lines. It is loaded on first use
     * and dropped by resetStatics.
     */
    private static Texture pixel;

    public String name;
    /** Set for bitmaps loaded at reduced size; fonts scale their metrics by 2/3 for them. */
    public boolean downscaled;

    private Texture texture;
    /**
     * The top-left corner and size of this bitmap's rectangle inside texture, in texels. A bitmap
     * loaded from a file starts at (0, 0) with the texture's full size.
     */
    private int srcX, srcY, width, height;
    public int minFilter, magFilter, wrapU, wrapV;
    /**
     * Set by dispose, after which image draws nothing for this bitmap. Sub-bitmaps have their own
     * flag.
     */
    private boolean disposed;

    /**
     * Loads the image at path. A path without extension is looked for as .png, then .jpg; a name
     * that is a region of a loaded package, or a missing file, gives a blank image of
     * DEFAULT_SIZE.
     */
    public Bitmap(String path) {
        this.name = path;
        String file = path;
        // The dot is looked for only after the last slash, so a name like "dir.v2/name" still
        // counts as having no extension.
        if (path.indexOf('.', path.lastIndexOf('/') + 1) < 0) {
            file = path + ".png";
            // For "Images/hero", .jpg is used only when hero.png is missing and hero.jpg exists.
            // Otherwise the .png name is kept and loadTexture makes it blank if that file is
            // missing.
            if (!Gdx.files.internal(file).exists() && Gdx.files.internal(path + ".jpg").exists())
                file = path + ".jpg";
        }
        texture = loadTexture(Gdx.files.internal(file));
        // Size comes from the texture, so a missing file gives DEFAULT_SIZE by DEFAULT_SIZE.
        width = texture.getWidth();
        height = texture.getHeight();
        // These lists are also used by the synchronized static methods, so they are changed under
        // the same class lock.
        synchronized (Bitmap.class) {
            loaded.add(this);
            // While a pack is open, the bitmap is also queued in that pack's list, which is
            // created on first use.
            if (packing != Packing.NONE) {
                java.util.ArrayList<Bitmap> pack = openPacks.get(packing);
                if (pack == null)
                    openPacks.put(packing, pack = new java.util.ArrayList<Bitmap>());
                pack.add(this);
            }
        }
    }

    /** The image of the file, or a blank one of DEFAULT_SIZE when there is no such file. */
    private static Texture loadTexture(FileHandle file) {
        // A missing file gives a blank RGBA texture of DEFAULT_SIZE, so callers never get null.
        if (!file.exists())
            return new Texture(DEFAULT_SIZE, DEFAULT_SIZE, Pixmap.Format.RGBA8888);
        return new Texture(file);
    }

    private Bitmap(Bitmap parent, int x, int y, int w, int h) {
        this.name = parent.name;
        this.downscaled = parent.downscaled;
        this.texture = parent.texture;
        // The offsets add to the parent's, so a sub-bitmap of a sub-bitmap still points to the
        // right place in the shared texture. w and h are taken as given.
        this.srcX = parent.srcX + x;
        this.srcY = parent.srcY + y;
        this.width = w;
        this.height = h;
    }

    /** The w x h part of parent whose top-left corner is (x, y); it shares parent's texture. */
    public static Bitmap createSubBitmap(Bitmap parent, int x, int y, int w, int h) {
        return new Bitmap(parent, x, y, w, h);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Texture filters (engine codes, e.g. 1 = linear, 0 = nearest), kept for drawing. */
    public void setFilter(int min, int mag) {
        minFilter = min;
        magFilter = mag;
    }

    /** Texture wrap (1 = repeat, 0 = clamp): with repeat, a source region wider than the image tiles. */
    public void setWrap(int u, int v) {
        wrapU = u;
        wrapV = v;
    }

    public void dispose() {
        // Marks the bitmap so image skips it and takes it off the loaded list. texture.dispose is
        // not called here, so sub-bitmaps that share the texture still draw.
        disposed = true;
        synchronized (Bitmap.class) {
            loaded.remove(this);
        }
    }

    // ---- packs and caches ----------------------------------------------------------------------

    public static synchronized void setPacking(Packing newPacking) {
        // null is treated as NONE.
        packing = newPacking == null ? Packing.NONE : newPacking;
    }

    /**
     * Loads the package "X/package": its atlas "X/package.atlas" through the asset manager, so
     * its regions can be looked up. A package without an atlas loads nothing.
     */
    public static synchronized void loadPackage(String packagePath) {
        // For example, "Images/ui" reads "Images/ui.atlas".
        String atlasFile = packagePath + ".atlas";
        // If there is no atlas file, the method returns with nothing changed.
        if (!Gdx.files.internal(atlasFile).exists())
            return;
        assetManager.load(atlasFile, TextureAtlas.class);
        // finishLoadingAsset blocks until this atlas is loaded, so its regions can be read at
        // once.
        TextureAtlas atlas = assetManager.finishLoadingAsset(atlasFile);
        // Names from every package loaded go into one set, and duplicate names collapse to one.
        for (TextureAtlas.AtlasRegion region : atlas.getRegions())
            packageRegions.add(region.name);
    }

    /** Closes every open pack: the bitmaps in it count as one atlas from now on. */
    public static synchronized void closePack() {
        // Only the pack lists are dropped. Bitmaps already made keep their textures and stay in
        // loaded.
        openPacks.clear();
    }

    /** Forgets the loaded packages and the open packs. */
    public static synchronized void clearCache() {
        openPacks.clear();
        packageRegions.clear();
        // A new AssetManager forgets every asset the old one loaded, so a later loadPackage reads
        // from file again.
        assetManager = new AssetManager();
    }

    /** Disposes every bitmap loaded from a file. */
    public static synchronized void disposeAll() {
        // It iterates over a copy because dispose removes each bitmap from loaded during the loop.
        // The class lock is re-entrant, so dispose can take it again.
        for (Bitmap bitmap : loaded.toArray(new Bitmap[0]))
            bitmap.dispose();
        loaded.clear();
    }

    /** Back to the default drawing state: no pack is open. */
    public static synchronized void resetPaint() {
        packing = Packing.NONE;
    }

    public static void resetStatics() {
        // All shared state is reset in one locked block, so no other thread sees it half cleared.
        synchronized (Bitmap.class) {
            renderCount = 0;
            packing = Packing.NONE;
            openPacks.clear();
            packageRegions.clear();
            loaded.clear();
            assetManager = new AssetManager();
            pixel = null;
        }
        try {
            // The font is built after the lock is released. If loading throws, defaultFont stays
            // null and both string methods draw nothing.
            defaultFont = new GameFont("fonts/fonts");
        } catch (IOException | RuntimeException e) {
            // No usable default font: strings drawn through Bitmap are skipped.
            defaultFont = null;
        }
    }

    // ---- the one place that draws --------------------------------------------------------------

    private static final short[] QUAD = {0, 1, 2, 2, 3, 0};

    /**
     * Sends the source rectangle of texture, drawn w x h at (x, y), scaled and rotated about
     * (x + px, y + py), tinted r, g, b, a, to the batch as two triangles.
     */
    private static void quad(PolygonSpriteBatch batch, Texture texture, float texW, float texH, float srcX, float srcY, float srcW, float srcH,
                             float x, float y, float w, float h, float px, float py, float rotation, float sx, float sy,
                             int r, int g, int b, int a) {
        // With no batch or texture nothing is drawn and renderCount does not rise.
        if (batch == null || texture == null)
            return;
        // The angle is converted once, and each corner is then turned by the 2D rotation matrix.
        float cos = (float) Math.cos(Math.toRadians(rotation)), sin = (float) Math.sin(Math.toRadians(rotation));
        // Each channel is clamped to 0–255 and packed into one float, which is the batch's vertex
        // colour.
        float color = Color.toFloatBits(clamp(r), clamp(g), clamp(b), clamp(a));
        // UVs are the source rectangle divided by the texture size. For a 256-wide texture, srcX
        // 64 and srcW 32 give u 0.25 and u2 0.375.
        float u = srcX / texW, v = srcY / texH, u2 = (srcX + srcW) / texW, v2 = (srcY + srcH) / texH;
        // Each corner is given as local x, y, u, v, in the order top-left, top-right,
        // bottom-right, bottom-left, which is the order the QUAD indexes expect.
        float[] corners = {0, 0, u, v, w, 0, u2, v, w, h, u2, v2, 0, h, u, v2};
        float[] vertices = new float[20];
        for (int i = 0; i < 4; i++) {
            // Each corner is taken relative to the pivot and then scaled. With w 10, px 5 and sx
            // -1, local x 0 maps to 5 and x 10 to -5, which flips the image about the pivot.
            float lx = (corners[i * 4] - px) * sx, ly = (corners[i * 4 + 1] - py) * sy;
            // The corner is rotated and moved back to (x + px, y + py). With rotation 90, a local
            // (5, 0) ends at (x + px, y + py + 5).
            vertices[i * 5] = x + px + lx * cos - ly * sin;
            vertices[i * 5 + 1] = y + py + lx * sin + ly * cos;
            // Each vertex is five floats (x, y, packed colour, u, v), so four vertices fill the
            // 20.
            vertices[i * 5 + 2] = color;
            vertices[i * 5 + 3] = corners[i * 4 + 2];
            vertices[i * 5 + 4] = corners[i * 4 + 3];
        }
        // QUAD's six indexes make two triangles that cover the rectangle.
        batch.draw(texture, vertices, 0, 20, QUAD, 0, 6);
        renderCount++;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** A bitmap, or its source part (srcW/srcH of -1 = the whole width/height; srcX/srcY of -1 = 0). */
    private static void image(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int srcX, int srcY, int srcW, int srcH,
                              float px, float py, float rotation, float sx, float sy, int r, int g, int b, int a) {
        if (bm == null || bm.disposed)
            return;
        // A negative srcW or srcH means the full bitmap. The drawn size equals the source size, so
        // any scaling comes only from sx and sy.
        int w = srcW < 0 ? bm.width : srcW, h = srcH < 0 ? bm.height : srcH;
        float texW = bm.texture.getWidth(), texH = bm.texture.getHeight();
        // Negative srcX or srcY become 0. The bitmap's own offset in its texture is added, so a
        // sub-bitmap draws only its own part.
        quad(batch, bm.texture, texW, texH, bm.srcX + Math.max(0, srcX), bm.srcY + Math.max(0, srcY), w, h,
                x, y, w, h, px, py, rotation, sx, sy, r, g, b, a);
    }

    /** A w x h block of colour (a white pixel stretched and tinted). */
    private static void block(PolygonSpriteBatch batch, float x, float y, float w, float h, float px, float py, float rotation, int r, int g, int b, int a) {
        // The texture is created on the first block call and reused after that. After resetStatics
        // it is loaded again.
        if (pixel == null)
            pixel = loadTexture(Gdx.files.internal("Images/pixel.png"));
        // The source is the whole 1x1 texture, and the drawn size comes from w and h rather than
        // from scale.
        quad(batch, pixel, 1, 1, 0, 0, 1, 1, x, y, w, h, px, py, rotation, 1, 1, r, g, b, a);
    }

    // ---- bitmaps -------------------------------------------------------------------------------

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bm, float x, float y) {
        image(batch, bm, x, y, -1, -1, -1, -1, 0, 0, 0, 1, 1, 255, 255, 255, 255);
    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float px, float py, float rotation, float sx, float sy) {
        image(batch, bm, x, y, -1, -1, -1, -1, px, py, rotation, sx, sy, 255, 255, 255, 255);
    }

    /** alpha from 0 (clear) to 1 (opaque). */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float px, float py, float rotation, float sx, float sy, float alpha) {
        // Alpha 0.5 becomes 128 through Math.round(127.5).
        image(batch, bm, x, y, -1, -1, -1, -1, px, py, rotation, sx, sy, 255, 255, 255, Math.round(alpha * 255));
    }

    /** Tinted. */
    public static void draw(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int r, int g, int b, int a) {
        image(batch, bm, x, y, -1, -1, -1, -1, 0, 0, 0, 1, 1, r, g, b, a);
    }

    public static void drawWithAlpha(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int alpha) {
        image(batch, bm, x, y, -1, -1, -1, -1, 0, 0, 0, 1, 1, 255, 255, 255, alpha);
    }

    public static void drawTransformedWithAlpha(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float px, float py, float rotation, float sx, float sy, int alpha) {
        image(batch, bm, x, y, -1, -1, -1, -1, px, py, rotation, sx, sy, 255, 255, 255, alpha);
    }

    /** A negative scale flips the image about the pivot. */
    public static void drawTransformedTinted(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float px, float py, float rotation, float sx, float sy, int r, int g, int b, int a) {
        image(batch, bm, x, y, -1, -1, -1, -1, px, py, rotation, sx, sy, r, g, b, a);
    }

    /** A source part of the bitmap (-1 for the whole), tinted and transformed. */
    public static void drawBitmapTinted(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int srcX, int srcY, int srcW, int srcH, int r, int g, int b, int a,
                                        float px, float py, float rotation, float sx, float sy) {
        image(batch, bm, x, y, srcX, srcY, srcW, srcH, px, py, rotation, sx, sy, r, g, b, a);
    }

    /** Scaled about its top-left corner. */
    public static void drawScaled(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float scale) {
        image(batch, bm, x, y, -1, -1, -1, -1, 0, 0, 0, scale, scale, 255, 255, 255, 255);
    }

    /** Stretched to w x h and tinted. */
    public static void drawStretched(PolygonSpriteBatch batch, Bitmap bm, float x, float y, float w, float h, int r, int g, int b, int a) {
        if (bm == null)
            return;
        // The scale is target size over bitmap size, and the divisor is at least 1 so a 0-sized
        // bitmap does not divide by zero. A 64-wide bitmap stretched to 128 gets sx 2.
        image(batch, bm, x, y, -1, -1, -1, -1, 0, 0, 0, w / Math.max(1, bm.width), h / Math.max(1, bm.height), r, g, b, a);
    }

    /**
     * A source region: srcX scrolls the region (-1 for none), and with a repeating wrap srcW may be
     * wider than the image.
     */
    public static void drawRegion(PolygonSpriteBatch batch, Bitmap bm, float x, float y, int srcX, int srcY, int srcW, int srcH,
                                  float px, float py, float rotation, float sx, float sy, Point cam) {
        // The camera is subtracted from the position only. The pivot stays relative to the bitmap.
        image(batch, bm, x - cam.x, y - cam.y, srcX, srcY, srcW, srcH, px, py, rotation, sx, sy, 255, 255, 255, 255);
    }

    /** One frame of a frame animation. */
    public static void drawFrame(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float px, float py, float rotation, float sx, float sy, Point cam) {
        // The camera moves the position only, and the pivot keeps its offset from the frame's
        // corner.
        drawFrame(batch, frame, x - cam.x, y - cam.y, px, py, rotation, sx, sy);
    }

    public static void drawFrame(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float px, float py, float rotation, float sx, float sy) {
        // A null frame draws nothing, and a frame's bitmap is always drawn whole and untinted.
        if (frame != null)
            image(batch, frame.bitmap, x, y, -1, -1, -1, -1, px, py, rotation, sx, sy, 255, 255, 255, 255);
    }

    // ---- shapes --------------------------------------------------------------------------------

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a) {
        block(batch, x, y, w, h, 0, 0, 0, r, g, b, a);
    }

    public static void fillRect(PolygonSpriteBatch batch, float x, float y, float w, float h, ColorRGBA color, Point cam) {
        // The camera is subtracted so the rectangle stays fixed in world space.
        block(batch, x - cam.x, y - cam.y, w, h, 0, 0, 0, color.r, color.g, color.b, color.a);
    }

    /** A one-pixel outline. */
    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a) {
        drawRect(batch, x, y, w, h, r, g, b, a, 1);
    }

    public static void drawRect(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a, int lineWidth) {
        // All four bands lie inside the w x h box, so a larger lineWidth grows the outline inward.
        // The bands are top, bottom, left and right.
        block(batch, x, y, w, lineWidth, 0, 0, 0, r, g, b, a);
        block(batch, x, y + h - lineWidth, w, lineWidth, 0, 0, 0, r, g, b, a);
        block(batch, x, y, lineWidth, h, 0, 0, 0, r, g, b, a);
        block(batch, x + w - lineWidth, y, lineWidth, h, 0, 0, 0, r, g, b, a);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int width, int r, int g, int b, int a) {
        // From (0, 0) to (3, 4) this gives length 5 and an angle of about 53.13 degrees.
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float angle = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        // The block starts half a width above y1 with pivot (0, width/2), which is (x1, y1), so it
        // turns about the start point and stays centred on the segment.
        block(batch, x1, y1 - width / 2f, length, width, 0, width / 2f, angle, r, g, b, a);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int width, int r, int g, int b, int a, Point cam) {
        drawLine(batch, x1 - cam.x, y1 - cam.y, x2 - cam.x, y2 - cam.y, width, r, g, b, a);
    }

    /** A line of length from (x, y) at angle degrees. */
    public static void drawRay(PolygonSpriteBatch batch, float x, float y, float angle, float length, Point cam) {
        double radians = Math.toRadians(angle);
        // A ray is always 2 pixels wide and opaque red.
        drawLine(batch, x, y, x + (float) Math.cos(radians) * length, y + (float) Math.sin(radians) * length, 2, 255, 0, 0, 255, cam);
    }

    /** A circle outline of segments straight lines. */
    public static void drawCircle(PolygonSpriteBatch batch, Point center, float radius, int width, int segments, int r, int g, int b, int a, Point cam) {
        // Fewer than 3 segments are raised to 3, which draws a triangle.
        int n = Math.max(3, segments);
        for (int i = 0; i < n; i++) {
            // Segment i runs from angle 2πi/n to 2π(i+1)/n, so the last segment ends at 2π and
            // closes the circle.
            double a1 = 2 * Math.PI * i / n, a2 = 2 * Math.PI * (i + 1) / n;
            drawLine(batch, center.x + (float) Math.cos(a1) * radius, center.y + (float) Math.sin(a1) * radius,
                    center.x + (float) Math.cos(a2) * radius, center.y + (float) Math.sin(a2) * radius, width, r, g, b, a, cam);
        }
    }

    /** The closed outline through the first count (x, y) pairs of points, moved by (offsetX, offsetY). */
    public static void drawPolygon(PolygonSpriteBatch batch, float[] points, int lineWidth, int count, int r, int g, int b, int a, float offsetX, float offsetY) {
        for (int i = 0; i < count; i++) {
            // Wrapping j to 0 joins the last point back to the first. A count of 0 draws nothing.
            int j = (i + 1) % count;
            drawLine(batch, points[i * 2] + offsetX, points[i * 2 + 1] + offsetY, points[j * 2] + offsetX, points[j * 2 + 1] + offsetY, lineWidth, r, g, b, a);
        }
    }

    /** A small square marking a point. */
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        // A 4x4 square centred on (x, y), opaque red.
        block(batch, x - 2, y - 2, 4, 4, 0, 0, 0, 255, 0, 0, 255);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, ColorRGBA color) {
        block(batch, x - 2, y - 2, 4, 4, 0, 0, 0, color.r, color.g, color.b, color.a);
    }

    public static void drawPointWithOffset(PolygonSpriteBatch batch, float x, float y, Point cam, ColorRGBA color) {
        drawPoint(batch, x - cam.x, y - cam.y, color);
    }

    // ---- text ----------------------------------------------------------------------------------

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        // Nothing is drawn when no font is loaded or the text is null.
        if (defaultFont != null && text != null)
            defaultFont.draw(text, batch, x, y);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, Point cam) {
        drawString(batch, text, x - cam.x, y - cam.y);
    }

    public static void drawScaledString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        // Like drawString, this is skipped when there is no font or no text, and scale goes to the
        // font unchanged.
        if (defaultFont != null && text != null)
            defaultFont.drawScaled(batch, text, x, y, scale);
    }
}
