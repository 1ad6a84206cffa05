/*
 * HttpUtils chooses the method by outcome: a reply body, a status of 400 or more, or an I/O
 * failure.
 */
package com.baselib.core.common.net

/**
 * Reply of an HttpUtils request, delivered on the main thread.
 */
interface MediaModels {
    fun onSuccess(response: String)
    fun onNetworkError()
    fun onServerError()
}
