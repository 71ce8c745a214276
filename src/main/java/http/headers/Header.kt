package http.headers

/**
 * A simple container class for HTTP header name-value pairs.
 */
open class Header(val name: String, val value: String)
