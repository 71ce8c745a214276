/*
 * Builds the JSON body of an init call from an API key, a visitor id and an optional writer host,
 * adding the SDK version, user agent and screen size read once when the object is built. Equality,
 * hash and string form use only the three constructor values, so two requests made on different
 * screens compare equal.
 */
package app.api.payload

import app.storage.files.MetadataUtil
import app.storage.files.ScreenMetrics
import json.schema.JsonSerializable
import org.json.JSONObject

internal class InitRequest(
    val apiKey: String,
    val vid: String,
    val writerHost: String?
) : JsonSerializable {

    private val version = MetadataUtil.sdkVersion()
    private val userAgent: String = MetadataUtil.userAgent()
    /**
     * Width and height are read at construction and converted to Int, so a later rotation or
     * resize does not change an existing request.
     */
    private val deviceWidth = ScreenMetrics.getScreenWidth().toInt()
    private val deviceHeight = ScreenMetrics.getScreenHeight().toInt()

    override fun toJson() = JSONObject().apply {
        put("key", apiKey)
        put("vid", vid)
        // A null writerHost leaves the key out, since JSONObject.put with a null value removes the
        // name.
        put("writerHost", writerHost)
        put("version", version)
        put("userAgent", userAgent)
        put("deviceWidth", deviceWidth)
        put("deviceHeight", deviceHeight)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitRequest) return false

        if (apiKey != other.apiKey) return false
        if (vid != other.vid) return false
        if (writerHost != other.writerHost) return false

        return true
    }

    override fun hashCode(): Int {
        var result = apiKey.hashCode()
        result = 31 * result + vid.hashCode()
        result = 31 * result + (writerHost?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InitRequest(apiKey=$apiKey, vid=$vid, writerHost=$writerHost)"
    }
}
