/*
 * Reports display size, density and orientation from system resources. Width and height come from
 * the system display metrics until cacheRealSize stores the activity display's real size. After
 * that, getScreenWidth, getScreenHeight and getDiagonal use the stored values.
 */
package app.storage.files

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.util.TypedValue
import kotlin.math.hypot

internal object ScreenMetrics {
    @JvmStatic
    fun getDisplayHeight(): Int =
        when (Resources.getSystem().configuration.orientation) {
            // In landscape the width is taken, so the portrait height is returned: a landscape
            // 1920x1080 display still gives 1920.
            Configuration.ORIENTATION_LANDSCAPE -> Resources.getSystem().displayMetrics.widthPixels
            else -> Resources.getSystem().displayMetrics.heightPixels
        }

    fun getDiagonal(): Float =
        hypot(getScreenWidth().toDouble(), getScreenHeight().toDouble()).toFloat()

    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            Resources.getSystem().displayMetrics
        )

    /**
     * A value of -1 means not yet cached; cacheRealSize sets both fields together.
     */
    @JvmField
    var cachedWidth: Float = -1f
    @JvmField
    var cachedHeight: Float = -1f

    @TargetApi(17)
    fun cacheRealSize(activity: Activity) {
        // Runs only while both fields are unset, so later calls keep the first size measured, even
        // after rotation.
        if (cachedWidth == -1f && cachedHeight == -1f) {
            val realSize = Point()
            activity.windowManager.defaultDisplay.getRealSize(realSize)
            cachedWidth = realSize.x.toFloat()
            cachedHeight = realSize.y.toFloat()
        }
    }

    fun getDensity(): Float = Resources.getSystem().displayMetrics.density

    fun getOrientation(): Int? =
        when (Resources.getSystem().configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> 1
            Configuration.ORIENTATION_PORTRAIT -> 0
            else -> null
        }

    fun getScreenHeight(): Float =
        if (cachedHeight != -1f) cachedHeight else Resources.getSystem().displayMetrics.heightPixels.toFloat()

    fun getScreenWidth(): Float =
        if (cachedWidth != -1f) cachedWidth else Resources.getSystem().displayMetrics.widthPixels.toFloat()
}
