/*
 * Draws each window as boxes: every item in the rendering list becomes a filled rectangle with an
 * outline. When highlighting is on, views that pass isCustomView also get their own drawable,
 * tinted white and centered inside. The filter's matches and the highlight test both use
 * isCustomView, and Space views are reported through isSpace. Paints read RenderSettings on first
 * use and are reused afterwards.
 */
package screenshot.highlight

import app.RenderSettings
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CalendarView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Space
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import app.render.model.RenderingListItem
import app.render.model.ViewFilter
import app.ui.util.ViewUtils
import app.render.util.tintCompat

class HighlightRenderer(
    private val highlightEnabled: Boolean
) : BaseRootRenderer() {

    /**
     * Settings are read once, on first draw, so later changes to RenderSettings do not reach this
     * or the other lazy paints.
     */
    private val viewStrokePaint by lazy {
        Paint().apply {
            val settings = RenderSettings.instance
            color = settings.strokeColor
            style = Paint.Style.STROKE
            strokeWidth = settings.strokeWidth
        }
    }

    private val viewFillPaint by lazy {
        Paint().apply {
            val settings = RenderSettings.instance
            color = settings.fillColor
            style = Paint.Style.FILL
        }
    }

    /**
     * Same fill as viewFillPaint plus an unshifted black shadow of shadowRadius, used only for the
     * backgrounds of roots after the first, so overlaid windows stand out from those beneath.
     */
    private val viewFillShadowPaint by lazy {
        Paint().apply {
            val settings = RenderSettings.instance
            color = settings.fillColor
            style = Paint.Style.FILL
            setShadowLayer(settings.shadowRadius, 0f, 0f, Color.BLACK)
        }
    }

    override fun drawRoot(
        screenshot: Bitmap,
        canvas: Canvas,
        index: Int,
        renderingItems: MutableList<RenderingListItem>
    ) {
        // Draw main background
        val root = renderingItems.first()
        // The first rendering item is taken as the root's background and drawn before the loop,
        // which needs a non-empty list.
        canvas.drawRect(root.visibleViewRect, if (index == 0) viewFillPaint else viewFillShadowPaint)

        for (renderingItem in renderingItems) {
            canvas.drawRect(renderingItem.visibleViewRect, viewFillPaint)
            // Stroke comes after fill so the outline stays visible on top of the item's own fill.
            canvas.drawRect(renderingItem.visibleViewRect, viewStrokePaint)

            if (highlightEnabled && isCustomView(renderingItem.view)) {
                val rect = Rect()
                val settings = RenderSettings.instance
                // Gravity.apply with CENTER gives a highlightMargin-sized square centered in the
                // visible rect. For rect (0,0,200,100) and margin 48, it yields (76,26,124,74).
                Gravity.apply(
                    Gravity.CENTER,
                    settings.highlightMargin.toInt(),
                    settings.highlightMargin.toInt(),
                    renderingItem.visibleViewRect,
                    rect
                )
                val drawable = ViewUtils.viewDrawable(renderingItem.view)
                // Views for which ViewUtils gives no drawable get only the rectangle.
                if (drawable != null) {
                    drawable.bounds = rect
                    drawable.tintCompat(Color.WHITE)
                    drawable.draw(canvas)
                }
            }
        }
    }

    override fun createFilter(): ViewFilter {
        return object : ViewFilter {
            override fun matches(view: View): Boolean {
                return isCustomView(view)
            }

            override fun isSpace(view: View): Boolean {
                return view is Space
            }
        }
    }

    /**
     * Matches by instance type, so subclasses count too (EditText and Button are TextViews). Ad
     * and map views are matched by a substring of the simple class name.
     */
    private fun isCustomView(view: View): Boolean {
        try {
            return view is WebView ||
                view is Button ||
                view is TextView ||
                view is ImageView ||
                view is EditText ||
                view is Switch ||
                view is DatePicker ||
                view is TimePicker ||
                view is ProgressBar ||
                view is VideoView ||
                view is TextureView ||
                view is SurfaceView ||
                view is CalendarView ||
                view is RatingBar ||
                view is ImageButton ||
                view is Spinner ||
                view is WebView ||
                view.javaClass.simpleName.contains("AdView") ||
                view.javaClass.simpleName.contains("MapView")
        } catch (ignored: Throwable) {
            // Any failure while inspecting the view counts as no match
            return false
        }
    }
}
