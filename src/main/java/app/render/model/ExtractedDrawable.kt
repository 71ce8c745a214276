/*
 * Holds a drawable and a flag, false by default, marking image-view origin.
 */
package app.render.model

import android.graphics.drawable.Drawable

data class ExtractedDrawable(
        val drawable: Drawable,
        val isImageViewDrawable: Boolean = false
)
