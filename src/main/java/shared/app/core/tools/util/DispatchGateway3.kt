/*
 * Reads a channel name from the app's own manifest meta-data; a missing meta-data bundle or key
 * gives an empty string.
 */
package shared.app.core.tools.util

import android.content.Context
import android.content.pm.PackageManager

object DispatchGateway3 {

    /**
     * The channel named by the manifest's UMENG_CHANNEL meta-data; empty when it is missing.
     */
    fun getChannel(context: Context): String {
        // GET_META_DATA is needed here, because without it the returned metaData bundle is not
        // filled in.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL").orEmpty()
    }
}
