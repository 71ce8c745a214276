/*
 * Builds a rage_click event whose generated id, page and time are replaced by those of the given
 * RageClick.
 */
package app.tracking.event.model

import app.analytics.event.RageClick
import org.json.JSONObject

class RageClickEvent(rageClick: RageClick, props: JSONObject?) : BaseEvent("RageClick", props) {
    init {
        type = "rage_click"
        id = rageClick.id
        pageUrl = rageClick.activityName
        time = rageClick.time
    }
}
