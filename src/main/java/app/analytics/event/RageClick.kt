/*
 * Records a rage click against an activity name and time, with an id that defaults to a fresh URL
 * token from IdGenerator, and serializes it to and from JSON, storing the activity name under
 * "vc_class_name".
 */
package app.analytics.event

import app.storage.files.IdGenerator
import app.storage.files.JsonUtils
import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONException
import org.json.JSONObject

class RageClick (
    val activityName: String,
    var time: Long,
    var id: String = IdGenerator.instance.generateUrlToken()
) : JsonSerializable {

    private var type: String = "rage_click"

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("vc_class_name", activityName)
            put("time", time)
            put("id", id)
        }
    }

    override fun toString(): String {
        return JsonUtils.toJsonString(toJson()) ?: "undefined"
    }

    companion object PARSER : JsonConverter<RageClick> {
        @Throws(JSONException::class)
        override fun convert(json: JSONObject): RageClick {
            // Passes the stored id so a parsed click keeps its identity instead of getting a new
            // token.
            return RageClick(
                json.getString("vc_class_name"),
                json.getLong("time"),
                json.getString("id")
            )
        }
    }

}
