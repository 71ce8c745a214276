/*
 * Builds an unnamed error event that holds the stack trace as its value and the screen name as its
 * page.
 */
package app.tracking.event.model

import org.json.JSONObject

class CrashEvent(crashStackTrace: String, screenName: String, props: JSONObject?) : BaseEvent("", props) {
    init {
        type = "error"
        pageUrl = screenName
        value = crashStackTrace
    }
}
