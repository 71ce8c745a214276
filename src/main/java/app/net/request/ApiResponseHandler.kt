/*
 * Turns RecordingApi callbacks into success or error. onSuccess runs only for status 200 with a
 * non-null response that reports itself valid. Every other outcome, transport failures included,
 * calls onError.
 */
package app.net.request

import app.api.payload.ApiResponse

class ApiResponseHandler<T : ApiResponse>(
        private val listener: ResponseListener<T>) : RecordingApi.Callback<T?> {

    companion object

    interface ResponseListener<T> {
        fun onSuccess(response: T)
        fun onError()
    }

    override fun onResponse(code: Int, response: T?) {
        if (code == 200 && response != null && response.isValid) {
            listener.onSuccess(response)
        } else {
            listener.onError()
        }
    }

    /**
     * The exception is dropped, so listeners cannot tell a transport failure from a rejected
     * reply.
     */
    override fun onFailure(exception: Exception) {
        listener.onError()
    }
}
