/*
 * Builds a Screen event with a type, id, screen name and duration chosen by the caller. The
 * companion helpers convert a ViewType into a JSON object that holds its code under "type". They
 * also map ViewState.START to "url" and any other state to "url_exit".
 */
package app.tracking.event.model

import app.network.provider.ServiceProvider
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType
import org.json.JSONException
import org.json.JSONObject

class ScreenEvent(id: String,
                  screenName: String,
                  duration: Long,
                  type: String,
                  props: JSONObject?) : BaseEvent("Screen", props) {
    init {
        this.type = type
        this.id = id
        pageUrl = screenName
        // Unlike captureTiming, this has no zero check: if the session start is 0, time becomes
        // the raw current epoch milliseconds.
        time = System.currentTimeMillis() - ServiceProvider.sessionHandler.getSessionStartTime()
        this.duration = duration
    }

    companion object {
        fun viewTypeToJson(viewType: ViewType): JSONObject {
            val json = JSONObject()
            try {
                json.put("type", viewType.code)
            } catch (ignored: JSONException) {
            }
            return json
        }

        fun toUrlEventName(viewState: ViewState): String {
            return if (viewState == ViewState.START) {
                "url"
            } else {
                "url_exit"
            }
        }
    }

}
