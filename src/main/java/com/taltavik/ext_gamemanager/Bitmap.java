package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

/**
 * An image of the extension layer and its drawing helpers. Drawing uses the game's y-down
 * coordinates, so every sprite is flipped vertically and rotations are negated; colours are 0-255.
 */
public class Bitmap {

    /** Font of the helpers' text; null until initialize has loaded it. */
    public static GameFont font;
    public static boolean mipMaps;
    /** The image that marks the selected item, set by the view that shows a selection. */
    public static Bitmap current;
    public static Sprite pixel;

    public String path;
    /** True once the texture is loaded. */
    public volatile boolean ready;
    public Texture texture;
    public Sprite sprite;
    /** False for sub-bitmaps, which share their source's texture. */
    public boolean ownsTexture;

    private Bitmap() {
    }

    /**
     * Loads the image through the asset bundles. Textures are made on the GL thread, so from any
     * other thread the load is posted there and this thread waits for it.
     */
    public Bitmap(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.path = path;
        ListsToDisposeLists.addBitmap(this);
        if (ExtensionGDX.mainThreadId == 0 || Thread.currentThread().getId() == ExtensionGDX.mainThreadId) {
            load();
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        }
    }

    /**
     * Wraps a texture already made; the bitmap owns it from then on and disposes it.
     */
    public Bitmap(Texture texture) {
        this.texture = texture;
        path = texture.toString();
        sprite = new Sprite(texture);
        sprite.flip(false, true);
        ownsTexture = true;
        ready = true;
        ListsToDisposeLists.addBitmap(this);
    }

    private synchronized void load() {
        try {
            texture = new Texture(AssetsBundleManager.getBundleFile(path), mipMaps);
            if (mipMaps) texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
            else texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            sprite = new Sprite(texture);
            sprite.flip(false, true);
            ownsTexture = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ready = true;
    }

    public int getWidth() {
        return sprite == null ? 0 : sprite.getRegionWidth();
    }

    public int getHeight() {
        return sprite == null ? 0 : sprite.getRegionHeight();
    }

    public void dispose() {
        if (ownsTexture && texture != null) {
            texture.dispose();
        }
        texture = null;
        sprite = null;
    }

    /**
     * Makes the white pixel the shape helpers stretch, and loads the text font.
     */
    public static void initialize() {
        if (pixel == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            pixel = new Sprite(new Texture(pixmap));
            pixmap.dispose();
        }
        if (font == null) {
            try {
                font = new GameFont("extensionRequiredAssets/feedback/font/fonts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static TextureAtlas loadAtlas(String path) {
        TextureAtlas atlas = new TextureAtlas(AssetsBundleManager.getBundleFile(path));
        ListsToDisposeLists.addAtlas(atlas);
        return atlas;
    }

    public static void setCurrent(Bitmap bitmap) {
        current = bitmap;
    }

    public static boolean hasCurrent() {
        return current != null;
    }

    /**
     * A bitmap showing the w by h area at (x, y) of source, sharing its texture.
     */
    public static Bitmap createSubBitmap(Bitmap source, int x, int y, int w, int h) {
        Bitmap bitmap = new Bitmap();
        bitmap.path = source.path;
        bitmap.texture = source.texture;
        bitmap.ready = source.ready;
        if (source.sprite != null) {
            bitmap.sprite = new Sprite(source.texture, source.sprite.getRegionX() + x, source.sprite.getRegionY() - source.getHeight() + y, w, h);
            bitmap.sprite.flip(false, true);
        }
        return bitmap;
    }

    public static void draw(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float scale) {
        drawSprite(batch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    /**
     * Draws bitmap with its top-left corner at (x, y), turned by rotation degrees and scaled about
     * (originX, originY). With all four source values -1 the whole image is drawn, otherwise the
     * srcW by srcH area at (srcX, srcY) of it.
     */
    public static void drawSprite(PolygonSpriteBatch batch, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcW, float srcH,
                                  int r, int g, int b, int a, float originX, float originY, float rotation, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.sprite == null) return;
        Sprite sprite = bitmap.sprite;
        if (srcX != -1 || srcY != -1 || srcW != -1 || srcH != -1) {
            sprite = new Sprite(bitmap.sprite.getTexture(), (int) (bitmap.sprite.getRegionX() + srcX),
                    (int) (bitmap.sprite.getRegionY() - bitmap.getHeight() + srcY), (int) srcW, (int) srcH);
            sprite.flip(false, true);
        }
        sprite.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        sprite.setPosition(x, y);
        sprite.setOrigin(originX, originY);
        sprite.setRotation(-rotation);
        sprite.setScale(scaleX, scaleY);
        sprite.draw(batch);
    }

    public static void drawQuad(PolygonSpriteBatch batch, float x, float y, float w, float h, int r, int g, int b, int a) {
        if (pixel == null) return;
        pixel.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        pixel.setOrigin(0, 0);
        pixel.setRotation(0);
        pixel.setBounds(x, y, w, h);
        pixel.draw(batch);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int width, int r, int g, int b, int a) {
        if (pixel == null) return;
        float dx = x2 - x1;
        float dy = y2 - y1;
        pixel.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
        pixel.setBounds(x1, y1 - width / 2f, (float) Math.sqrt(dx * dx + dy * dy), width);
        pixel.setOrigin(0, width / 2f);
        pixel.setRotation((float) Math.toDegrees(Math.atan2(dy, dx)));
        pixel.draw(batch);
        pixel.setRotation(0);
    }

    /**
     * Marks a point with a 5 by 5 red square.
     */
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        drawQuad(batch, x, y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * Joins the first count points of poly (x, y pairs), moved by (dx, dy), and closes the shape.
     */
    public static void drawPolyline(PolygonSpriteBatch batch, float[] poly, int width, int count, int r, int g, int b, int a, float dx, float dy) {
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            drawLine(batch, poly[i * 2] + dx, poly[i * 2 + 1] + dy, poly[next * 2] + dx, poly[next * 2 + 1] + dy, width, r, g, b, a);
        }
    }

    /**
     * Debug text, in red.
     */
    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y) {
        drawText(batch, text, x, y, 255, 0, 0, 255, 1);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        drawText(batch, text, x, y, r, g, b, a, 1);
    }

    public static void drawText(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) {
        if (font == null) return;
        font.drawWithColor(text, batch, x, y, r, g, b, a, scale);
    }

    /**
     * Text that ends at x.
     */
    public static void drawTextRight(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        drawTextRight(batch, text, x, y, scale, 255, 255, 255, 255);
    }

    public static void drawTextRight(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a) {
        if (font == null) return;
        drawText(batch, text, x - font.measureWidth(text) * scale, y, r, g, b, a, scale);
    }

    public static int getFontHeight() {
        return font == null ? 0 : font.getLineHeight();
    }
}
