/*
 * Runs the session start sequence against the REST backend. A check call comes first, and when it
 * returns a visitor id the code saves settings, may send a visitor identification, then sends an
 * init call with record order "0". Each response goes either to the live sessionHandler or, when
 * isFallback is true, to cacheHandler; both are inherited from SessionProvider. In the
 * non-fallback path a failure schedules a retry on sessionHandler after a 4 second delay, but only
 * while a session exists and is not stopped. In the fallback path a failure is reported to
 * cacheHandler. Separate entry points send visitor identification and referrer updates, each gated
 * by flags in SdkPreferences.
 */
package app.upload

import android.os.Handler
import app.recorder.sdk.core.analytics.MemorySession
import app.recorder.sdk.core.analytics.logging.internal.SessionLogger
import app.net.request.ApiResponseHandler
import app.recorder.sdk.core.api.RestHandler
import app.api.payload.CheckRequest
import app.api.payload.CheckResponse
import app.api.payload.IdentifyRequest
import app.api.payload.IdentifyResponse
import app.api.payload.InitRequest
import app.api.payload.InitResponse
import app.api.payload.UpdateRequest
import http.headers.QueryParam
import app.network.provider.NetworkModule
import app.recorder.sdk.core.di.ServiceLocator
import app.recorder.sdk.core.util.JsonUtils
import app.recorder.sdk.core.util.Logger
import app.storage.files.RenderingModeValidator
import app.storage.files.SdkPreferences
import app.recorder.sdk.core.util.VisitorUtils
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import java.util.concurrent.TimeUnit

class RecorderApiHandler : SessionProvider() {

    /**
     * Resolved lazily, so NetworkModule is first consulted when a request is actually sent.
     */
    private val restHandler: RestHandler by lazy { NetworkModule.restHandler }
    private val visitorUtils: VisitorUtils by lazy { ServiceLocator.Instance.visitorUtils }

    /**
     * Builds the check request from the setting key, the vid stored for sessionName, the user
     * identifier and the user properties; the listener below decides what happens next.
     */
    fun startRecording(isFallback: Boolean, sessionName: String) {
        class CheckResponseListener : ApiResponseHandler.ResponseListener<CheckResponse> {

            override fun onSuccess(responseBody: CheckResponse) {
                // The branches are tried in order: a response with visitor id "v1" starts the
                // session even if it also reports an error, a response with no visitor id and an
                // error retries, and any other response is only stored.
                when {
                    responseBody.visitorId() != null -> finishSessionStart(isFallback, responseBody, sessionName)
                    responseBody.hasError() -> fallbackCheck(isFallback)
                    else -> saveSession(responseBody, isFallback)
                }
            }

            /**
             * Transport or parse failures take the same retry path as an error response.
             */
            override fun onError() {
                fallbackCheck(isFallback)
            }

        }

        val perSessionSamplingId: String? = "".ifBlank { null }
        val sdkPreferences = SdkPreferences.instance
        val request = CheckRequest(
                sessionName = sdkPreferences.settingKey,
                sessionVid = visitorUtils.getVid(sessionName),
                sessionUuid = sdkPreferences.userIdentifierValue,
                sessionUserJson = sdkPreferences.sessionUserProps,
                sessionPerSessionSamplingId = perSessionSamplingId)
        restHandler.check(request, ApiResponseHandler(CheckResponseListener()))
    }

    // Returns true when the visitor identification must not be uploaded.
    fun shouldSendVisitor(): Boolean {
        // True if any of these holds: the current session has no vid, there is no user identifier,
        // identify already succeeded, or consent is missing or not granted; a null consent counts
        // as not granted.
        return sessionHandler.sessionName.let { sessionName ->
            visitorUtils.getVid(sessionName).isNullOrEmpty()
        } || SdkPreferences.instance.let { preferences ->
            preferences.userIdentifierValue.isNullOrEmpty() || preferences.isIdentifyDone || !(preferences.consent?.isGranted() ?: false)
        }
    }

    private fun uploadVisitorData() {
        if (shouldSendVisitor()) {
            return
        }
        // Immutable and mutable user properties are merged into one JSON that is sent as the
        // visitor's properties.
        val visitorUserProperties = JsonUtils.merge(
                SdkPreferences.instance.sessionUserImmutableProps,
                SdkPreferences.instance.sessionUserProps,
                true
        )
        // The vid is non-null here because shouldSendVisitor returns true, and this method returns
        // early, when it is null or empty.
        val request = IdentifyRequest(
                visitorUtils.getVid(sessionHandler.sessionName)!!,
                SdkPreferences.instance.userIdentifierValue,
                visitorUserProperties
        )
        restHandler.identify(request, ApiResponseHandler(ResetSessionCallback()))
    }

    /**
     * A successful identify sets the flag that makes shouldSendVisitor return true, so later calls
     * skip the upload; on error the flag stays unset and a later call tries again.
     */
    private class ResetSessionCallback: ApiResponseHandler.ResponseListener<IdentifyResponse> {

        override fun onError() {
            // nothing
        }

        override fun onSuccess(responseBody: IdentifyResponse) {
            SdkPreferences.instance.saveIdentifyDone(true)
        }

    }

    /**
     * Sends a referrer update only while the force flag is set; on success ResetFlagCallback
     * clears that flag, so further calls do nothing until it is set again.
     */
    fun sendSessionUpdate() {
        val session = sessionHandler.currentSession()
        if (isSessionInvalid(session)) {
            return
        }
        createUploadRequest(session)?.let {
            restHandler.update(it, ApiResponseHandler(ResetFlagCallback()))
        }
    }

    /**
     * Returns null, and nothing is sent, when either the session id or the check response's
     * visitor id is null or empty.
     */
    private fun createUploadRequest(session: MemorySession): UpdateRequest? {
        val sid = session.sessionId()
        val svid = session.checkResponse().visitorId()

        val returnRequest = (!sid.isNullOrEmpty() && !svid.isNullOrEmpty())
        return if (returnRequest) {
            val sdkPreferences = SdkPreferences.instance
            // The session id goes into sid and the visitor id into key.
            UpdateRequest(sid = sid, key = svid, referrer = sdkPreferences.referrerValue, referrerSource = sdkPreferences.referrerSource)
        } else {
            null
        }
    }

    private class ResetFlagCallback: ApiResponseHandler.ResponseListener<IdentifyResponse> {

        override fun onError() {
            // nothing
        }

        override fun onSuccess(responseBody: IdentifyResponse) {
            SdkPreferences.instance.saveReferrerUpdateForce(false)
        }

    }

    /**
     * Used for check responses that have neither a visitor id nor an error: the response is
     * persisted, but no init call follows.
     */
    fun saveSession(checkResponse: CheckResponse, isFallback: Boolean) {
        SdkPreferences.instance.saveCheckResponse(checkResponse)
        if (!isFallback) {
            sessionHandler.handleCheckResponse(checkResponse)
        } else {
            cacheHandler.storeCheckResponse(checkResponse)
        }
    }

    /**
     * The check response is handed to sessionHandler or cacheHandler before the init call because
     * buildSessionRequest reads it back through getCurrentSessionData; if that lookup gave null,
     * no init would be sent.
     */
    fun finishSessionStart(isFallback: Boolean, checkResponse: CheckResponse, sessionName: String) {
        SdkPreferences.instance.saveCheckResponse(checkResponse)
        checkResponse.visitorId()?.let { visitorUtils.saveVid(it, sessionName) }

        // Update Session logger
        SessionLogger.update(checkResponse.recordingSettings())

        // Update rendering mode enforcer
        RenderingModeValidator.instance.enforceRenderingModePolicy(checkResponse.recordingSettings().renderingMode())

        // Identify runs asynchronously and its result does not delay the init call below.
        uploadVisitorData()

        if (!isFallback) {
            sessionHandler.handleCheckResponse(checkResponse)
        } else {
            cacheHandler.storeCheckResponse(checkResponse)
        }
        startSessionWithDefaultOrder(isFallback, sessionName)
    }

    private fun startSessionWithDefaultOrder(isFallback: Boolean, sessionName: String) {
        sendStartRequest(isFallback, sessionName, "0")
    }

    /**
     * Returns null, so no init call is made, when there is no current check response or no vid for
     * sessionName; otherwise it pairs the init body with the lookup and sid query parameters.
     */
    private fun buildSessionRequest(isFallback: Boolean, sessionName: String): Pair<InitRequest, List<QueryParam>>? {
        return getCurrentSessionData(isFallback)?.let { checkResponse ->
            val lastStoredSid = if (!isFallback) sessionHandler.lastSid() ?: SdkPreferences.initResponse?.sid else cacheHandler.storedSid()
            val apiKey = SdkPreferences.instance.settingKey
            visitorUtils.getVid(sessionName)?.let { vid ->
                Pair(
                        InitRequest(apiKey, vid, checkResponse.recordingSetup()?.setupId()),
                        listOf(
                                QueryParam("lookup", "find"),
                                QueryParam("sid", lastStoredSid ?: "")
                        )
                )
            }
        }
    }

    private fun sendStartRequest(isFallback: Boolean, sessionName: String, recordOrder: String) {
        // Keeps the request pair so that the sid that was sent can be compared with the sid the
        // server returns.
        class StartRecordingListener(private val request: Pair<InitRequest, List<QueryParam>>) : ApiResponseHandler.ResponseListener<InitResponse> {

            override fun onSuccess(responseBody: InitResponse) {
                when {
                    // Both rid and sid must be present; otherwise init fallback retries with the
                    // same record order.
                    responseBody.rid != null &&
                    responseBody.sid != null -> handleRecordingResponse(isFallback, recordOrder, responseBody, request.second.find { queryParam -> queryParam.name == "sid" }?.value)
                    else -> fallbackInit(isFallback, recordOrder)
                }
            }

            /**
             * A transport failure goes to check fallback, which restarts with order "0" rather
             * than with the current record order.
             */
            override fun onError() {
                fallbackCheck(isFallback)
            }

        }

        buildSessionRequest(isFallback, sessionName)?.let {
            restHandler.init(it.first, it.second, ApiResponseHandler(StartRecordingListener(it)))
        }
    }

    /**
     * A sid mismatch is only logged, and the response is still stored. The second parameter
     * receives the record order from sendStartRequest.
     */
    private fun handleRecordingResponse(isFallback: Boolean, sessionName: String, recordingBody: InitResponse, requestSid: String?) {
        if (requestSid != recordingBody.sid) {
            Logger.log(LogAspect.REST, "RecorderApiHandler", "Server returned different SID: lastSid=[${requestSid ?: "null"}] newSid=[${recordingBody.sid}]")
        }
        if (!isFallback) {
            // Persisting here gives buildSessionRequest a sid source when sessionHandler.lastSid()
            // is null.
            SdkPreferences.saveInitResponse(recordingBody)
            sessionHandler.handleInitResponse(recordingBody, sessionName)
        } else {
            cacheHandler.storeInitResponse(recordingBody, sessionName)
        }
    }

    /**
     * In fallback mode the failure goes to cacheHandler with no retry; otherwise the same record
     * order is retried after the delay.
     */
    private fun fallbackInit(isFallback: Boolean, sessionRecordOrder: String) {
        Logger.log(LogAspect.PRIVATE, "RecorderApiHandler", "Init rest call failed and trying to fallback!")
        if (isFallback) {
            cacheHandler.onRequestFailed()
        } else if (sessionHandler.currentSession() != null && !sessionHandler.isStopped()) {
            postDelayed2(createSidRetryTask(sessionRecordOrder))
        }
    }

    private fun fallbackCheck(isFallback: Boolean) {
        Logger.log(LogAspect.PRIVATE, "RecorderApiHandler", "Check rest call failed and trying to fallback!")
        if (isFallback) {
            cacheHandler.onRequestFailed()
        } else if (sessionHandler.currentSession() != null && !sessionHandler.isStopped()) {
            postDelayed2(createDefaultOrderRunnable())
        }
    }

    /**
     * The condition is checked again at run time because the session may stop or end during the
     * delay.
     */
    private fun createDefaultOrderRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                if (sessionHandler.currentSession() != null && !sessionHandler.isStopped()) {
                    val sessionRecordOrder = "0"
                    sessionHandler.retrySessionStart(sessionRecordOrder)
                }
            }
        }
    }

    private fun createSidRetryTask(sid: String): Runnable {
        return object : Runnable {
            override fun run() {
                if (sessionHandler.currentSession() != null && !sessionHandler.isStopped()) {
                    sessionHandler.retrySessionStart(sid)
                }
            }
        }
    }

    private fun postDelayed2(runnable: Runnable) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler().postDelayed(runnable, DELAY_MILLIS)
    }

    /**
     * True means skip. For example, with the force flag set and a session that has a check
     * response, the result is false and the update is sent.
     */
    private fun isSessionInvalid(session: MemorySession?): Boolean {
        return !SdkPreferences.instance.isReferrerUpdateForced
                || session == null
                || session.checkResponse() == null
    }

    companion object {
        /**
         * 4 seconds, which is 4000 ms.
         */
        private val DELAY_MILLIS = TimeUnit.SECONDS.toMillis(4)
    }

}
