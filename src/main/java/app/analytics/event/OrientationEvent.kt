/*
 * Records a screen orientation value at a given time as a MergeableItem keyed by that orientation,
 * so events with the same value share a key, and serializes it to and from org.json with the keys
 * "time" and "orientation".
 */
package app.analytics.event

import app.render.model.MergeableItem
import app.storage.files.JsonUtils
import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONException
import org.json.JSONObject

class OrientationEvent (
    time: Long,
    var orientation: Int
) : MergeableItem<Int>(), JsonSerializable {

    /**
     * Kept private behind the getTime and setTime overrides, which are the only way MergeableItem
     * code reads or changes it.
     */
    private var time: Long = time

    override fun getKey(): Int {
        return orientation
    }

    override fun getTime(): Long {
        return time
    }

    override fun setTime(time: Long) {
        this.time = time
    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("time", getTime())
            put("orientation", orientation)
        }
    }

    override fun toString(): String {
        // Falls back to "undefined" when JsonUtils returns null.
        return JsonUtils.toJsonString(toJson()) ?: "undefined"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Equal only when both time and orientation match, so two events sharing a key can still
        // differ.
        return other is OrientationEvent && getTime() == other.getTime() && orientation == other.orientation
    }

    override fun hashCode(): Int {
        return getTime().hashCode() * 31 + orientation.hashCode()
    }

    companion object PARSER : JsonConverter<OrientationEvent> {
        @Throws(JSONException::class)
        override fun convert(json: JSONObject): OrientationEvent? {
            return OrientationEvent(
                json.getLong("time"),
                json.getInt("orientation")
            )
        }
    }

}
