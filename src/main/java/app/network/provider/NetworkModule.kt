/*
 * Holds process-wide networking singletons, each built on first access by a lazy delegate whose
 * initializer is a named factory object. The HTTP client factory reads config.getBaseUrl() only at
 * that moment. config must therefore be set before httpClient is first read, and reassigning it
 * later does not rebuild the client.
 */
package app.network.provider

import app.net.request.RestConfig
import app.net.request.RestHandler
import app.net.request.client.HttpClient
import http.headers.Header
import json.schema.JsonConversionHandler

object NetworkModule {

    // HTTP client
    private val httpClientLazy = lazy(HttpClientFactory)

    object HttpClientFactory : (() -> HttpClient) {
        override fun invoke(): HttpClient {
            // The same fixed header list is handed to the client as its commonHeaders.
            return HttpClient(
                baseUrl = NetworkModule.config.getBaseUrl(),
                commonHeaders = listOf(
                    Header("X-Requested-With", "com.android.browser"),
                    Header("Accept", "*/*"),
                    Header("Accept-Language", "en-US,en;q=0.8,cs;q=0.6"),
                    Header("Connection", "keep-alive"),
                    Header("Pragma", "no-cache")
                )
            )
        }
    }

    val httpClient: HttpClient
        get() = httpClientLazy.value

    val defaultHttpClient: HttpClient
        /**
         * The static getter lets Java call NetworkModule.getDefaultHttpClient() and get the same
         * instance as httpClient.
         */
        @JvmStatic
        get() = httpClient

    // REST handler
    private val restHandlerLazy = lazy(RestHandlerFactory)

    /**
     * Each factory object implements a no-argument function type, so it can be passed straight to
     * lazy().
     */
    object RestHandlerFactory : (() -> RestHandler) {
        override fun invoke(): RestHandler {
            return RestHandler()
        }
    }

    val restHandler: RestHandler
        get() = restHandlerLazy.value

    // JSON conversion handler
    private val jsonConversionHandlerLazy = lazy(JsonConversionHandlerFactory)

    object JsonConversionHandlerFactory : (() -> JsonConversionHandler) {
        override fun invoke(): JsonConversionHandler {
            return JsonConversionHandler()
        }
    }

    val jsonConversionHandler: JsonConversionHandler
        get() = jsonConversionHandlerLazy.value

    // Others
    var config = RestConfig(2)
}
