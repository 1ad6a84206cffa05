/*
 * Starts WebActivity with the URL and title under WebActivity's own extra keys, so the sender and
 * the reader always use the same names.
 */
package com.app.common.lib.web

import android.content.Context
import android.content.Intent

object WebPageLauncher {

    /**
     * Opens [url] in the app's web page under [title]. Every [type] opens the same page.
     */
    fun openWeb(context: Context, url: String, title: String, type: Int = 0) {
        context.startActivity(
            Intent(context, WebActivity::class.java)
                .putExtra(WebActivity.EXTRA_URL, url)
                .putExtra(WebActivity.EXTRA_TITLE, title)
        )
    }
}
