/*
 * Builds an error event named ApplicationNotResponding that stores the given trace string as its
 * value.
 */
package app.tracking.event.model

import org.json.JSONObject

class ApplicationNotRespondingEvent(startTrace: String, props: JSONObject?) : BaseEvent("ApplicationNotResponding", props) {
    init {
        type = "error"
        value = startTrace
    }

    companion object
}
