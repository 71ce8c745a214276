package app.ui.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect

/**
 * Calculates the average color of a Bitmap area.
 * By average, it means it samples a 10x10 (default) grid matrix on the area and averages the pixels.
 * Fully transparent pixels are ignored.
 *
 * @param rect The area to sample while ignoring other areas. Should be within the bitmap's width and height.
 * @param steps How many samples it should take. 10 steps means a 10x10 grid.
 * @param padding How much padding to apply. If this padding makes the area too small, the step between samples falls back to 1 pixel.
 *
 * @return The average color of the area or null if no non-transparent pixel could be sampled.
 */
fun Bitmap.getAverageColor(rect: Rect? = null, steps: Int = 10, padding: Int = 0): Int? {
    // Integer division, so leftover pixels past the last full step are never sampled: a 105-pixel
    // width with 10 steps gives a step of 10, covering x 0..90.
    val stepX = ((rect?.width() ?: this.width) - (padding * 2)) / steps
    val stepY = ((rect?.height() ?: this.height) - (padding * 2)) / steps

    // A step of 0 would sample one pixel steps*steps times; 1 samples the top-left steps x steps
    // pixels instead.
    val stepXFinal = if (stepX <= 0) 1 else stepX
    val stepYFinal = if (stepY <= 0) 1 else stepY

    var redBucket = 0
    var greenBucket = 0
    var blueBucket = 0

    var validPixels = 0

    for (x in 0 until steps) {
        for (y in 0 until steps) {
            try {
                // Coordinates outside the bitmap make getPixel throw, and that sample is dropped
                // by the catch below.
                val pixel = getPixel(x * stepXFinal + (rect?.left ?: 0) + padding, y * stepYFinal + (rect?.top ?: 0) + padding)
                if (Color.alpha(pixel) == 0) continue
                redBucket += Color.red(pixel)
                blueBucket += Color.blue(pixel)
                greenBucket += Color.green(pixel)
                validPixels++
            }catch (e: Exception) {
                // Samples that cannot be read are skipped
            }
        }
    }
    // Integer division truncates each channel; the result is always fully opaque, whatever the
    // sampled alpha.
    return if (validPixels == 0) null else Color.rgb(redBucket / validPixels, greenBucket / validPixels, blueBucket / validPixels)
}
