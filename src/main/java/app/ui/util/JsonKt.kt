package app.ui.util

import json.schema.JsonSerializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Non-object entries are dropped, so indices in the result may not match the array.
 */
val JSONArray?.asJsonObjects inline get() = this?.let {
    (0 until length()).mapNotNull { optJSONObject(it) }
} ?: listOf()

fun List<Any>.toJSONArray(): JSONArray = JSONArray().apply {
    forEach {
        // Serializable items are converted through toJson; everything else is put as is.
        put(if (it is JsonSerializable) {
            it.toJson()
        } else it)
    }
}

val JSONArray?.asStrings: List<String> inline get() = this?.let {
    (0 until length()).mapNotNull { optString(it) }
} ?: listOf()

/**
 * Indicates that [this] is included in the [other] object. If other is not there or included properties aren't the same values, then this will return false.
 */
fun JSONObject.isIncludedIn(other: JSONObject?): Boolean {
    if (other == null) return false
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        if (!other.has(key)) return false
        // Compares with equals, so nested JSONObject or JSONArray values only match when they are
        // the same instance.
        if (other.opt(key) != opt(key)) return false
    }
    return true
}
