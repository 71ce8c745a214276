package http.request

import http.headers.Header
import http.headers.QueryParam

/**
 * Represents an HTTP request that includes a single-part body, such as raw JSON, XML, or plain text.
 *
 * To create an instance, use the [create] or [createWithSuffix] factory methods from the
 * `BodyRequest` companion object.
 *
 * @param url The target URL or URL suffix for the request.
 * @param body The request payload as a string.
 * @param method The HTTP method code.
 * @param headers A list of custom HTTP [Header]s for the request.
 * @param params A list of URL [QueryParam]s to be appended to the URL.
 * @param useSuffix A flag indicating whether the `url` is a suffix. Managed by the [create] and [createWithSuffix] methods.
 * @property body The request body as a string.
 */
class BodyRequest private constructor(url: String, val body: String, method: Int, headers: List<Header>?, params: List<QueryParam>?, useSuffix: Boolean) : RequestBase(url, method, headers, params, useSuffix) {

    companion object {

        /**
         * The URL is treated as full; method defaults to code 0 when not given.
         */
        fun create(url: String, body: String, method: Int = 0, headers: List<Header>? = null, params: List<QueryParam>? = null): BodyRequest {
            return BodyRequest(url, body, method, headers, params, false)
        }

        /**
         * Same as create but flags urlSuffix for joining to a base URL elsewhere.
         */
        fun createWithSuffix(urlSuffix: String, body: String, method: Int = 0, headers: List<Header>? = null, params: List<QueryParam>? = null): BodyRequest {
            return BodyRequest(urlSuffix, body, method, headers, params, true)
        }
    }
}
