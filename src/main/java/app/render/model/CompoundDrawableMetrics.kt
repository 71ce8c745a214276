/*
 * Pairs a gravity value with a compound drawable's bounding rectangle.
 */
package app.render.model

import android.graphics.Rect

data class CompoundDrawableMetrics(
    val gravity: Int,
    val compoundRect: Rect
)
