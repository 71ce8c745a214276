package app.ui.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.VectorDrawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import app.render.model.TintedDrawable

/**
 * Returns the bitmap of this BitmapDrawable with its color filter applied, if it has one.
 */
fun BitmapDrawable.getCorrectlyColoredBitmap(): Bitmap {
    val filter = this.colorFilter
    var bitmap = this.bitmap

    if (filter != null) {
        val paint = Paint().apply {
            colorFilter = filter
        }
        // The filter only applies when drawing, so the bitmap is redrawn through it into a new
        // ARGB_8888 copy; without a filter the drawable's own bitmap is returned, not a copy.
        bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888).apply {
            val canvas = Canvas(this)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
        }
    }

    return bitmap
}


/**
 * Converts the current state of this [VectorDrawable] to a [Bitmap]
 */
fun VectorDrawable.toBitmap(): Bitmap {
    val vectorDrawable = this
    // Throws if the intrinsic size is zero or negative, as for a vector without a declared size.
    val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
        vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Bounds are overwritten to the intrinsic size, so the drawable's previous bounds are lost
    // after this call.
    vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
    vectorDrawable.draw(canvas)
    return bitmap
}



/**
 * Returns simplified drawables of this drawable that can be individually tinted.
 *
 * Static drawables (ColorDrawable, GradientDrawable, NinePatchDrawable, ShapeDrawable and MaterialShapeDrawable) are cloned.
 * BitmapDrawable and VectorDrawable are reduced to a ColorDrawable of their average color, and [DrawerArrowDrawable] to a ColorDrawable of its paint color.
 * InsetDrawable and StateListDrawable are unwrapped. A RippleDrawable is only cloned if [cloneRipple] is true.
 *
 * Layer-Based drawables (e.g: [LayerDrawable]) also apply the layer gravity to the first simplified drawable of each layer.
 *
 * @return Drawables that can be individually tinted.
 */
fun Drawable.getSimplifiedDrawables(cloneRipple: Boolean = false): List<TintedDrawable> = when (this) {
    is RippleDrawable -> {
        if (cloneRipple) {
            val clone = cloneDrawable()
            if (clone == null) listOf() else {
                listOf(TintedDrawable(clone))
            }
        } else listOf()
    }
    is InsetDrawable -> {
        // Only the inner drawable is kept; the inset amount is not carried over.
        drawable?.getSimplifiedDrawables() ?: listOf()
    }
    is StateListDrawable -> {
        // Only the currently selected state is simplified, so the result changes with the
        // drawable's state.
        current.getSimplifiedDrawables()
    }
    is BitmapDrawable -> {
        val bitmap = getCorrectlyColoredBitmap()
        val color = bitmap.getAverageColor()
        if (color == null) listOf() else {
            val clone = ColorDrawable(color).apply {
                bounds = this@getSimplifiedDrawables.bounds
            }
            // Only the bitmap branch passes its own gravity; the other single-drawable results use
            // the default of TintedDrawable.
            listOf(TintedDrawable(clone, gravity))
        }
    }
    is ColorDrawable, is GradientDrawable, is ShapeDrawable, is NinePatchDrawable -> {
        val drawable = cloneDrawable()
        if (drawable == null) listOf() else {
            listOf(TintedDrawable(drawable))
        }
    }
    else -> if (javaClass.simpleName.contains("MaterialShapeDrawable")) {
        val drawable = cloneDrawable()
        if (drawable == null) listOf() else {
            listOf(TintedDrawable(drawable))
        }
    } else when (this) {
        is DrawerArrowDrawable -> {
            listOf(TintedDrawable(ColorDrawable(paint.color).apply { bounds = this@getSimplifiedDrawables.bounds }))
        }
        is VectorDrawable -> {
            val color = toBitmap().getAverageColor()
            if (color == null) listOf() else {
                val clone = ColorDrawable(color).apply {
                    bounds = this@getSimplifiedDrawables.bounds
                }
                listOf(TintedDrawable(clone))
            }
        }
        is LayerDrawable -> {
            val layers = mutableListOf<TintedDrawable>()
            for (i in 0 until numberOfLayers) {
                val layer = getDrawable(i)
                layer?.apply {
                    // Each layer is cloned first so setting gravity and simplifying never touches
                    // the shared layer instance.
                    val clone = cloneDrawable()
                    if (clone != null) {
                        val simplifiedLayers = clone.getSimplifiedDrawables()
                        // Only the first simplified drawable of a layer is kept, so nested layer
                        // drawables lose all but their first layer.
                        val layerDrawable = simplifiedLayers.firstOrNull()?.apply {
                            gravity = getLayerGravity(i)
                        }
                        if (layerDrawable != null) layers.add(layerDrawable)
                    }
                }
            }
            layers
        }
        else -> {
            listOf()
        }
    }
}


/**
 * Creates a new instance of this drawable from its constant state, keeping its bounds.
 */
fun Drawable.cloneDrawable(): Drawable? {
    // Null when the drawable exposes no constant state; callers then return an empty list.
    return constantState?.newDrawable()?.apply {
        bounds = this@cloneDrawable.bounds
    }
}


/**
 * Sets the tint of this drawable.
 *
 * @param color The tint of this drawable.
 */
fun Drawable.tintCompat(@ColorInt color: Int) {
    setTint(color)
}

/**
 * Applies the alpha multiplied by [View.getAlpha]
 */
fun Drawable.applyViewAlpha(view: View) {
    // Multiplies the current alpha, so calling this twice applies the view alpha twice; e.g. 255
    // with view alpha 0.5 gives 127.
    alpha = (alpha * view.alpha).toInt()
}
