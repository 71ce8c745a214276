/*
 * Holds an integer rectangle as origin plus size and converts it to and from android Rect, which
 * uses edge coordinates, and JSON with keys x, y, w, h; PARSER reads the same keys toJson writes,
 * so the two round-trip.
 */
package app.analytics.event

import android.graphics.Rect
import app.storage.files.JsonUtils
import json.schema.JsonConverter
import json.schema.JsonSerializable
import org.json.JSONObject

class JsonRect(
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int
) : JsonSerializable {
    constructor() : this(0, 0, 0, 0)
    constructor(viewFrame: JsonRect) : this(viewFrame.x, viewFrame.y, viewFrame.width, viewFrame.height)

    class RectParser : JsonConverter<JsonRect> {
        // getInt throws JSONException when any of the four keys is missing or not numeric.
        override fun convert(json: JSONObject): JsonRect {
            return JsonRect(
                json.getInt("x"), json.getInt("y"), json.getInt("w"), json.getInt("h")
            )
        }
    }

    companion object {
        @JvmField
        val PARSER = RectParser()
    }

    /**
     * Size comes from edge differences, e.g. left 10 and right 40 give width 30.
     */
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top)

    fun toRect(): Rect {
        return Rect(x, y, x + width, y + height)
    }

    override fun toJson(): JSONObject {
        val data = JSONObject()
        data.put("x", x)
        data.put("y", y)
        data.put("w", width)
        data.put("h", height)
        return data
    }

    override fun toString(): String {
        // Falls back to "undefined" when JsonUtils yields null.
        return JsonUtils.toJsonString(toJson()) ?: "undefined"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsonRect) return false

        if (x != other.x) return false
        if (y != other.y) return false
        if (width != other.width) return false
        return height == other.height
    }

    /**
     * Mixes the same four fields that equals compares, so equal rectangles hash equally.
     */
    override fun hashCode(): Int {
        var result = x
        result = 31 * result + y
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
