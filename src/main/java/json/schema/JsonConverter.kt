/*
 * Converts JSON objects into typed values; the helper parses a string first, returns null for null
 * input and lets parse errors propagate.
 */
package json.schema

import org.json.JSONException
import org.json.JSONObject

internal interface JsonConverter<T> {

    @Throws(JSONException::class)
    fun convert(json: JSONObject): T

    object ConverterHelper {

        @JvmStatic
        fun <T> convert(converter: JsonConverter<T>, json: String?): T? = when (json) {
            null  -> null
            else  -> converter.convert(JSONObject(json))
        }
    }
}
