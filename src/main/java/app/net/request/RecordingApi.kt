/*
 * Sends recording-service requests through a shared HTTP client and passes each result to a
 * caller-supplied Callback. The JSON methods serialize their payload with the shared converter and
 * build a body request for a fixed path or a caller URL. They then parse any reply body into a
 * typed response and pass it on with the status code. Transport exceptions go unchanged to
 * onFailure, and judging the status is left to the callback.
 */
package app.net.request

import app.net.request.client.HttpClient
import app.net.request.client.HttpClient.HttpCallback
import http.headers.HttpResponse
import http.request.BodyRequest
import app.sdk.core.api.net.http.message.request.MultiPartRequest
import app.api.payload.CheckRequest
import app.api.payload.CheckResponse
import app.api.payload.IdentifyRequest
import app.api.payload.IdentifyResponse
import app.api.payload.InitRequest
import app.api.payload.InitResponse
import app.api.payload.UpdateRequest
import app.api.payload.ApiResponse
import app.network.provider.NetworkModule
import json.schema.JsonConversionHandler

class RecordingApi {

  companion object

  /**
   * This is resolved from NetworkModule on first use, so the module must be ready before the first
   * request is sent, not when RecordingApi is built.
   */
  private val httpClient: HttpClient by lazy { NetworkModule.httpClient }

  /**
   * Only the JSON-sending methods read this, so upload never triggers its lookup.
   */
  private val jsonConversionHandler: JsonConversionHandler by lazy { NetworkModule.jsonConversionHandler }


  fun check(checkRequest: CheckRequest, callback: Callback<CheckResponse?>) {
    val body = jsonConversionHandler.toJson(checkRequest)
    val bodyRequest = BodyRequest.create("rec/check/mobile/", body)

    httpClient.send(bodyRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        val checkResponse = CheckResponse.parse(response.body)
        // The status code is passed along unchecked, leaving rules such as ApiResponseHandler's
        // 200 test to the callback.
        callback.onResponse(response.code, checkResponse)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  fun identify(identifyRequest: IdentifyRequest, callback: Callback<IdentifyResponse?>) {
    val body = jsonConversionHandler.toJson(identifyRequest)
    val bodyRequest = BodyRequest.create("rec/identify/", body)

    httpClient.send(bodyRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        val identifyResponse = IdentifyResponse.parse(response.body)
        callback.onResponse(response.code, identifyResponse)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  fun init(initRequest: InitRequest, queries: List<*>, callback: Callback<InitResponse?>) {
    val body = jsonConversionHandler.toJson(initRequest)
    // Unlike check, this attaches the caller's queries list as request headers.
    val bodyRequest = BodyRequest.create("rec/init/mobile/", body, requestHeaders = queries)

    httpClient.send(bodyRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        val initResponse = InitResponse.parse(response.body)
        callback.onResponse(response.code, initResponse)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  fun update(updateRequest: UpdateRequest, callback: Callback<IdentifyResponse?>) {
    val body = jsonConversionHandler.toJson(updateRequest)
    val bodyRequest = BodyRequest.create("rec/update/", body)

    httpClient.send(bodyRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        // update reuses IdentifyResponse as its reply type and parses it the same way identify
        // does.
        val identifyResponse = IdentifyResponse.parse(response.body)
        callback.onResponse(response.code, identifyResponse)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  fun sendEvents(url: String, events: List<*>, queries: List<*>, callback: Callback<IdentifyResponse?>) {
    val body = jsonConversionHandler.toJson(events)
    // The caller supplies the URL through createWithSuffix instead of a fixed path, and the event
    // list itself becomes the JSON body.
    val bodyRequest = BodyRequest.createWithSuffix(url, body, requestHeaders = queries)

    httpClient.send(bodyRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        val identifyResponse = IdentifyResponse.parse(response.body)
        callback.onResponse(response.code, identifyResponse)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  fun upload(url: String, parts: List<*>, queries: List<*>, callback: Callback<ApiResponse?>) {
    val apiRequest = MultiPartRequest.create(url, parts, queries)

    httpClient.sendMultiPart(apiRequest, object : HttpCallback {
      override fun onSuccess(response: HttpResponse) {
        // The reply body is not parsed here, so callers get only the status code with a null
        // response.
        callback.onResponse(response.code, null)
      }

      override fun onFailure(exception: Exception) {
        callback.onFailure(exception)
      }
    })
  }

  /**
   * A callback receives either the status code with a parsed, possibly null response, or the
   * exception from a failed send. Each HttpCallback event above maps to one call here.
   */
  interface Callback<T> {
    fun onResponse(code: Int, response: T)

    fun onFailure(exception: Exception)
  }
}
