/*
 * Gives subclasses the session and cache handlers from ServiceLocator and chooses between them by
 * isFallback. When isFallback is false, data comes from the live sessionHandler; when it is true,
 * it comes from cacheHandler's stored responses. Each accessor returns either a check response or
 * the init response for a record order.
 */
package app.upload

import app.recorder.sdk.core.analytics.CacheHandler
import app.recorder.sdk.core.analytics.SessionHandler
import app.api.payload.CheckResponse
import app.api.payload.InitResponse
import app.recorder.sdk.core.di.ServiceLocator

abstract class SessionProvider {

    /**
     * Both handlers are looked up on first access instead of at construction.
     */
    val sessionHandler: SessionHandler by lazy { ServiceLocator.Instance.sessionHandler }
    val cacheHandler: CacheHandler by lazy { ServiceLocator.Instance.cacheHandler }
    // Provide current session data
    fun getCurrentSessionData(isFallback: Boolean): CheckResponse? {
        return if (!isFallback) sessionHandler.cachedCheckResponse() else cacheHandler.storedCheckResponse()
    }
    // Provide recording session by order
    fun fetchRecordingSession(isFallback: Boolean, recordingOrder: String): InitResponse? {
        return if (!isFallback) sessionHandler.cachedInitResponse(recordingOrder) else cacheHandler.storedInitResponse(recordingOrder)
    }
    // Provide recording session by session name and order
    fun fetchSessionRecording(isFallback: Boolean, recordingOrder: String, sessionName: String): InitResponse? {
        // When isFallback is true, sessionName is not used and the lookup is by record order only.
        return if (!isFallback) sessionHandler.getMemoryCachedSession(sessionName).initResponse(recordingOrder) else cacheHandler.storedInitResponse(recordingOrder)
    }
    // Provide session data by session name
    fun getSessionDataByName(isFallback: Boolean, sessionName: String): CheckResponse? {
        // In fallback mode sessionName is ignored as well, and cacheHandler returns its stored
        // check response.
        return if (!isFallback) sessionHandler.getMemoryCachedSession(sessionName).checkResponse() else cacheHandler.storedCheckResponse()
    }

}
