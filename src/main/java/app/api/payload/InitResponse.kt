/*
 * Holds the parsed reply to an init call: a session id, rid and a play URL, plus the ok flag
 * inherited from ApiResponse. The companion turns a JSONObject into an instance, and toJson writes
 * the same four keys back out. equals and hashCode ignore ok, so replies that differ only in that
 * flag compare equal.
 */
package app.api.payload

import json.schema.JsonConverter
import json.schema.JsonName
import json.schema.JsonSerializable
import org.json.JSONObject

internal class InitResponse(
    val sid: String?,
    val rid: String?,
    var playUrl: String?
) : ApiResponse(), JsonSerializable {

    override fun toJson() = JSONObject().apply {
        put("ok", ok)
        put("sid", sid)
        put("rid", rid)
        put("playUrl", playUrl)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitResponse) return false

        if (sid != other.sid) return false
        if (rid != other.rid) return false
        if (playUrl != other.playUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sid?.hashCode() ?: 0
        result = 31 * result + (rid?.hashCode() ?: 0)
        result = 31 * result + (playUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InitResponse(sid=$sid, rid=$rid, playUrl=$playUrl)"
    }

    companion object : JsonConverter<InitResponse> {
        /**
         * Lists the same four keys that convert reads and toJson writes.
         */
        val FIELDS = listOf(
            JsonName("ok", true),
            JsonName("sid", true),
            JsonName("rid", true),
            JsonName("playUrl", true)
        )

        /**
         * Missing keys become null through the null fallback of optString, so an empty object
         * yields an instance with all three fields null.
         */
        override fun convert(json: JSONObject) = InitResponse(
            sid = json.optString("sid", null),
            rid = json.optString("rid", null),
            playUrl = json.optString("playUrl", null)
        ).also {
            // ok is not a constructor parameter, so it is set after construction; a missing value
            // gives false.
            it.ok = json.optBoolean("ok", false)
        }
    }
}
