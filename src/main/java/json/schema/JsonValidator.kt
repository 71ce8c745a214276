/*
 * Checks that a JSON string holds every non-nullable listed key and no key outside the list.
 */
package json.schema

import app.ui.util.toStringList
import org.json.JSONObject

internal object JsonValidator {

    fun hasRequiredNames(json: String?, consistencyList: List<JsonName>): Boolean {
        // Null or empty input counts as valid, while unparseable text counts as invalid.
        if (json.isNullOrEmpty()) return true

        val jsonObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            return false
        }

        consistencyList.forEach { data ->
            if (!data.nullable && !jsonObject.has(data.name)) {
                return false
            }
        }

        val jsonNames = jsonObject.names().toStringList()

        // Any key that is not in the list fails the check, even when all required keys are
        // present.
        if (jsonNames.any { name -> consistencyList.none { data -> data.name == name } }) {
            return false
        }

        return true
    }
}
