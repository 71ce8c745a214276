package http.request

import http.headers.Header
import http.headers.QueryParam

/**
 * An abstract base class for all HTTP requests.
 *
 * This class provides common attributes like URL, method, and headers, which are
 * shared by specific request types such as [BodyRequest] and [ApiRequest].
 *
 * @param url The target URL of the request.
 * @param method The HTTP method code.
 * @param headers A list of custom HTTP [Header]s for the request.
 * @param params A list of URL [QueryParam]s to be appended to the URL.
 * @param useSuffix A flag indicating how the `url` should be treated. If `true`,
 * `url` is considered a suffix to be appended to a base URL elsewhere.
 * If `false`, `url` is considered a full URL.
 */
abstract class RequestBase(val url: String,
                           val method: Int,
                           val headers: List<Header>?,
                           val params: List<QueryParam>?,
                           private val useSuffix: Boolean) {

    /**
     * Read-only view of useSuffix, which only the factories set.
     */
    val isSuffixed: Boolean get() = useSuffix

}
