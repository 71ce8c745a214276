/*
 * Checks a flavor list for the exact string "unityLite", runs a lambda only when that flavor is
 * present, and formats dates as UTC timestamps with milliseconds.
 */
package app.storage.files

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object FlavorUtils {
    fun hasUnityLite(flavors: List<String>): Boolean {
        flavors.forEach {
            if ("unityLite" == it) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null both when the flavor is absent and when toRun itself returns null.
     */
    fun runIfUnityLite(toRun: () -> Any?, flavors: List<String>) : Any? {
        if (hasUnityLite(flavors)) {
            return toRun()
        }
        return null
    }
    fun formatUtc(date: Date): String {
        // Locale.US keeps the digits ASCII, and XXX prints a zero offset as Z.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }
}
