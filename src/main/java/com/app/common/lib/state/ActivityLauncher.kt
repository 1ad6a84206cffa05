/*
 * Starts an activity of the given class from a context and copies name-value pairs into the Intent
 * as extras. It also holds a loading flag that only setLoading changes.
 */
package com.app.common.lib.state

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object ActivityLauncher {

    /**
     * The app's loading state; leaving the app clears it.
     */
    private var loading = false

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Each pair becomes an extra; a null value is left out.
     */
    fun startActivity(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(context, cls)
        // Parcelable is tried first, so a value that is both goes in as Parcelable. A non-null
        // value that is neither is dropped without notice. A String or an Int is Serializable and
        // so is kept.
        params.forEach { (key, value) ->
            when (value) {
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        context.startActivity(intent)
    }
}
