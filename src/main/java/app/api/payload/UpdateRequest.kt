/*
 * Builds the JSON body of an update call that attaches referrer details to a visitor and session.
 * toJson renames refererValue to the key referer and refererSource to referer_source. equals,
 * hashCode and toString cover all four fields.
 */
package app.api.payload

import json.schema.JsonSerializable
import org.json.JSONObject

internal class UpdateRequest(
    val vid: String,
    val sid: String,
    val refererValue: String?,
    val refererSource: String?
) : JsonSerializable {

    override fun toJson() = JSONObject().apply {
        put("vid", vid)
        put("sid", sid)
        // A null referer value or source leaves that key out, since JSONObject.put with a null
        // value removes the name.
        put("referer", refererValue)
        put("referer_source", refererSource)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateRequest) return false

        if (vid != other.vid) return false
        if (sid != other.sid) return false
        if (refererValue != other.refererValue) return false
        if (refererSource != other.refererSource) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vid.hashCode()
        result = 31 * result + sid.hashCode()
        result = 31 * result + (refererValue?.hashCode() ?: 0)
        result = 31 * result + (refererSource?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "UpdateRequest(vid=$vid, sid=$sid, refererValue=$refererValue, refererSource=$refererSource)"
    }
}
