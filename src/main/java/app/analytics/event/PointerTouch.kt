/*
 * Holds one pointer's integer x and y coordinates and its id, and converts it to and from a JSON
 * object with the keys "x", "y" and "id".
 */
package app.analytics.event

import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONException
import org.json.JSONObject

data class PointerTouch(
    var x: Int,
    var y: Int,
    var id: Int
) : JsonSerializable {

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("x", x)
            put("y", y)
            put("id", id)
        }
    }

    companion object PARSER : JsonConverter<PointerTouch> {
        @Throws(JSONException::class)
        override fun convert(json: JSONObject): PointerTouch {
            return PointerTouch(
                json.getInt("x"),
                json.getInt("y"),
                json.getInt("id")
            )
        }
    }

}
