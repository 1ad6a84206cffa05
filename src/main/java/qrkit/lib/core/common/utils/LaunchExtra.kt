/*
 * Returns the shared storage root as a File, not an app-specific folder.
 */
package qrkit.lib.core.common.utils

import android.os.Environment
import java.io.File

object LaunchExtra {

    /**
     * The root of the shared external storage.
     */
    fun externalDir(): File = Environment.getExternalStorageDirectory()
}
