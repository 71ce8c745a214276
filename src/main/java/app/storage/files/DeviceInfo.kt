/*
 * Gathers app, device, locale and SDK identity values, mostly through getters that read Build,
 * system properties, the default time zone or SdkPreferences afresh on each call. Package info and
 * locale are different: each is produced once by a loader object passed to lazy and then reused
 * for the life of the process, so a later locale change is not seen. Stored framework values fall
 * back to a dash when unset.
 */
package app.storage.files

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.util.Locale
import java.util.TimeZone

internal object DeviceInfo {

    private val packageInfoLazy = lazy(PackageInfoLoader)

    private val localeLazy = lazy(LocaleLoader)

    /**
     * Typed Any because it yields either the package's integer version code or an empty string
     * when the package lookup returned null.
     */
    val versionCode: Any
        get() = packageInfo?.versionCode ?: ""

    val versionName: String
        get() = packageInfo?.versionName ?: ""

    val deviceName: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    val buildFingerprint: String
        get() = Build.FINGERPRINT

    val language: String
        get() = locale.language

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * Reflects over the VERSION_CODES constants, takes the name of the field at index SDK_INT,
     * then appends the number itself.
     */
    @Suppress("DEPRECATION")
    val sdkVersionName: String
        get() = Build.VERSION_CODES::class.java.fields[Build.VERSION.SDK_INT].name + " " + Build.VERSION.SDK_INT

    val packageName: String
        get() = ContextExtractor.appContext().packageName

    val sdkName: String
        get() = "unityLite"

    val sdkPackageName: String
        get() = "com.smartlook.sdk.smartlook"

    val buildType: String
        get() = "release"

    val sdkFramework: String
        get() = SdkPreferences.sdkFramework ?: "-"

    val sdkFrameworkPluginVersion: String
        get() = SdkPreferences.sdkFrameworkPluginVersion ?: "-"

    val sdkFrameworkVersion: String
        get() = SdkPreferences.sdkFrameworkVersion ?: "-"

    val sdkVersion: String
        get() = "1.6.2-unity-lite"

    val timeZoneId: String
        get() = TimeZone.getDefault().id

    val userAgent: String?
        get() = System.getProperty("http.agent")

    val userIdentifier: String?
        get() = SdkPreferences.userIdentifierValue

    val locale: Locale
        get() = localeLazy.value

    val packageInfo: PackageInfo?
        get() = packageInfoLazy.value

    object PackageInfoLoader : (() -> PackageInfo?) {

        override fun invoke(): PackageInfo? {
            return try {
                ContextExtractor.appContext().packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    object LocaleLoader : (() -> Locale) {

        @SuppressLint("NewApi")
        override fun invoke(): Locale {
            // Takes the first entry of the configuration's locale list, which is the primary
            // locale.
            return ContextExtractor.appContext().resources.configuration.locales[0]
        }
    }
}
