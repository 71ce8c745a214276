/*
 * Keeps non-power users from holding a restricted rendering mode by checking the effective mode
 * from SdkPreferences and clearing the local override.
 */
package app.storage.files

import com.smartlook.sdk.smartlook.util.annotations.LogAspect

internal object RenderingModeValidator {

    /**
     * Clears the locally set rendering mode when a non-power user has a restricted one set.
     */
    fun enforceRenderingModePolicy(isPowerUser: Boolean) {
        val internalRenderingMode = SdkPreferences.internalRenderingMode

        if (!isPowerUser && isRestrictedRenderingMode(internalRenderingMode)) {
            Logger.log(
                aspect = LogAspect.PUBLIC,
                logTag = "RenderingMode",
                message = "Only POWER users can change rendering mode!"
            )
            // Storing null removes the local key, so internalRenderingMode falls back to the
            // server value or native.
            SdkPreferences.saveInternalRenderingMode(null)
        }
    }

    fun isRestrictedRenderingMode(renderingMode: String?): Boolean {
        // Matching is exact and case-sensitive; null is never restricted.
        return renderingMode == "wireframe" ||
                renderingMode == "blueprint" ||
                renderingMode == "icon_blueprint"
    }
}
