package http.headers

/**
 * Represents a single URL query parameter (key-value pair).
 *
 * @property name The name of the query parameter.
 * @property value The value of the query parameter.
 */
data class QueryParam(val name: String, val value: String) {

    /**
     * Convenience constructor for numeric values.
     */
    constructor(name: String, value: Long) : this(name, value.toString())

    /**
     * The string form reads "Query", not "QueryParam", so logs differ from the default data class
     * output.
     */
    override fun toString(): String = "Query(name=$name, value=$value)"
}
