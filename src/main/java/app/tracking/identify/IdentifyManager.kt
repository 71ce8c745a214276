/*
 * Stores the user identifier and user properties in SdkPreferences and schedules an identify API
 * call when they change. callIdentify proceeds only when the identify feature is enabled and
 * consent exists and is granted. It debounces: it drops any pending post and queues a new one 750
 * ms later, so a burst of changes results in one call.
 */
package app.tracking.identify

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.SdkFeatures
import app.network.provider.ServiceProvider
import app.storage.files.JsonBuilder
import app.storage.files.Logger
import app.storage.files.SdkPreferences
import app.storage.files.util.isIncludedIn
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONObject

/**
 * Manage all identify related calls and actions.
 */

class IdentifyManager {

    /**
     * Main-thread handler used by every callIdentify call, so clearing its queue cancels any
     * identify that is still waiting.
     */
    private val identifyHandler = Handler(Looper.getMainLooper())

    //region internal

    internal fun callIdentify() {
        Logger.e(LogAspect.PRIVATE, TAG, "callIdentify() called")
        if (SdkFeatures.identify.isEnabled()) {
            SdkPreferences.consent?.let {
                if (it.isGranted()) {
                    identifyHandler.removeCallbacksAndMessages(null)
                    identifyHandler.postDelayed(IdentifyRunnable, 750)
                }
            }
        }
    }

    internal fun setUserProperties(userProperties: JSONObject?, immutable: Boolean) {
        Logger.e(LogAspect.PRIVATE, TAG, "setUserProperties() called with: userProperties = [$userProperties], immutable = [$immutable]")
        if (userProperties == null) {
            Logger.e(LogAspect.PUBLIC, TAG, "User properties cannot be null/empty!")
            return
        }

        // Only this normalized copy is merged and stored; the inclusion checks below use the raw
        // input.
        val userProps = JsonBuilder.normalize(userProperties)

        if (immutable) {
            val immutableProps = SdkPreferences.getSessionUserImmutableProps()
            // Skips saving and identifying when isIncludedIn reports that the input is already
            // contained in the stored immutable properties.
            if (!isIncludedIn(userProperties, immutableProps)) {
                Logger.e(LogAspect.PRIVATE, TAG, "Immutable user properties updated.")
                val mergedMap = JsonBuilder.merge(immutableProps, userProps, true)
                SdkPreferences.saveSessionUserImmutableProps(mergedMap)
                // Clearing the identify-done flag before scheduling marks the merged data as not
                // yet sent.
                SdkPreferences.saveIdentifyDone(false)
                callIdentify()
            }
        } else {
            val normalProps = SdkPreferences.sessionUserProps
            if (!isIncludedIn(userProperties, normalProps)) {
                Logger.e(LogAspect.PRIVATE, TAG, "Mutable user properties updated.")
                val mergedMap = JsonBuilder.merge(normalProps, userProps, false)
                SdkPreferences.saveSessionUserProps(mergedMap)
                SdkPreferences.saveIdentifyDone(false)
                callIdentify()
            }
        }
    }

    //endregion

    //region implement
    //region implement identify

    fun setUserIdentifier(identifier: String) {
        Logger.e(LogAspect.PRIVATE, TAG, "setUserIdentifier() called with: identifier = [$identifier]")
        // Blank identifiers, including whitespace-only ones, are rejected without changing stored
        // state.
        if (identifier.isBlank()) {
            Logger.e(LogAspect.PUBLIC, TAG, "User identifier cannot be empty/blank!")
            return
        }

        // Setting the same identifier again does nothing, so no identify call is scheduled.
        if (identifier != SdkPreferences.getUserIdentifierValue()) {
            SdkPreferences.saveUserIdentifier(identifier)
            SdkPreferences.saveIdentifyDone(false)
            callIdentify()
        }
    }

    fun setUserProperties(properties: UserProperties) {
        // Mutable properties are applied before immutable ones. Each call may schedule identify,
        // but the debounce collapses both into one call.
        val jsons = properties.toJSONObjectPair()
        setUserProperties(jsons.mutableProperties(), false)
        setUserProperties(jsons.immutableProperties(), true)
    }

    fun setUserPropertiesFromBundle(properties: Bundle, immutable: Boolean) =
        setUserProperties(JsonBuilder.bundleToJson(properties), immutable)

    fun setUserPropertiesFromString(properties: String, immutable: Boolean) =
        setUserProperties(JsonBuilder.stringToJson(properties), immutable)

    /**
     * Wraps a single key/value pair in a new JSONObject. A repeated call with the same pair is
     * filtered out by the inclusion check.
     */
    fun setUserProperty(key: String, value: String, immutable: Boolean) {
        val obj = JSONObject()
        obj.put(key, value)
        setUserProperties(obj, immutable)
    }

    //endregion
    //endregion

    private object IdentifyRunnable : Runnable {
        /**
         * Runs on the main thread after the delay and passes the call on to the shared recorder
         * API handler's identify.
         */
        override fun run() {
            Logger.e(LogAspect.PRIVATE, TAG, "Identify API method called.")
            ServiceProvider.recorderApiHandlerShared.identify()
        }
    }

    companion object {
        private const val TAG = "Identification"
    }

}
