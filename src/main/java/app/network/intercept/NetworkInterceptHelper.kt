/*
 * Turns the outcome of an intercepted network request into a NetworkRecord and passes it to the
 * session handler, but only when the stored SDK options enable network recording. interceptOk and
 * interceptError differ only in the status string they give recordRequest.
 */
package app.network.intercept

import app.network.parse.RequestParser
import app.network.provider.ServiceLocator
import app.network.record.NetworkRecord
import app.storage.files.Logger
import app.storage.files.SdkPreferences
import app.tracking.SessionHandler
import app.tracking.event.TrackingHandler
import com.smartlook.sdk.smartlook.util.annotations.LogAspect

class NetworkInterceptHelper {

    /**
     * Resolved from ServiceLocator on first use, not when the helper is constructed.
     */
    private val sessionHandler: SessionHandler by lazy { ServiceLocator.sessionHandler }

    private val tracker: TrackingHandler by lazy { ServiceLocator.tracker }

    companion object {
        private const val LOG_TAG = "InterceptHelper"
    }

    /** Intercepting API */

    fun interceptError(start: Long, end: Long, requestData: RequestParser) {
        // Null options count as disabled, because a null compared with true is false, so the
        // message is logged instead.
        if (SdkPreferences.options?.isRecordNetwork == true) {
            recordRequest(start, end, "error", requestData)
        } else {
            Logger.log(LogAspect.NETWORK_INTERCEPTING, LOG_TAG, "Cannot intercept because recordNetwork != true")
        }
    }

    fun interceptOk(start: Long, end: Long, requestData: RequestParser) {
        if (SdkPreferences.options?.isRecordNetwork == true) {
            recordRequest(start, end, "ok", requestData)
        } else {
            Logger.log(LogAspect.NETWORK_INTERCEPTING, LOG_TAG, "Cannot intercept because recordNetwork != true")
        }
    }

    /** Internal methods */

    private fun recordRequest(start: Long, end: Long, status: String, requestData: RequestParser) {
        // The start and end times go through unchanged, with status either "ok" or "error".
        val networkRecord = NetworkRecord(start, end, status, requestData)
        sessionHandler.track(networkRecord)
    }
}
