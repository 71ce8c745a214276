/*
 * Renders every window root onto one bitmap sized to the combined roots. For each root in list
 * order, it first darkens everything already drawn by that window's dim amount. It then builds a
 * rendering list with the subclass's filter and hands it to the subclass's drawRoot, so later
 * roots paint over earlier ones.
 */
package screenshot.highlight

import android.graphics.Bitmap
import android.graphics.Canvas
import app.popup.OptimalSize
import app.render.model.RenderingListItem
import app.render.model.ViewFilter
import app.render.model.ViewRootsSize
import app.ui.util.ViewUtils
import app.render.util.getDimAlpha

abstract class BaseRootRenderer : ScreenshotHandler() {
    override fun capture(
        viewRoots: MutableList<RootViewInfo.Root>,
        viewRootsSize: ViewRootsSize,
        optimalVideoSize: OptimalSize,
        rootViewsToDraw: BooleanArray,
        blacklistedViews: MutableList<Int>,
        whitelistedViews: MutableList<Int>,
        blacklistedClasses: MutableList<String>
    ): Bitmap {

        // ARGB_8888 uses four bytes per pixel, so a 1080×2400 area takes about 10.4 MB.
        val screenshot = Bitmap.createBitmap(viewRootsSize.width, viewRootsSize.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screenshot)

        viewRoots.forEachIndexed { index, root ->

            // Draw dim
            drawWindowDim(root, canvas)

            var renderingItems = ViewUtils.buildRenderingList(root.view, createFilter())

            // Draw view rect
            drawRoot(screenshot, canvas, index, renderingItems)
        }

        return screenshot
    }

    private fun drawWindowDim(root: RootViewInfo.Root, canvas: Canvas) {
        with(root) {
            val dim = lp.getDimAlpha()
            if (dim != null) {
                // Covers the whole canvas in black at the dim alpha before this root's views are
                // drawn, so only the roots beneath it are darkened.
                canvas.drawARGB(dim.toInt(), 0, 0, 0)
            }
        }
    }

    abstract fun drawRoot(
        screenshot: Bitmap,
        canvas: Canvas,
        index: Int,
        renderingItems: MutableList<RenderingListItem>
    )

    abstract fun createFilter(): ViewFilter
}
