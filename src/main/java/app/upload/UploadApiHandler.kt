/*
 * Builds and sends two kinds of upload for a recorded session: a batch of analytics events and a
 * multipart video recording, both through the RecordingApi obtained from NetworkModule. Each
 * public upload method first checks the network policy, then builds a bundle of payload, parts and
 * query parameters from session files, stored ids and session data from the base class. After a
 * bundle is built, a session update is sent before the REST call. Callbacks delete the uploaded
 * files and tell cacheHandler to continue, stop or finish, so that the upload queue moves on even
 * when building or sending fails.
 */
package app.upload

import app.net.request.payload.PayloadEncoder
import android.os.Handler
import app.analytics.event.RecordData
import app.api.payload.EventsRequest
import app.api.payload.IdentifyResponse
import app.net.request.ApiResponseHandler
import app.net.request.RecordingApi
import app.net.request.RestConfig
import app.network.provider.NetworkModule
import app.network.provider.AppServices
import app.storage.files.Logger
import app.storage.files.NetworkUtils
import app.storage.files.SdkPreferences
import app.storage.files.SessionFiles
import app.storage.files.SessionManager
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import http.headers.QueryParam
import http.multipart.FilePart
import http.multipart.Part
import http.multipart.TextPart
import java.io.File
import json.schema.JsonConversionHandler
import org.json.JSONObject

internal class UploadApiHandler : SessionProvider() {

    /**
     * Each dependency is resolved from its singleton only on first access, so constructing this
     * class does not touch NetworkModule or AppServices.
     */
    private val serverLazy = lazy { NetworkModule.config }
    private val recorderApiHandlerLazy = lazy { AppServices.Instance.recorderApiHandler }
    private val restHandlerLazy = lazy { NetworkModule.restHandler }
    private val jsonConversionHandlerLazy = lazy { NetworkModule.jsonConversionHandler }
    private val visitorUtilsLazy = lazy { AppServices.Instance.visitorUtils }

    private val server: RestConfig get() = serverLazy.value
    private val recorderApiHandler: RecorderApiHandler get() = recorderApiHandlerLazy.value
    private val restHandler: RecordingApi get() = restHandlerLazy.value
    private val jsonConversionHandler: JsonConversionHandler get() = jsonConversionHandlerLazy.value
    private val visitorUtils: SessionManager get() = visitorUtilsLazy.value

    /**
     * Exceptions
     */
    private sealed class ApiException : Exception()

    /**
     * Ids are checked in the build methods and surface only as a caught Exception in the upload
     * methods.
     */
    private class MissingIdException : ApiException() // IDs are needed to upload recording data
    private class MissingSessionIdException : ApiException() // Session ID is needed to upload recording data
    private class MissingDurationException : ApiException() // Duration is needed to upload recording data

    /**
     * Utils
     */

    private data class EventsBatchBundle(
        val url: String,
        val events: List<Any>,
        val queries: List<QueryParam?>
    )

    private data class RecordingDataBundle(
        val url: String,
        val parts: List<Part>,
        val queries: List<QueryParam?>
    )

    /**
     * get Data
     */

    private fun readRecordingId(sessionName: String, recordingOrder: String) =
        run {
            /**
             * Only a null result is rejected here; the text read, trimmed of nothing, becomes both
             * the event_data text and the JSON parsed for record_data.
             */
            val textFile = SessionFiles.sessionTxtFile(false, sessionName, recordingOrder)
            SessionFiles.readContent(textFile)

        }
            ?: throw MissingSessionIdException()

    private fun readDuration(sessionName: String, recordingOrder: String): Long {
        val configDurationFile = SessionFiles.configDurationFile(false, sessionName, recordingOrder)
        val duration = SessionFiles.readContent(configDurationFile)
        if (duration.isNullOrEmpty()) {
            throw MissingDurationException()
        }
        // Surrounding whitespace is dropped before parsing, so a file holding " 1500\n" yields
        // 1500; non-numeric content throws NumberFormatException, which uploadVideoRecording
        // catches like the id exceptions.
        return duration.trim().toLong()
    }

    private fun createEventDataPart(recordingId: String): TextPart {
        return TextPart("event_data", recordingId)
    }

    private fun createVideoDataPart(sessionName: String, recordingOrder: String): FilePart {
        val file = SessionFiles.sessionRecordVideoFile(false, sessionName, recordingOrder)
        return FilePart("video_data", file)
    }

    private fun createRecordDataPart(order: String, sessionId: String): TextPart {
        // The recording id text must be a JSON object, since JSONObject throws on anything else;
        // that exception also ends in the caller's fallback.
        val recordData = RecordData.create(order, JSONObject(sessionId))
        return TextPart("record_data", jsonConversionHandler.toJson(recordData))
    }

    /**
     * Build Data
     */

    @Throws(ApiException::class)
    private fun buildEventsBatch(
        eventsRequest: EventsRequest,
        isEnabled: Boolean,
        activeSessionOrder: String,
        sessionName: String
    ): EventsBatchBundle {
        // Both the current session data and the recording session for the active order are
        // required; either being null aborts the batch.
        val sessionData = getCurrentSessionData(isEnabled)
        val recordingSession = fetchRecordingSession(isEnabled, activeSessionOrder)
        if (sessionData == null || recordingSession == null) throw MissingIdException()

        // Analytics info
        val analyticsSettings = PayloadEncoder.instance.encodeAnalytics(
            sessionData.analyticsSettings()!!.payload()
        )

        // Events
        val events: List<Any> = eventsRequest.events()

        // Queries
        val rid: String = recordingSession.rid ?: throw MissingIdException()
        // rid, sid and the visitor id are all mandatory, so a missing one throws before any
        // request is made.
        val sid: String = recordingSession.sid ?: throw MissingIdException()
        val vid: String = visitorUtils.getVid(sessionName) ?: throw MissingIdException()
        // The setting key and group are sent as they are, with no null check.
        val key: String = SdkPreferences.instance.settingKey
        val group: String = sessionData.projectInfo().group()
        val queries: List<QueryParam?> = listOf(
            QueryParam("rid", rid),
            QueryParam("sid", sid),
            QueryParam("vid", vid),
            QueryParam("key", key),
            QueryParam("group", group)
        )
        // The url field receives the string returned by encodeAnalytics for the session's
        // analytics payload.
        return EventsBatchBundle(analyticsSettings, events, queries)
    }

    /**
     * Callers catch every Exception, not only ApiException, so failures in file parsing or JSON
     * conversion take the same fallback path.
     */
    @Throws(ApiException::class)
    private fun buildRecordingDataBundle(
        isEnabled: Boolean,
        sessionName: String,
        activeSessionOrder: String
    ): RecordingDataBundle {
        // The id and duration files are read before any session lookup, so a missing file fails
        // the bundle early.
        val recordingId =
            readRecordingId(sessionName, activeSessionOrder)
        val duration =
            readDuration(sessionName, activeSessionOrder)
        val sessionData =
            getSessionDataByName(isEnabled, sessionName)
        val recordingSession =
            fetchSessionRecording(isEnabled, activeSessionOrder, sessionName)

        if (sessionData == null || recordingSession == null) throw MissingIdException()

        // Recording settings
        val recordingSettings = PayloadEncoder.instance.encodeRecording(
            sessionData.recordingSettings()!!.payload()
        )

        // Parts
        val videoDataPart = createVideoDataPart(
            sessionName,
            activeSessionOrder
        )
        val eventDataPart = createEventDataPart(recordingId)
        val recordDataPart = createRecordDataPart(
            activeSessionOrder,
            recordingId
        )
        // The multipart order is video_data, event_data, then record_data.
        val parts =
            listOf(videoDataPart, eventDataPart, recordDataPart)

        // Queries
        val group = sessionData.projectInfo().group()
        val rid = recordingSession.rid ?: throw MissingIdException()
        val vid = visitorUtils.getVid(sessionName) ?: throw MissingIdException()
        // The configured server host is passed as a query value alongside the duration read from
        // file.
        val serverHost = server.host()
        val queries = listOf(
            QueryParam("group", group),
            QueryParam("rid", rid),
            QueryParam("vid", vid),
            QueryParam("serverHost", serverHost),
            QueryParam("duration", duration)
        )
        return RecordingDataBundle(recordingSettings, parts, queries)
    }

    /**
     * Upload
     */

    fun uploadEventsBatch(
        batchFile: File?,
        batchFiles: Array<File>?,
        eventsRequest: EventsRequest,
        isEnabled: Boolean,
        recordingOrder: String,
        sessionName: String
    ) {
        // Declared outside the try so the built bundle stays usable after the catch block returns
        // on failure.
        var eventsBatch: EventsBatchBundle? = null
        // The network policy check comes first, so no files are read or deleted while uploads are
        // blocked.
        if (isUploadNotAllowed(isEnabled)) return
        try {
            eventsBatch = buildEventsBatch(
                eventsRequest,
                isEnabled,
                recordingOrder,
                sessionName
            )
        } catch (e: Exception) {
            // A batch that cannot be built is discarded and the queue told to continue, so one bad
            // batch does not stall later ones.
            cleanupBatchFile(batchFile)
            return
        }
        // The session update is sent before every events call, after the bundle is known to be
        // complete.
        prepareUppload()
        restHandler.sendEvents(
            eventsBatch.url,
            eventsBatch.events,
            eventsBatch.queries,
            ApiResponseHandler(object : ApiResponseHandler.ResponseListener<IdentifyResponse> {
                // Any successful response routes to file cleanup; the IdentifyResponse body itself
                // is not read.
                override fun onSuccess(responseBody: IdentifyResponse) {
                    onBatchUploadResponse(isEnabled, batchFile, batchFiles)
                }

                override fun onError() {
                    onBatchUploadFailed(isEnabled)
                }
            })
        )
    }

    fun uploadVideoRecording(
        sessionName: String,
        onResult: Boolean,
        recordingOrder: String
    ) {
        var recordingDataBundle: RecordingDataBundle? = null
        // When uploads are blocked, nothing is deleted and, for a true flag, the queue is stopped
        // by isUploadNotAllowed.
        if (isUploadNotAllowed(onResult)) {
            return
        }
        try {
            recordingDataBundle = buildRecordingDataBundle(onResult, sessionName, recordingOrder)
        } catch (e: Exception) {
            // A bundle that cannot be built leads to fallbackUpload, which either prunes the
            // session or finishes this recording with true.
            fallbackUpload(onResult, sessionName)
            return
        }
        prepareUppload()
        restHandler.upload(
            recordingDataBundle.url,
            recordingDataBundle.parts,
            recordingDataBundle.queries,
            object : RecordingApi.Callback<Void?> {
                override fun onResponse(responseCode: Int, o: Void?) {
                    // Handler() binds to the Looper of the thread running onResponse, so cleanup
                    // is queued on that thread rather than run inline; every responseCode takes
                    // this path.
                    Handler().post {
                        cleanupVideoFolder(sessionName, onResult, recordingOrder)
                    }
                }

                override fun onFailure(exception: Exception) {
                    // A failed upload keeps the recording files; only the queue is stopped, and
                    // only when the flag is true.
                    stopRecordingIfRequested(onResult)
                }
            })
    }

    /**
     * response handlers
     */
    private fun onBatchUploadResponse(
        isEnabled: Boolean,
        batchFile: File?,
        batchFiles: Array<File>?
    ) {
        // With the flag set, only the single batchFile is deleted before continuing the queue;
        // otherwise either batchFile or, when it is null, the whole batchFiles array is deleted
        // without continuing.
        if (isEnabled) {
            batchFile?.let { SessionFiles.deleteFile(it) }
            cacheHandler.continueUpload()
        } else {
            Logger.debug(
                LogAspect.PRIVATE,
                "UploadApiHandler",
                "Upload events batch response batchPath=[$batchFile]"
            )
            if (batchFile != null) {
                SessionFiles.deleteFile(batchFile)
            } else {
                SessionFiles.deleteFiles(batchFiles)
            }
        }
    }

    private fun onBatchUploadFailed(isEnabled: Boolean) {
        Logger.warn(
            LogAspect.PRIVATE,
            "UploadApiHandler",
            "Upload events batch rest call failed -> fallback"
        )
        // Failure deletes nothing, so the batch files remain for a later attempt.
        if (isEnabled) {
            cacheHandler.stopUpload()
        }
    }

    private fun cleanupVideoFolder(sessionId: String, onResult: Boolean, recordingOrderId: String) {
        // Both paths are built for the given session name and recording order, removing just this
        // recording's frames and session file.
        val videoFolder = SessionFiles.videoImagesFile(true, false, sessionId, recordingOrderId)
        val sessionFile = SessionFiles.sessionFile(true, false, sessionId, recordingOrderId)
        SessionFiles.deleteFile(videoFolder)
        SessionFiles.deleteFile(sessionFile)
        val videoFolderPath = videoFolder.path
        Logger.debug(LogAspect.PRIVATE, "UploadApiHandler", "videoFolderPath=[$videoFolderPath]")
        // For a false flag the session itself may be pruned, and the next recording starts only
        // while a visitor id is still stored for the session; a true flag finishes this upload
        // with false instead.
        if (!onResult) {
            deleteSessionFiles(sessionId)
            if (visitorUtils.getVid(sessionId) != null) {
                cacheHandler.uploadNextRecording()
            }
        } else {
            cacheHandler.finishRecordingUpload(false)
        }
    }

    /**
     * Utils
     */

    private fun cleanupBatchFile(batchFile: File?) {
        if (batchFile != null) {
            try {
                SessionFiles.deleteFile(batchFile)
            } catch (ignored: Exception) { }
        }
        // continueUpload runs whether or not a file was given or its deletion threw.
        cacheHandler.continueUpload()
    }

    fun deleteSessionFiles(sessionId: String) {
        val analyticsFile = SessionFiles.analyticsFile(true, false, sessionId)
        val videoImagesFile = SessionFiles.videoImagesFile(true, false, sessionId)
        // The record file is deleted and the session removed only when neither the analytics
        // folder nor the video images folder is worth handling, so a session with pending data
        // stays.
        if (!SessionFiles.isFolderWorthHandling(analyticsFile) && !SessionFiles.isFolderWorthHandling(
                videoImagesFile
            )
        ) {
            SessionFiles.deleteFile(SessionFiles.recordFile(true, false, sessionId))
            visitorUtils.removeSession(sessionId)
        }
    }

    private fun stopRecordingIfRequested(onResult: Boolean) {
        if (onResult) {
            cacheHandler.stopUpload()
        }
    }

    private fun fallbackUpload(onResult: Boolean, sessionId: String) {
        if (!onResult) {
            deleteSessionFiles(sessionId)
        } else {
            // This true argument marks the build-failure path, while a completed upload reaches
            // finishRecordingUpload with false from cleanupVideoFolder.
            cacheHandler.finishRecordingUpload(true)
        }
    }

    private fun prepareUppload() {
        recorderApiHandler.sendSessionUpdate()
    }

    private fun isUploadNotAllowed(isEnabled: Boolean): Boolean {

        val settingsOptions = SdkPreferences.instance.options
        // Upload is allowed if options permit mobile data or Wi-Fi is connected; null options
        // count as mobile not allowed, so with options null and no Wi-Fi this returns true.
        if ((settingsOptions != null && settingsOptions.isMobileAllowed) || NetworkUtils.isWifiConnected) {
            return false
        }
        Logger.debug(
            LogAspect.PRIVATE,
            "UploadApiHandler",
            "Cannot upload recording data -> no WIFI && mobile not allowed"
        )
        // Only a true flag stops the queue; a false flag just reports blocked and leaves the queue
        // untouched.
        if (isEnabled) {
            cacheHandler.stopUpload()
        }
        return true
    }
}
