/*
 * Base for screenshot strategies. takeScreenshot checks the input, marks a rendering as in
 * progress, delegates to the subclass's capture and clears the mark afterwards. resolveHandler
 * picks one of the ServiceLocator handlers from the stored rendering mode, and isRendering lets
 * other code ask whether a capture is running.
 */
package screenshot.highlight

import android.graphics.Bitmap
import app.provider.ServiceLocator
import app.popup.OptimalSize
import app.render.model.ViewRootsSize
import app.storage.files.SdkPreferences
import java.util.concurrent.atomic.AtomicBoolean

abstract class ScreenshotHandler {
    fun takeScreenshot(
        viewRoots: MutableList<RootViewInfo.Root>,
        viewRootsSize: ViewRootsSize,
        optimalVideoSize: OptimalSize,
        rootViewsToDraw: BooleanArray,
        blacklistedViews: MutableList<Int>,
        whitelistedViews: MutableList<Int>,
        blacklistedClasses : MutableList<String>
    ): Bitmap {
        if (viewRoots.isEmpty()) {
            throw Exception("View roots cannot be empty!")
        }

        // The flag lives in the companion, so it is shared by all handler instances.
        renderingFlag.set(true)

        return try {
            capture(viewRoots, viewRootsSize,optimalVideoSize, rootViewsToDraw, blacklistedViews, whitelistedViews, blacklistedClasses)
        } finally {
            renderingFlag.set(false)
        }
    }

    abstract fun capture(
        viewRoots: MutableList<RootViewInfo.Root>,
        viewRootsSize: ViewRootsSize,
        optimalVideoSize: OptimalSize,
        rootViewsToDraw: BooleanArray,
        blacklistedViews: MutableList<Int>,
        whitelistedViews: MutableList<Int>,
        blacklistedClasses : MutableList<String>
    ): Bitmap


    companion object {
        private val renderingFlag = AtomicBoolean(false)

        fun resolveHandler(): ScreenshotHandler {
            val mode = SdkPreferences.getInternalRenderingMode()
            val isSettingsNoRendering = SdkPreferences.getInstance().recordingSettings?.noRendering ?: false
            return when {
                // The no-rendering choice wins over the mode string: the settings flag selects it
                // even when the mode is "native", and a missing recordingSettings counts as false.
                mode == "no_rendering" || isSettingsNoRendering -> ServiceLocator.noRenderingScreenshotHandler
                mode == "native" -> ServiceLocator.nativeScreenshotHandler
                mode == "blueprint" -> ServiceLocator.blueprintScreenshotHandler
                mode == "icon_blueprint" -> ServiceLocator.iconBlueprintScreenshotHandler
                mode == "wireframe" -> ServiceLocator.wireframeScreenshotHandler
                else -> {
                    // Any other mode string throws instead of falling back to a default.
                    throw Exception("Cannot obtain screenshot handler for \"$mode\" rendering mode")
                }
            }
        }

        fun isRendering() = renderingFlag.get()
    }
}
