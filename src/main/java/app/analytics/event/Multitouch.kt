/*
 * Holds a snapshot of pointer touches with a millisecond time and converts it to and from
 * org.json, writing the touches as an array and parsing each element back through
 * PointerTouch.PARSER.
 */
package app.analytics.event

import app.ui.util.toJSONArray
import app.ui.util.toJsonObjectList
import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONException
import org.json.JSONObject

data class Multitouch(
    var touches: List<PointerTouch>,
    var time: Long
) : JsonSerializable {

    /**
     * Stamps the snapshot with the current wall-clock time.
     */
    constructor(touches: List<PointerTouch>) : this(touches, System.currentTimeMillis())

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("touches", touches.toJSONArray())
            put("time", time)
        }
    }

    companion object PARSER : JsonConverter<Multitouch> {
        @Throws(JSONException::class)
        override fun convert(json: JSONObject): Multitouch? {
            // A missing key or wrong type throws JSONException instead of yielding null.
            return Multitouch(
                json.getJSONArray("touches").toJsonObjectList().map {
                    PointerTouch.PARSER.convert(it)
                },
                json.getLong("time")
            )
        }
    }

}
