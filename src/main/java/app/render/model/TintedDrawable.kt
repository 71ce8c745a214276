/*
 * Holds a drawable with an optional tint color and visibility flag.
 */
package app.render.model

import android.graphics.drawable.Drawable

class TintedDrawable(val drawable: Drawable,
                     var tintColor: Int? = null,
                     var visible: Boolean = false)
