/*
 * Holds one recording's order index with its start and close times already formatted as text.
 * fromJson reads a raw session start and duration and passes them through the secondary
 * constructor for formatting. toJson writes the formatted strings, so its keys differ from those
 * fromJson reads.
 */
package app.analytics.event

import app.storage.files.TimestampFormatter
import json.schema.JsonSerializable
import org.json.JSONObject

data class RecordData(
    val index: Int,
    val timeStart: String,
    val timeClose: String,
) : JsonSerializable {

    // Parses the order as the index and formats both raw values as timestamps
    constructor(recordingOrder: String, timeStart: Long, timeClose: Long) : this(
        index = recordingOrder.toInt(),
        timeStart = TimestampFormatter.format(timeStart),
        timeClose = TimestampFormatter.format(timeClose),
    )

    override fun toJson(): JSONObject = JSONObject().apply {
        put("index", index)
        put("timeStart", timeStart)
        put("timeClose", timeClose)
    }

    companion object {
        fun fromJson(recordingOrder: String, json: JSONObject): RecordData {
            // getLong throws a JSONException when either key is missing or not numeric.
            val sessionStart = json.getLong("session_start")
            val duration = json.getLong("session_duration")

            // The close time is start plus duration, so start 1000 with duration 250 gives 1250
            // before formatting. A non-numeric recordingOrder makes toInt throw.
            return RecordData(
                recordingOrder, sessionStart, sessionStart + duration
            )
        }
    }
}
