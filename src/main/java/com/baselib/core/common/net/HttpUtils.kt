/*
 * Sends form POST requests on background threads and hands each outcome back on the main thread.
 * post(url) returns a Request, params sets its form fields, and enqueue runs the exchange on a
 * shared cached pool. The MediaModels callback is chosen by status code or I/O failure and posted
 * through a main-looper Handler. target rewrites each URL before it is opened.
 */
package com.baselib.core.common.net

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Form POST requests. The system property "qrcode.api.base" (for example
 * http://127.0.0.1:8080), when set, replaces the scheme and host of every request URL, so runs
 * and tests reach a local server instead of the hosts the code names.
 */
object HttpUtils {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so requests run side by side
     * instead of waiting in a queue.
     */
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(url: String) = Request(url)

    class Request(private val url: String) {

        // Without a params call, the form body is empty.
        private var params: Map<String, String> = emptyMap()

        fun params(params: Map<String, String>) {
            this.params = params
        }

        /**
         * A reply with an HTTP status of 400 or more is a server error; no reply is a network
         * error.
         */
        fun enqueue(callback: MediaModels) {
            executor.execute {
                try {
                    val connection = URL(target(url)).openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 30_000
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    // Keys and values are URL-encoded as UTF-8, so {"a b" to "1&2"} becomes
                    // a+b=1%262. Pairs are joined with &.
                    val form = params.entries.joinToString("&") {
                        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                    }
                    // toByteArray uses UTF-8, matching the charset in the header. use closes the
                    // stream once the form is written.
                    connection.outputStream.use { it.write(form.toByteArray()) }
                    // Reading responseCode waits for the reply. A 404 or 500 gives onServerError
                    // without reading any body, while a 200 reads the whole body as UTF-8 text.
                    if (connection.responseCode >= 400) {
                        mainHandler.post { callback.onServerError() }
                    } else {
                        val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                        mainHandler.post { callback.onSuccess(body) }
                    }
                    connection.disconnect()
                } catch (e: IOException) {
                    Logger.log("request failed: ${e.message}")
                    mainHandler.post { callback.onNetworkError() }
                }
            }
        }
    }

    private fun target(url: String): String {
        // Without the property, the URL is used unchanged.
        val base = System.getProperty("qrcode.api.base") ?: return url
        val u = URL(url)
        // URL.file is the path together with its query. For example, a base B/ and a URL whose
        // path and query are /a/b?x=1 give B/a/b?x=1.
        return base.trimEnd('/') + u.file
    }
}
