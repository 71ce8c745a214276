package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.LowEndDeviceConfigManager;

/** A {@link PixmapPacker} whose page size and padding are scaled by {@link LowEndDeviceConfigManager#getScale()} and which can
 * pack Pixmaps at a given scale.
 */
public class PixmapPackerModified extends PixmapPacker implements Disposable {


    /** Creates a new PixmapPackerModified. The scaled page width and height are rounded up by {@link #T(int)}, the scaled padding
     * is at least 6.
     *
     * @param pageWidth is the Width of a page where Pixmaps will be packed.
     * @param pageHeight is the Height of a page where Pixmaps will be packed.
     * @param format is the Pixmap Format.
     * @param padding is the number of pixels that will be added around the edge of a packed Pixmap.
     * @param duplicateBorder will copy the borders of a packed Pixmap to the padding. */
    public PixmapPackerModified (int pageWidth, int pageHeight, Pixmap.Format format, int padding, boolean duplicateBorder) {
        // The size is scaled and truncated, then rounded by toPageSize. At scale 0.5, a width of 600
        // becomes 300 and then 512. A padding of 2 becomes 1 and is raised to 6.
        super(toPageSize((int) (pageWidth * LowEndDeviceConfigManager.getScale())), toPageSize((int) (pageHeight * LowEndDeviceConfigManager.getScale())), format, (int) Math.max(6, padding * LowEndDeviceConfigManager.getScale()), duplicateBorder);
    }

    /** Rounds a size up to 128, 512, 1024, 2048 or 4096. */
    public static int toPageSize(int size) {
        // 256 is never returned, so 200 becomes 512. Every size above 2048 becomes 4096, even when
        // that is smaller than the size asked for.
        if (size <= 128) {
            return 128;
        } else if (size <= 512) {
            return 512;
        } else if (size <= 1024) {
            return 1024;
        } else if (size <= 2048) {
            return 2048;
        }
        return 4096;
    }

    public void disposePageImages() {
        for (Page p : pages) {
            p.image.dispose();
        }
    }

    /** Adds the specified Pixmap, scaled by the given factor, to this packer by copying it to the next available spot in a
     * {@link Page}.
     *
     * @param name The key used to retrieve the resulting rectangle from {@link #i(String)} or null if the region
     *           shouldn't be stored by this packer.
     * @param pixmap The Pixmap to be added
     * @param scale The factor applied to the size of the Pixmap
     * @return The {@link PixmapPackerRectangle} representing the position of the added Pixmap on this PixmapPacker. `null` if the
     *         packer is disposed.
     * @throws GdxRuntimeException if the name was already packed or the scaled Pixmap is too large for a page */
    public synchronized PixmapPackerRectangle pack(String name, Pixmap pixmap, float scale) {
        if (disposed) return null;

        if (name != null && getRect(name) != null)
            // Duplicate, nothing done.
            throw new GdxRuntimeException("Pixmap has already been packed with name: " + name);

        // The scaled size is truncated. A 100x50 pixmap at scale 0.3 gives 30x15. Only this size
        // is checked against pageWidth and pageHeight.
        PixmapPackerRectangle rect = new PixmapPackerRectangle(0, 0, (int) (pixmap.getWidth() * scale), (int) (pixmap.getHeight() * scale));

        if (rect.getWidth() > pageWidth || rect.getHeight() > pageHeight)
            // Too big, nothing done.
            if (name != null) {
                throw new GdxRuntimeException("Page size too small for pixmap: " + name);
            } else {
                throw new GdxRuntimeException("Page size too small for pixmap.");
            }

        Page page = packStrategy.pack(this, name, rect);

        // Only named regions are recorded, so a null name cannot be looked up with getRect later.
        if (name != null) {
            page.rects.put(name, rect);
            page.addedRects.add(name);
        }

        // Copy pixmap.
        int x = (int) rect.x;
        int y = (int) rect.y;
        int width = (int) rect.width;
        int height = (int) rect.height;

        // Once page.dirty is set, every later call skips the direct upload for this page as well.
        if (packToTexture && !duplicateBorder && page.texture != null && !page.dirty
                && width == pixmap.getWidth() && height == pixmap.getHeight()) {
            page.texture.bind();
            Gdx.gl.glTexSubImage2D(page.texture.glTarget, 0, x, y, width, height, pixmap.getGLFormat(), pixmap.getGLType(),
                    pixmap.getPixels());
        } else {
            page.dirty = true;
        }

        page.image.setBlending(Pixmap.Blending.None);
        page.image.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), x, y, (int) (pixmap.getWidth() * scale), (int) (pixmap.getHeight() * scale));

        // Copies the border pixels to the padding area.
        if (duplicateBorder) {
            int pw = pixmap.getWidth();
            int ph = pixmap.getHeight();

            page.image.drawPixmap(pixmap, 0, 0, 1, 1, x - 1, y - 1, 1, 1);
            page.image.drawPixmap(pixmap, pw - 1, 0, 1, 1, x + width, y - 1, 1, 1);
            page.image.drawPixmap(pixmap, 0, ph - 1, 1, 1, x - 1, y + height, 1, 1);

            page.image.drawPixmap(pixmap, pw - 1, ph - 1, 1, 1, x + width, y + height, 1, 1);
            page.image.drawPixmap(pixmap, 0, 0, pw, 1, x, y - padding / 4, width, padding / 4);
            page.image.drawPixmap(pixmap, 0, ph - 1, pw, 1, x, y + height, width, padding / 4);

            page.image.drawPixmap(pixmap, 0, 0, 1, ph, x - padding / 4, y, padding / 4, height);
            page.image.drawPixmap(pixmap, pw - 1, 0, 1, ph, x + width, y, padding / 4, height);
        }

        return rect;
    }
}
