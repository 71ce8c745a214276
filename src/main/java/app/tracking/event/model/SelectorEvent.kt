/*
 * Builds a Selector event from a PopupAnchor by copying its id, screen, value and duration. It
 * appends name, value and screen name to elements in that order. Time is recomputed from the
 * session start.
 */
package app.tracking.event.model

import app.network.provider.ServiceProvider
import app.analytics.event.PopupAnchor
import org.json.JSONObject

class SelectorEvent(type: String, selector: PopupAnchor, props: JSONObject?) : BaseEvent("Selector", props) {
    init {
        this.type = type
        this.id = selector.id
        this.pageUrl = selector.screenName
        this.value = selector.value
        this.duration = selector.duration
        this.elements.add(selector.name)
        this.elements.add(selector.value)
        this.elements.add(selector.screenName)
        this.time = System.currentTimeMillis() - ServiceProvider.sessionHandler.getSessionStartTime()
    }
}
