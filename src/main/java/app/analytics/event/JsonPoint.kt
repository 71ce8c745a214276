/*
 * Builds float points from JSON: the shared PARSER reads numeric "x" and "y" values and narrows
 * them to Float, while the no-argument constructor gives the origin.
 */
package app.analytics.event

import android.graphics.PointF
import app.render.model.BasePoint
import json.schema.JsonConverter
import org.json.JSONObject

class JsonPoint(x: Float, y: Float): BasePoint(x, y) {
    constructor() : this(0.0F, 0.0F)

    class PointParser: JsonConverter<PointF> {
        override fun convert(json: JSONObject): JsonPoint {
            // A missing or non-numeric key makes getDouble throw JSONException.
            return JsonPoint(
                json.getDouble("x").toFloat(), json.getDouble("y").toFloat()
            )
        }
    }

    companion object {
        @JvmField
        val PARSER = PointParser()
    }
}
