package http.headers

/**
 * A specialized [Header] for the "Content-Type" header.
 */
class ContentTypeHeader(value: String) : Header("Content-Type", value)
