/*
 * Returns the installed package's versionName from the shared app context, or an empty string when
 * it is null.
 */
package toolkit.base.app.module.util

import com.dalvarix.qrcode.quick.base.BaseApp

object VersionUtils {

    /**
     * The manifest's versionName.
     */
    fun getVersionName(): String {
        val context = BaseApp.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
}
