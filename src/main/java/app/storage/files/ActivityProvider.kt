/*
 * Gets the Unity player's current activity through reflection, logging and returning null instead
 * of throwing when the class or field can't be read.
 */
package app.storage.files

import android.app.Activity
import com.smartlook.sdk.smartlook.util.annotations.LogAspect

internal object ActivityProvider {
    fun getActivity(): Activity? =
        try {
            // Any reflection failure lands in the catch below, including a null field value, since
            // casting null to Activity throws.
            getUnityActivity()
        } catch (e: Exception) {
            Logger.i(LogAspect.PRIVATE, "ActivityUtils", "Could not obtain build related activity!")
            null
        }

    // Unity exposes its current activity through a static field on UnityPlayer
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchFieldException::class
    )
    fun getUnityActivity(): Activity =
        Class.forName("com.unity3d.player.UnityPlayer")
            .getDeclaredField("currentActivity")[null] as Activity
}
