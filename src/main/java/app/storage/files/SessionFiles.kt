/*
 * Builds every on-disk path for recorded sessions under the app's files directory in a "sessions"
 * folder, and reads, writes, deletes and sizes those files. Callers obtain a File through the path
 * helpers, which all funnel into sdkFile and filePath and can create the parent folder first.
 * Before writing, tryToFreeSpaceForWrite compares the sessions folder size, taken from a
 * preference-backed cache refreshed on a background executor, with free storage, and may delete
 * the oldest session. checkFilesConsistency runs once per needsReinit cycle and wipes all sessions
 * and preferences when stored settings fail validation.
 */
package app.storage.files

import android.graphics.Bitmap
import android.os.StatFs
import app.analytics.settings.DefaultAnalyticsSettings
import app.network.provider.SmartlookServices
import app.network.provider.NetworkModule
import app.storage.files.thread.ThreadUtils
import app.tracking.event.model.BaseEvent
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import json.schema.JsonConverter
import json.schema.JsonName
import json.schema.JsonSerializable
import json.schema.JsonValidator
import org.json.JSONArray
import org.json.JSONObject
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

internal object SessionFiles {

    private val separator: String = java.io.File.separator

    /**
     * Resolved once when the object is first used, so the app context must already be available at
     * that point.
     */
    private val filesDir: String = ContextExtractor.appContext().filesDir.toString()

    private val SESSIONS_ROOT_FOLDER_PATH = filesDir + separator + "sessions"

    // Created lazily on first space check
    private var cachedFolderSize: CachedFolderSize? = null

    /**
     * Snapshot of the sessions folder size together with the time it was measured; the timestamp
     * decides whether the cached value has expired.
     */
    class FolderSize(var size: Long, var timestamp: Long = System.currentTimeMillis()) : JsonSerializable {

        override fun toJson(): JSONObject {
            val json = JSONObject()
            json.put("size", size)
            json.put("timestamp", timestamp)
            return json
        }

        /**
         * Two snapshots are equal only when both size and timestamp match, so two measurements of
         * the same size taken at different times differ.
         */
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else {
                other is FolderSize && this.size == other.size && this.timestamp == other.timestamp
            }
        }

        override fun hashCode(): Int {
            var result = size.hashCode()
            result = 31 * result + timestamp.hashCode()
            return result
        }

        override fun toString(): String {
            return "FolderSize(size=$size, timestamp=$timestamp)"
        }

        companion object FolderSizeParser : JsonConverter<FolderSize> {

            override val fields: List<JsonName> = listOf(
                    JsonName("size", false),
                    JsonName("timestamp", false))

            /**
             * Both keys are read with getLong, which throws JSONException when a key is missing or
             * is not a number.
             */
            override fun convert(json: JSONObject): FolderSize {
                return FolderSize(
                        size = json.getLong("size"),
                        timestamp = json.getLong("timestamp"))
            }
        }
    }

    /**
     * Extends File with the sessions root path, so the refresh task and computeSize measure this
     * folder itself.
     */
    class CachedFolderSize(folderPath: String) : java.io.File(folderPath) {

        companion object {
            /**
             * 30 seconds; a cached size older than this is treated as stale and recomputed on the
             * caller's thread.
             */
            val cacheTimeoutMillis = TimeUnit.SECONDS.toMillis(30)
        }

        /**
         * Handle of the last background refresh; it is cancelled before any new one is submitted,
         * so at most one refresh is tracked.
         */
        private var pendingTask: Future<*>? = null
        private val refreshTask = createRefreshTask()
        private val executor: ExecutorService = ThreadUtils.createFixedPool(2, "fsize")

        /**
         * Returns folder size (using stored value) and refreshes it asynchronously.
         * In case no cached value found, returns fresh calculated size.
         */
        fun getFolderSize(): Long {
            // Any failure while reading the stored size counts as no cache, which sends the call
            // down the synchronous path.
            val cachedSize: FolderSize? =
                    try {
                        SdkPreferences.folderSize
                    } catch (t: Exception) {
                        null
                    }

            // Example: a value stored 10 s ago is returned at once and refreshed in the
            // background, while one stored 40 s ago (over 30000 ms) is recomputed now.
            return if (isCacheExpired(cachedSize)) {
                // Slow path - cache expired, calculate size now
                cancelPendingTask()
                calculateAndStoreSize()
            } else {
                // Fast path - return cached value and refresh asynchronously
                // Cancel previous pending task to avoid multiple refreshes
                cancelPendingTask()
                // Submitting after a cache hit keeps the stored value close to current for the
                // next call, which returns the older value meanwhile.
                pendingTask = executor.submit(refreshTask)

                if (cachedSize != null) {
                    cachedSize.size.also {
                        logV(LogAspect.PRIVATE, "FileUtil", "[Fast] SDK folder size loaded from cache: ${LogUtil.formatBytes(it)}")
                    }
                } else {
                    // No cache - calculate synchronously
                    calculateAndStoreSize()
                }
            }
        }

        /**
         * Runs on the executor and overwrites the stored snapshot with a fresh size and the
         * current time.
         */
        private fun createRefreshTask() = Runnable {
            SdkPreferences.saveFolderSize(FolderSize(size = computeSize(this)))
        }

        private fun cancelPendingTask() {
            pendingTask?.let {
                // Passing true interrupts the refresh if it is already running, not only if it is
                // still queued.
                it.cancel(true)
                pendingTask = null
            }
        }

        /**
         * A null snapshot always counts as expired, so the fast path in getFolderSize only runs
         * with a stored value.
         */
        private fun isCacheExpired(cachedSize: FolderSize?): Boolean {
            return cachedSize == null
                    || System.currentTimeMillis() - cachedSize.timestamp > cacheTimeoutMillis
        }

        private fun calculateAndStoreSize(): Long {
            val size = computeSize(this)
            SdkPreferences.saveFolderSize(FolderSize(size = size))
            logV(LogAspect.PRIVATE, "FileUtil", "[Slow] SDK folder size calculated: ${LogUtil.formatBytes(size)}")
            return size
        }

        /**
         * Sums the lengths of every entry found by a walk of the folder, skipping names ending in
         * ".jpg" in any letter case; a missing or null folder gives 0, and an exception mid-walk
         * is logged and returns the partial sum.
         */
        private fun computeSize(folder: java.io.File?): Long {
            var size = 0L
            if (folder != null) {
                try {
                    if (folder.exists()) {
                        // Counting all files except .jpg files
                        for (file in folder.walk().filter { !it.name.endsWith(".jpg", ignoreCase = true) }) {
                            size += file.length()
                        }
                    }
                } catch (t: Exception) {
                    LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
                }
            }
            return size
        }
    }

    /**
     * Routes to the "session" subfolder of a session, with the suffix array flattened into the
     * path by filePath.
     */
    private fun sessionFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, "session", suffixes)

    /**
     * Example: sdkFile(false, true, "abc", "video_images", arrayOf("1", "config.txt")) gives
     * filesDir/sessions/abc/video_images/1/config.txt and first creates the folder
     * filesDir/sessions/abc/video_images/1/.
     */
    fun sdkFile(isInternal: Boolean, mkdir: Boolean, vararg pathParts: Any): java.io.File {
        val fullPath = filePath(isInternal, pathParts.asList())
        if (mkdir) {
            createFolderIfNotExists(isInternal, fullPath)
        }
        return java.io.File(fullPath)
    }

    @JvmStatic
    fun sessionKeyFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, suffixes)

    /**
     * The text file is always non-internal, so only its parent record folder is created when mkdir
     * is true.
     */
    private fun sessionTxtFile(mkdir: Boolean, sessionKey: String, recordNumber: String) =
            sessionFile(false, mkdir, sessionKey, recordNumber, "session.txt")

    @JvmStatic
    fun sessionSettingFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, "session_setting", suffixes)

    @JvmStatic
    fun sessionInitInfoFile(mkdir: Boolean, sessionKey: String) =
            sessionSettingFile(false, mkdir, sessionKey, "session_init_info.txt")

    @JvmStatic
    fun sessionRecordingInfoFile(mkdir: Boolean, sessionKey: String, key: String) =
            sessionSettingFile(false, mkdir, sessionKey, key, "session_recording_info.txt")


    @JvmStatic
    fun videoImagesFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, "video_images", suffixes)

    @JvmStatic
    fun configDurationFile(mkdir: Boolean, sessionKey: String, recordNumber: String) =
            videoImagesFile(false, mkdir, sessionKey, recordNumber, "config_duration.txt")

    @JvmStatic
    fun analyticsFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, "analytics", suffixes)

    /**
     * The folder is requested as internal, so mkdir creates the record folder itself; the name
     * prefix is the current entry count, e.g. 3 existing entries give "3_analytics_data", a
     * missing folder gives "0_analytics_data".
     */
    fun analyticsDataFile(mkdir: Boolean, sessionKey: String, recordNumber: String): java.io.File {
        val folder = analyticsFile(true, mkdir, sessionKey, recordNumber)
        return java.io.File(folder, "${countFiles(folder)}_analytics_data")
    }

    @JvmStatic
    fun sessionAnalyticsFile(isInternal: Boolean, mkdir: Boolean, sessionKey: String, vararg suffixes: String) =
            sdkFile(isInternal, mkdir, sessionKey, "session", "analytics", suffixes)

    /**
     * Same numbering scheme as analyticsDataFile, but under the "session/analytics" subfolder.
     */
    fun sessionAnalyticsDataFile(mkdir: Boolean, sessionKey: String, recordNumber: String): java.io.File {
        val folder = sessionAnalyticsFile(true, mkdir, sessionKey, recordNumber)
        return java.io.File(folder, "${countFiles(folder)}_analytics_data")
    }

    @JvmStatic
    fun sessionRecordVideoFile(mkdir: Boolean, sessionKey: String, recordNumber: String) =
            videoImagesFile(false, mkdir, sessionKey, recordNumber, "session_record.mp4")

    /**
     * Snapshots are stored as numbered JPEGs, which computeSize skips when totalling the folder
     * size.
     */
    fun snapshotImageFile(mkdir: Boolean, sessionKey: String, recordNumber: Int, snapshotNumber: Int) =
            videoImagesFile(false, mkdir, sessionKey, recordNumber.toString(), "${snapshotNumber}.jpg")

    /**
     * Joins the root with each flattened part using the platform separator; an internal path also
     * ends with a separator, marking it as a folder for createFolderIfNotExists.
     */
    fun filePath(isInternal: Boolean, pathParts: List<Any>): String {
        return buildString {
            append(SESSIONS_ROOT_FOLDER_PATH)
            flattenPathParts(pathParts).forEach { path ->
                append(separator)
                append(path)
            }

            if (isInternal) {
                append(separator)
            }
        }
    }

    // Keeps String parts and String elements of array parts, in order
    private fun flattenPathParts(pathParts: List<Any?>): Array<String> {
        val parts = ArrayList<String>()
        for (part in pathParts) {
            if (part is String) {
                parts.add(part)
                continue
            }
            if (part is Array<*>) {
                for (item in part) {
                    if (item is String) {
                        parts.add(item)
                    }
                }
            }
        }
        return parts.toTypedArray()
    }

    // For a file path, returns its parent folder path ending with a separator
    private fun withTrailingSeparator(isInternal: Boolean, path: String): String =
            if (isInternal) {
                path
            } else {
                "${path.substringBeforeLast(separator)}${separator}"
            }

    /**
     * mkdirs creates all missing ancestors; any exception is logged so path creation never throws
     * to the caller.
     */
    private fun createFolderIfNotExists(isInternal: Boolean, fullPath: String) {
        try {
            java.io.File(withTrailingSeparator(isInternal, fullPath)).also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
        }
    }

    /**
     * The early return means the check runs once until needsReinit reports true again, and it is
     * marked done after any cleanup so a wipe is not repeated.
     */
    fun checkFilesConsistency() {
        val sdkPreferences = SdkPreferences
        if (!sdkPreferences.needsReinit()) {
            logD(LogAspect.CONSISTENCY, "Consistency", "SDK files and preferences consistency already checked.")
            return
        }

        // Preferences are cleared before the files are deleted, and both are removed together so
        // neither survives without the other.
        if (!sdkPreferences.hasSettledState() || !hasConsistentSessions()) {
            logI(LogAspect.CONSISTENCY, "Consistency", "SDK files and preferences are inconsistent -> removing all")
            sdkPreferences.clearAll()
            deleteAllSessions()
        } else {
            logD(LogAspect.CONSISTENCY, "Consistency", "SDK files and preferences are consistent.")
        }

        sdkPreferences.markConsistencyChecked()
    }

    /**
     * Only the first entry returned by listFiles is inspected; a missing or empty root counts as
     * consistent.
     */
    private fun hasConsistentSessions(): Boolean {
        val rootFiles = java.io.File(SESSIONS_ROOT_FOLDER_PATH).listFiles()

        return if (!rootFiles.isNullOrEmpty()) {
            isSessionConsistent(rootFiles.first())
        } else {
            // Sessions not found
            true
        }
    }

    /**
     * Missing record folders or a missing config_raw.txt count as consistent; only an existing raw
     * config is validated against the required names of the default analytics settings.
     */
    private fun isSessionConsistent(sessionDir: java.io.File): Boolean {
        val recordDir = java.io.File(sessionDir, "video_images").listFiles()?.firstOrNull()
                ?: return true

        val rawAnalyticsSettings = readFileContent(java.io.File(recordDir, "config_raw.txt")) ?: return true

        return JsonValidator.hasRequiredNames(rawAnalyticsSettings, DefaultAnalyticsSettings.defaults())
    }

    private fun getFreeMemory(): Long {
        val statFs = StatFs(filesDir)
        // Free bytes available to the app are block size multiplied by available block count for
        // the filesystem holding filesDir.
        val freeBytes = StatFsCompat.statBlockSize(statFs) * StatFsCompat.statAvailableBlocks(statFs)
        logI(LogAspect.PRIVATE, "Memory", "Free memory [${LogUtil.formatBytes(freeBytes)}]")
        return freeBytes
    }

    @JvmStatic
    fun tryToFreeSpaceForWrite(): Boolean {
        var success = true

        // The cache object is built on first call and kept, so its executor and pending-task
        // tracking are reused afterwards.
        val folderSizeCache = cachedFolderSize ?: CachedFolderSize(SESSIONS_ROOT_FOLDER_PATH)
        cachedFolderSize = folderSizeCache
        val sessionsFolderSize = folderSizeCache.getFolderSize()

        val freeMemory = getFreeMemory()

        // We don't want to use more than 20% of free memory to store SDK data
        val freeMemoryLimit = (freeMemory * 0.2).toInt()
        // ... but the limit can't exceed 200 MB
        val maxAllowedSize = minOf(200_000_000, freeMemoryLimit)
        // ... and at least 50 MB of free memory has to remain
        val minAllowedRemainingMemory = 50_000_000

        // Example: with 500 MB free, the limit is min(200 MB, 100 MB) = 100 MB, so a 120 MB
        // sessions folder triggers deletion; with 40 MB free, deletion happens regardless of
        // folder size.
        if (sessionsFolderSize > maxAllowedSize || freeMemory < minAllowedRemainingMemory) {
            // At most one session is removed per call, even if the folder is still over the limit
            // afterwards.
            success = deleteOldestSession()
        }

        logD(LogAspect.PRIVATE, "FileUtil", "tryToFreeSpaceForWrite success=[$success]")

        return success
    }

    /**
     * Picks the root entry with the smallest lastModified and refuses to delete it when its name
     * equals the current session key; any exception, including an unlistable root, yields false.
     */
    private fun deleteOldestSession(): Boolean {
        return try {
            val sessionFolder = java.io.File(SESSIONS_ROOT_FOLDER_PATH)
                    .listFiles()
                    .sortedBy { it.lastModified() }
                    .firstOrNull()

            if (sessionFolder != null && SmartlookServices.sessionHandler.currentSessionKey() != sessionFolder.name) {
                deleteFile(sessionFolder)
                true
            } else {
                // Already recording session so can't be delete!
                false
            }
        } catch (t: Exception) {
            false
        }
    }

    private fun deleteAllSessions() {
        deleteFiles(java.io.File(SESSIONS_ROOT_FOLDER_PATH).listFiles())
    }

    /**
     * An exception stops the loop, so entries after the failing one stay on disk; a null array
     * does nothing.
     */
    private fun deleteFiles(files: Array<java.io.File>?) {
        if (files != null) {
            try {
                files.forEach { deleteFile(it) }
            } catch (t: Exception) {
                LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
            }
        }
    }

    /**
     * Removes a file or a whole folder tree; a missing file is ignored and errors are logged
     * instead of thrown.
     */
    @JvmStatic
    fun deleteFile(file: java.io.File) {
        try {
            if (file.exists()) {
                file.deleteRecursively()
            }
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
        }
    }

    @JvmStatic
    fun deleteImages(folder: java.io.File) {
        deleteFiles(folder.listFiles(FileFilter { pathname -> pathname.name.endsWith("jpg") }))
    }

    @JvmStatic
    fun readFileContent(fileToRead: java.io.File): String? {
        logD(LogAspect.PRIVATE, "FileUtil", "Reading file from path=[${fileToRead.path}")
        return try {
            if (fileToRead.exists()) {
                fileToRead.readText()
            } else {
                null
            }
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
            null
        }.also { content ->
            logV(LogAspect.PRIVATE, "FileUtil", "Content read:\n${content ?: "null"}")
        }
    }

    @JvmStatic
    fun writeJsonToFile(json: JSONObject, file: java.io.File) {
        writeContentToFile(json.toString(), file)
    }

    /**
     * createNewFile leaves an existing file in place and writeText then replaces its content; only
     * IOException is caught, other exceptions reach the caller.
     */
    @JvmStatic
    fun writeContentToFile(content: String, file: java.io.File) {
        logD(LogAspect.PRIVATE, "FileUtil", "Writing file to path=[${file.path}]")
        logV(LogAspect.PRIVATE, "FileUtil", "Content to write:\n$content")
        try {
            file.createNewFile()
            file.writeText(content)

        } catch (e: IOException) {
            logW(LogAspect.PRIVATE, "FileUtil", "writeContentToFile: ${file.path} FAILED")
        }
    }

    @JvmStatic
    fun fileExists(file: java.io.File): Boolean {
        return try {
            logD(LogAspect.PRIVATE, "FileUtil", "Check if file exists: file=[${file.name} (${file.path})] exists=[${file.exists()}]")
            file.exists()
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
            false
        }
    }

    /**
     * Number of direct entries, or 0 when the folder cannot be listed; it is used as a numeric
     * prefix for new file names.
     */
    fun countFiles(folder: java.io.File): Any = folder.listFiles()?.size ?: 0L

    @JvmStatic
    fun isFolderWorthHandling(folder: java.io.File): Boolean {
        return try {
            (folder.exists() && !folder.listFiles().isNullOrEmpty()).also { isWorthHandling ->
                logD(LogAspect.PRIVATE, "FileUtil", "Check if folder is worth handling: folder=[${folder.path}] worthHandling=[$isWorthHandling]")
            }
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
            false
        }
    }

    //region Setting files
    @JvmStatic
    fun sessionRecordVideoFileAt(mkdir: Boolean, sessionKey: String, videoFileNumber: Int): java.io.File = sessionRecordVideoFile(mkdir, sessionKey, videoFileNumber.toString())

    @JvmStatic
    fun sessionFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = sessionTxtFile(mkdir, sessionKey, sessionNumber.toString())

    fun configFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = videoImagesFile(false, mkdir, sessionKey, sessionNumber.toString(), "config.txt")

    @JvmStatic
    fun configRawFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = videoImagesFile(false, mkdir, sessionKey, sessionNumber.toString(), "config_raw.txt")

    @JvmStatic
    fun configDurationFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = configDurationFile(mkdir, sessionKey, sessionNumber.toString())

    fun analyticsDataFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = analyticsDataFile(mkdir, sessionKey, sessionNumber.toString())

    fun sessionAnalyticsDataFileAt(mkdir: Boolean, sessionKey: String, sessionNumber: Int): java.io.File = sessionAnalyticsDataFile(mkdir, sessionKey, sessionNumber.toString())
    //endregion


    //region Cache reading/writing
    fun saveAnalyticsEvents(file: java.io.File, events: ArrayList<BaseEvent>) {
        logD(LogAspect.PRIVATE, "Cache", "Save analytics events to cache: path=[${file.path}]")
        val eventsJson = NetworkModule.jsonMapper.buildJsonArray(events)
        writeContentToFile(eventsJson, file)
    }

    @JvmStatic
    fun loadAnalyticsEvents(folder: java.io.File): ArrayList<BaseEvent> {
        val eventList = arrayListOf<BaseEvent>()
        logD(LogAspect.PRIVATE, "Cache", "Load analytics events from folder=[${folder.path}]")
        try {
            val files = folder.listFiles() ?: return eventList
            files.forEach { file ->
                readFileContent(file)?.let { eventsJson ->
                    eventList.addAll(BaseEvent.fromJsonArray(JSONArray(eventsJson)))
                }
            }
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "Cache", t)
        }

        return eventList
    }

    @JvmStatic
    fun loadObjectFromCache(cacheFile: java.io.File, desiredClass: Class<*>): Any? {
        val content = readFileContent(cacheFile) ?: return null
        logD(LogAspect.PRIVATE, "Cache", "Load object from cache: desiredClass=[${desiredClass.simpleName}] filePath=[${cacheFile.path}]")
        logV(LogAspect.PRIVATE, "Cache", "Cached object content:\n$content")
        return try {
            NetworkModule.jsonMapper.fromJson(content, desiredClass)
        } catch (t: Exception) {
            LogUtil.logException(LogAspect.PRIVATE, "FileUtil", t)
            null
        }
    }

    @Throws(FileNotFoundException::class)
    fun saveBitmapAsJpeg(bitmap: Bitmap, quality: Int, file: java.io.File) {
        val out = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        out.flush()
        out.close()
    }
    //endregion
}
