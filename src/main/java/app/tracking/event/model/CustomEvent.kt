/*
 * Builds a custom-type event with the given duration and stores the optional reason as its value.
 */
package app.tracking.event.model

import org.json.JSONObject

class CustomEvent(eventName: String, duration: Long, props: JSONObject?, reason: String = "") : BaseEvent(eventName, props) {
    init {
        type = "custom"
        this.duration = duration
        this.value = reason
    }
}
