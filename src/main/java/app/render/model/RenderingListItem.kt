/*
 * Holds a view with its full and visible rectangles.
 */
package app.render.model

import android.graphics.Rect
import android.view.View

data class RenderingListItem(
    val fullViewRect: Rect,
    val visibleViewRect: Rect,
    val view: View
)
