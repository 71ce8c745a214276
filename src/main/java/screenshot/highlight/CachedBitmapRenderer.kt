/*
 * Returns a plain bitmap of the optimal video size filled with the configured screenshot color,
 * without reading the view roots. The bitmap is kept between calls and rebuilt only when the
 * requested width or height differs, so callers get the same instance while the size stays the
 * same.
 */
package screenshot.highlight

import app.RenderSettings
import android.graphics.Bitmap
import android.graphics.Canvas
import app.popup.OptimalSize
import app.render.model.ViewRootsSize

class CachedBitmapRenderer: ScreenshotHandler() {

    private var cachedBitmap: Bitmap? = null

    override fun capture(
        viewRoots: MutableList<RootViewInfo.Root>,
        viewRootsSize: ViewRootsSize,
        optimalVideoSize: OptimalSize,
        rootViewsToDraw: BooleanArray,
        blacklistedViews: MutableList<Int>,
        whitelistedViews: MutableList<Int>,
        blacklistedClasses: MutableList<String>
    ): Bitmap {

        return getOrCreateBitmap(optimalVideoSize)
    }

    private fun getOrCreateBitmap(optimalSize: OptimalSize): Bitmap {
        if (cachedBitmap == null ||
            optimalSize.width != cachedBitmap?.width ||
            optimalSize.height != cachedBitmap?.height
        ) {
            // Example: with 720×1280 cached, a 1080×1920 request replaces it with a new bitmap,
            // and a repeat 1080×1920 request reuses that one.
            cachedBitmap = createBitmap(optimalSize)
        }
        return cachedBitmap ?: createBitmap(optimalSize)
    }

    private fun createBitmap(optimalSize: OptimalSize): Bitmap {
        val bitmap = Bitmap.createBitmap(optimalSize.width, optimalSize.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val settings = RenderSettings.instance
        canvas.drawColor(settings.screenshotColor)
        return bitmap
    }
}
