/*
 * Names a JSON key and whether it may be absent.
 */
package json.schema

internal data class JsonName(
    val name: String,
    val nullable: Boolean
)
