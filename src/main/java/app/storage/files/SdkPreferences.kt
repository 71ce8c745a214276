/*
 * Persists SDK settings in one private SharedPreferences file, with typed save and read helpers
 * layered over it. Objects are stored as JSON strings through JsonConversionHandler and read back
 * with getObject, while numbers, flags and raw strings use the matching preference types. Every
 * write opens its own editor and calls apply, so the in-memory value changes at once and the disk
 * write happens in the background; multi-key savers such as saveReferrer and saveCheckResponse
 * therefore issue several separate commits. Integer and long readers treat -1 as missing, which
 * the settle-timestamp reset relies on.
 */
package app.storage.files

import android.content.Context
import android.content.SharedPreferences
import app.api.payload.CheckResponse
import app.api.payload.InitResponse
import app.json.JsonConversionHandler
import app.popup.OptimalSize
import json.schema.JsonValidator
import app.render.model.SessionToVidTable
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import org.json.JSONObject

internal object SdkPreferences {

    @JvmStatic
    fun saveInitResponse(recordingSettings: InitResponse) {
        saveObject(recordingSettings, "SDK_INIT_RESPONSE")
    }

    @JvmStatic
    fun saveReferrer(referrer: String, source: String) {
        // The force flag is written first, then value and source, each in its own apply.
        saveReferrerUpdateForce(true)
        saveReferrerValue(referrer)
        saveReferrerSource(source)
    }

    @JvmStatic
    fun saveLastCheckFrameRate(value: Int) {
        saveInt(value, "LAST_CHECK_FRAMERATE")
    }

    @JvmStatic
    fun saveSdkFrameRate(value: Int) {
        saveInt(value, "SDK_FRAME_RATE")
    }

    @JvmStatic
    fun clearInitResponse() {
        removeKeys("SDK_INIT_RESPONSE")
    }

    @JvmStatic
    val dashboardVisitorUrl: String?
        get() = getRawString("SDK_DASHBOARD_VISITOR_URL")

    /**
     * Stored as an Int by saveEventTrackingMode; a missing key, or a stored code of -1, yields the
     * full-tracking code.
     */
    @JvmStatic
    val eventTrackingMode: Byte
        get() = getInteger("EVENT_TRACKING_MODE")?.toByte() ?: EventTrackingMode.FULL_TRACKING.code

    @JvmStatic
    val isExperimentalEnabled: Boolean
        get() = getBoolean("SDK_EXPERIMENTAL")

    @JvmStatic
    val isGlSurfaceCaptureEnabled: Boolean
        get() = getBoolean("GL_SURFACE_CAPTURE")

    @JvmStatic
    val initResponse: InitResponse?
        get() = getObject("SDK_INIT_RESPONSE", InitResponse::class.java) as InitResponse?

    @JvmStatic
    val internalRenderingMode: String
        get() =
            getRawString("INTERNAL_RENDERING_MODE") ?: getRawString("SERVER_INTERNAL_RENDERING_MODE")
            ?: "native"

    @JvmStatic
    val lastCheckBitrate: Int?
        get() = getInteger("LAST_CHECK_BITRATE")

    @JvmStatic
    val lastCheckFramerate: Int?
        get() = getInteger("LAST_CHECK_FRAMERATE")

    /**
     * Defaults to 2 when no rate has been saved.
     */
    @JvmStatic
    val sdkFrameRate: Int
        get() = getInt(
            "SDK_FRAME_RATE",
            2
        )

    @JvmStatic
    val videoSize: OptimalSize?
        get() = getObject("SDK_VIDEO_SIZE", OptimalSize::class.java) as OptimalSize?

    @JvmStatic
    fun saveLastCheckBitrate(value: Int) {
        saveInt(value, "LAST_CHECK_BITRATE")
    }

    fun saveLong(value: Long, key: String) {
        prefs.edit().putLong(key, value).apply()
    }

    val sessionUserImmutableProps: JSONObject?
        get() {
            // A stored string that is not valid JSON makes the constructor throw, which is caught
            // and reported as null, the same as a missing key.
            return try {
                getRawString("SESSION_USER_IMMUTABLE_PROPS")?.let { JSONObject(it) }
            } catch (e: Exception) {
                null
            }
        }

    fun saveVideoSize(videoSize: OptimalSize) {
        saveObject(videoSize, "SDK_VIDEO_SIZE")
    }

    fun getBoolean(key: String): Boolean {
        // Missing flags read as false, so every flag getter built on this starts false on a fresh
        // install.
        return prefs.getBoolean(key, false)
    }

    fun saveAnalyticsSettings(analyticsSettings: CheckResponse.AnalyticsSettings?) {
        // A null section is skipped, so the previously stored settings are kept.
        if (analyticsSettings != null) {
            saveObject(analyticsSettings, "SDK_ANALYTICS_SETTINGS")
        }
    }

    val lastSettleTimestamp: Long?
        get() = getLong("LAST_APPLICATION_SETTLE_TIMESTAMP")

    fun saveConsent(consent: CheckResponse.ActiveSession) {
        saveObject(consent, "SDK_CONSENT")
    }

    val lastKnownSdkVersion: String?
        get() = getRawString("LAST_KNOWN_SDK_VERSION")

    fun saveRecordingSettings(recordingSettings: CheckResponse.RecordingSettings?) {
        if (recordingSettings != null) {
            saveObject(recordingSettings, "SDK_RECORDING_SETTINGS")
        }
    }

    fun getInteger(key: String): Int? {
        val value = prefs.getInt(key, -1)
        // -1 doubles as the missing marker, so a genuinely stored -1 also reads back as null.
        return if (value == -1) null else value
    }

    fun saveOptions(options: CheckResponse.ProjectInfo?) {
        if (options != null) {
            saveObject(options, "SDK_OPTIONS")
            // Also records the project's rendering mode as the server fallback that
            // internalRenderingMode consults after any local override.
            saveServerInternalRenderingMode(options.renderingMode)
        }
    }

    val latestVidHash: String?
        get() = getRawString("SDK_SETTING_LATEST_VID_HASH")

    fun saveCheckResponse(checkResponse: CheckResponse) {
        // The enabled flag is always written; the visitor URL is written only when present, so an
        // absent one leaves the earlier URL in place.
        saveBoolean(checkResponse.enabled, "SDK_SETTING_ENABLED")

        if (checkResponse.visitorUrl != null) {
            saveString(checkResponse.visitorUrl, "SDK_DASHBOARD_VISITOR_URL")
        }

        // Analytics, recording and project sections are skipped when null; consent is stored
        // unconditionally.
        saveAnalyticsSettings(checkResponse.analyticsSettings)
        saveRecordingSettings(checkResponse.recordingSettings)
        saveOptions(checkResponse.projectInfo)
        saveConsent(checkResponse.activeSession)
    }

    val recordingSettings: CheckResponse.RecordingSettings?
        get() = getObject(
            "SDK_RECORDING_SETTINGS",
            CheckResponse.RecordingSettings::class.java
        ) as CheckResponse.RecordingSettings?

    fun getLong(key: String): Long? {
        val value = prefs.getLong(key, -1)
        return if (value == -1L) null else value
    }

    fun saveFolderSize(folderSize: SessionFiles.FolderSize) {
        saveObject(folderSize, "FOLDER_SIZE")
    }

    val referrerSource: String?
        get() = getRawString("REFERRER_SOURCE")

    fun saveVidHashTable(sessionToVidTable: SessionToVidTable) {
        saveObject(sessionToVidTable, "SDK_SETTING_VID_HASH_TABLE")
    }

    fun getString(key: String): String {
        // Returns the literal NOT_DEFINED for an absent key, so the result is non-null for a
        // missing setting key.
        return prefs.getString(key, "NOT_DEFINED")!!
    }

    fun saveObject(data: Any, key: String) {
        // Serializes through the shared JSON handler; getObject reverses it with the class
        // supplied by each typed getter.
        prefs.edit().putString(key, JsonConversionHandler.instance.toJson(data)).apply()
    }

    val isReferrerUpdateForced: Boolean
        get() = getBoolean("REFERRER_UPDATE_FORCE")

    fun saveSettingKey(key: String) {
        saveString(key, "SDK_SETTING_KEY")
    }

    val referrerValue: String?
        get() = getRawString("REFERRER_VALUE")

    fun getRawString(key: String): String? {
        // Unlike getString, returns null for an absent key, letting callers chain fallbacks with
        // ?:.
        return prefs.getString(key, null)
    }

    fun saveSessionUserImmutableProps(jsonObject: JSONObject?) {
        // A null object clears the key, since putString with null removes it.
        saveString(jsonObject?.toString(), "SESSION_USER_IMMUTABLE_PROPS")
    }

    val sdkFramework: String?
        get() = getRawString("SDK_FRAMEWORK")

    fun saveCrashlyticsEnabled(value: Boolean) {
        saveBoolean(value, "CRASHLYTICS_ENABLED")
    }

    val sdkFrameworkPluginVersion: String?
        get() = getRawString("SDK_FRAMEWORK_PLUGIN_VERSION")

    fun saveBoolean(value: Boolean, key: String) {
        prefs.edit().putBoolean(key, value).apply()
    }

    val sdkFrameworkVersion: String?
        get() = getRawString("SDK_FRAMEWORK_VERSION")

    fun removeKeys(vararg key: String) {
        with(prefs.edit()) {
            // All removals go into one editor and are applied together.
            key.forEach { remove(it) }
            apply()
        }
    }

    val options: CheckResponse.ProjectInfo?
        get() = getObject(
            "SDK_OPTIONS",
            CheckResponse.ProjectInfo::class.java
        ) as CheckResponse.ProjectInfo?

    val isStoredDataValid: Boolean
        get() = isListValid("FOLDER_SIZE", SessionFiles.FolderSize.necessaryProperties) &&
                isListValid("SDK_VIDEO_SIZE", OptimalSize.necessaryProperties) &&
                isListValid("SDK_INIT_RESPONSE", InitResponse.necessaryProperties) &&
                isListValid(
                    "SDK_ANALYTICS_SETTINGS",
                    CheckResponse.AnalyticsSettings.necessaryProperties
                ) &&
                isListValid(
                    "SDK_RECORDING_SETTINGS",
                    CheckResponse.RecordingSettings.necessaryProperties
                ) &&
                isListValid("SDK_OPTIONS", CheckResponse.ProjectInfo.necessaryProperties) &&
                isListValid("SDK_CONSENT", CheckResponse.ActiveSession.necessaryProperties)

    /**
     * Checks that the JSON stored under key contains every name in list, passing an empty string
     * when the key is absent. isStoredDataValid chains these checks with &&, stopping at the first
     * key that fails.
     */
    fun isListValid(key: String, list: List<String>): Boolean {
        return JsonValidator.hasRequiredNames(prefs.getString(key, ""), list)
    }

    fun saveApplicationStartTimestamp(value: Long) {
        saveLong(value, "APPLICATION_START_TIMESTAMP")
    }

    fun saveUserIdentifier(identifier: String) {
        saveString(identifier, "SESSION_USER_IDENTIFIER")
    }

    fun saveString(value: String?, key: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun saveSessionUserProps(jsonObject: JSONObject?) {
        saveString(jsonObject?.toString(), "SESSION_USER_PROPS")
    }

    fun saveExperimental(value: Boolean) {
        saveBoolean(value, "SDK_EXPERIMENTAL")
    }

    val settingKey: String
        get() = getString("SDK_SETTING_KEY")

    val vidHashTable: SessionToVidTable?
        get() = getObject(
            "SDK_SETTING_VID_HASH_TABLE",
            SessionToVidTable::class.java
        ) as SessionToVidTable?

    val sessionUserProps: JSONObject?
        get() {
            return try {
                getRawString("SESSION_USER_PROPS")?.let { JSONObject(it) }
            } catch (e: Exception) {
                null
            }
        }

    fun saveApplicationSettleTimestamp(value: Long) {
        saveLong(value, "LAST_APPLICATION_SETTLE_TIMESTAMP")
    }

    fun resetSettleTimestamp() {
        // Writing -1 makes getLong, and so settleTimestamp and lastSettleTimestamp, return null.
        saveLong(-1, "LAST_APPLICATION_SETTLE_TIMESTAMP")
    }

    fun saveGlobalImmutableProps(globalImmutableProperties: String) {
        saveString(globalImmutableProperties, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
    }

    fun clearSettleTimestamp() {
        saveLong(-1, "LAST_APPLICATION_SETTLE_TIMESTAMP")
    }

    fun saveGlSurfaceCapture(value: Boolean) {
        saveBoolean(value, "GL_SURFACE_CAPTURE")
    }

    fun needsReinit(): Boolean {
        // True when no version was saved yet, when the saved version differs from
        // DeviceInfo.sdkVersion, or when the consistency flag is unset; for example a fresh
        // install with no stored version reinitializes.
        return (DeviceInfo.sdkVersion != lastKnownSdkVersion) || !isConsistencyChecked
    }

    val settleTimestamp: Long?
        get() = getLong("LAST_APPLICATION_SETTLE_TIMESTAMP")

    fun clearAll() {
        // Removes every key in the file, including the version and consistency markers, so
        // needsReinit returns true afterwards.
        prefs.edit().clear().apply()
    }

    fun saveGlobalProps(globalProperties: String) {
        saveString(globalProperties, "ANALYTICS_GLOBAL_PROPS")
    }

    fun clearGlobalProps() {
        // Removes both property keys in a single commit.
        removeKeys("ANALYTICS_GLOBAL_PROPS", "ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
    }

    fun saveIdentifyDone(value: Boolean) {
        saveBoolean(value, "IDENTIFY_ALREADY_DONE")
    }

    fun markConsistencyChecked() {
        // Read by isConsistencyChecked; until this is called, needsReinit keeps returning true.
        saveBoolean(true, "CONSISTENCY_CHECKED")
    }

    val applicationStartTimestamp: Long?
        get() = getLong("APPLICATION_START_TIMESTAMP")

    fun saveInternalRenderingMode(value: String?) {
        // A local mode stored here takes precedence over the server-provided one when
        // internalRenderingMode is read; null removes it.
        saveString(value, "INTERNAL_RENDERING_MODE")
    }

    fun saveReferrerUpdateForce(value: Boolean) {
        saveBoolean(value, "REFERRER_UPDATE_FORCE")
    }

    val consent: CheckResponse.ActiveSession?
        get() = getObject(
            "SDK_CONSENT",
            CheckResponse.ActiveSession::class.java
        ) as CheckResponse.ActiveSession?

    fun saveLastKnownSdkVersion(version: String) {
        // Compared with DeviceInfo.sdkVersion in needsReinit, so any other stored value keeps it
        // returning true.
        saveString(version, "LAST_KNOWN_SDK_VERSION")
    }

    fun saveLatestVidHash(vidHash: String) {
        saveString(vidHash, "SDK_SETTING_LATEST_VID_HASH")
    }

    val isConsistencyChecked: Boolean
        get() = getBoolean("CONSISTENCY_CHECKED")

    fun saveReferrerSource(key: String) {
        saveString(key, "REFERRER_SOURCE")
    }

    val isCrashlyticsEnabled: Boolean
        get() = getBoolean("CRASHLYTICS_ENABLED")

    val userIdentifierValue: String?
        get() = getRawString("SESSION_USER_IDENTIFIER")

    val prefs: SharedPreferences
        get() {
            // Looked up on every access rather than cached; the framework returns the same
            // instance for a given name.
            return ContextExtractor.appContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE)
        }

    fun saveReferrerValue(key: String) {
        saveString(key, "REFERRER_VALUE")
    }

    val folderSize: SessionFiles.FolderSize?
        get() = getObject("FOLDER_SIZE", SessionFiles.FolderSize::class.java) as SessionFiles.FolderSize?

    fun saveSdkFramework(value: String) {
        saveString(value, "SDK_FRAMEWORK")
    }

    fun getInt(key: String, defaultValue: Int): Int {
        // Unlike getInteger, returns defaultValue only for an absent key and never maps a stored
        // -1 to it.
        return prefs.getInt(key, defaultValue)
    }

    val globalImmutableProps: String?
        get() = getRawString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS")

    fun getObject(key: String, clazz: Class<*>): Any? {
        // A missing key is passed to the JSON handler as an empty string; the caller casts the
        // result to the expected type.
        return JsonConversionHandler.instance.fromJson(prefs.getString(key, ""), clazz)
    }

    fun saveSdkFrameworkPluginVersion(value: String) {
        saveString(value, "SDK_FRAMEWORK_PLUGIN_VERSION")
    }

    fun saveEventTrackingMode(value: Byte) {
        // The byte widens to Int for storage, so negative codes keep their sign.
        saveInt(value.toInt(), "EVENT_TRACKING_MODE")
    }

    val globalProps: String?
        get() = getRawString("ANALYTICS_GLOBAL_PROPS")

    fun saveSdkFrameworkVersion(value: String) {
        saveString(value, "SDK_FRAMEWORK_VERSION")
    }

    fun saveInt(value: Int, key: String) {
        prefs.edit().putInt(key, value).apply()
    }

    fun saveServerInternalRenderingMode(value: String) {
        // Overwritten by every saveOptions call that has non-null project info.
        saveString(value, "SERVER_INTERNAL_RENDERING_MODE")
    }

    fun saveApplicationDurationInBackground(value: Long) {
        saveLong(value, "APPLICATION_DURATION_IN_BACKGROUND")
    }

    val isIdentifyDone: Boolean
        get() = getBoolean("IDENTIFY_ALREADY_DONE")
}
