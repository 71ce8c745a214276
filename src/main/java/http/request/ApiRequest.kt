package http.request

import http.headers.Header
import http.headers.QueryParam
import http.multipart.Part

/**
 * Represents an HTTP request that sends data as a `multipart/form-data` body.
 *
 * This is typically used for forms that include file uploads or a mix of text fields
 * and files. Instances are created via [create].
 *
 * @param endpoint The target URL for the API request.
 * @param parts A list of [Part] objects that make up the multipart body.
 * @param headers A list of custom HTTP [Header]s for the request.
 * @param params A list of URL [QueryParam]s to be appended to the URL.
 * @param useUrlSuffix A flag indicating whether the `endpoint` string should be treated as a URL suffix.
 * @property parts The list of parts to be sent in the request body.
 */
class ApiRequest private constructor(endpoint: String, val parts: List<Part>, headers: List<Header>?, params: List<QueryParam>?, useUrlSuffix: Boolean) : RequestBase(endpoint, 1, headers, params, useUrlSuffix) {

    /**
     * The constructor is private, so create is the only way to build one, and it never marks the
     * URL as a suffix.
     */
    companion object {

        /**
         * The method code is fixed at 1 for every multipart request, and callers cannot choose it.
         */
        fun create(url: String, parts: List<Part>, headers: List<Header>? = null, params: List<QueryParam>? = null): ApiRequest {
            return ApiRequest(url, parts, headers, params, false)
        }
    }
}
