/*
 * Settings are kept in private SharedPreferences files opened by name through the app-wide
 * context, so no activity is needed. getSp wraps a file in an Sp, whose put writes values and
 * whose getBoolean reads them.
 */
package app.main.common.core.prefs

import android.content.Context
import android.content.SharedPreferences

import com.dalvarix.qrcode.quick.base.BaseApp

/**
 * Key-value storage over the app's SharedPreferences files.
 */
object SpHelper {

    /**
     * Each call makes a new Sp, but Android returns the same SharedPreferences object for a name,
     * so wrappers of one name see each other's writes.
     */
    fun getSp(name: String) = Sp(BaseApp.context.getSharedPreferences(name, Context.MODE_PRIVATE))

    class Sp(private val prefs: SharedPreferences) {

        /**
         * Booleans are stored as booleans, anything else as its text.
         */
        fun put(key: String, value: Any) {
            prefs.edit().apply {
                // apply() updates memory at once and writes the file in the background. A
                // non-Boolean is kept as a string: put("n", 5) stores "5", so reading that key
                // with getBoolean throws ClassCastException.
                if (value is Boolean) putBoolean(key, value) else putString(key, value.toString())
            }.apply()
        }

        fun getBoolean(key: String, def: Boolean) = prefs.getBoolean(key, def)
    }
}
