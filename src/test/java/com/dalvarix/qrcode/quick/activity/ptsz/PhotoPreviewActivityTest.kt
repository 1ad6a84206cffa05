/*
 * Robolectric tests for the photo preview screen. Each test writes blank PNG pages into the app's
 * cache directory and opens PhotoPreviewActivity with them in a Photo extra. It then clicks a
 * toolbar view and checks the adapter's page list. Rotation is checked by decoding only the bounds
 * of the file that replaces page 0. Adding is checked by answering the camera request with a
 * result that carries one more path.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.dalvarix.qrcode.quick.waitUntil
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.dao.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewActivityTest {

    /**
     * Writes a transparent ARGB bitmap of the given size as a lossless PNG and returns its
     * absolute path. A second call with the same name in one test overwrites the earlier file.
     */
    private fun page(name: String, width: Int, height: Int): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    /**
     * Idles the main looper after setup, so posted work such as filling the adapter has run before
     * the test clicks anything.
     */
    private fun open(vararg pages: String) = Robolectric.buildActivity(
        PhotoPreviewActivity::class.java,
        Intent().putExtra("photos", Photo(pages.toMutableList(), "拍图识字")).putExtra("contentType", 2)
    ).setup().get().also { ShadowLooper.idleMainLooper() }

    @Test
    fun rotateReplacesTheCurrentPageWithATurnedPicture() {
        val first = page("wide.png", 40, 20)
        val preview = open(first, page("other.png", 10, 10))
        preview.findViewById<View>(R.id.tv_rotate).performClick()
        // The turned picture is stored under a new path, so the test polls until page 0 changes
        // instead of checking at once.
        waitUntil { preview.photoAdapter.data[0] != first }
        val rotated = preview.photoAdapter.data[0]
        assertNotEquals(first, rotated)
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(rotated, it) }
        // A 40x20 page turned a quarter turn must decode as 20 wide and 40 high;
        // inJustDecodeBounds reads only the size.
        assertEquals(20 to 40, size.outWidth to size.outHeight)
    }

    @Test
    fun addedPagesFromTheCameraAreAppended() {
        val preview = open(page("a.png", 10, 10), page("b.png", 10, 10))
        preview.findViewById<View>(R.id.tv_add).performClick()
        val camera = shadowOf(preview).nextStartedActivityForResult
        assertEquals(CameraNewActivity::class.java.name, camera.intent.component!!.className)
        assertEquals(1, camera.intent.getIntExtra("isagin", 0))
        assertEquals(18, camera.intent.getIntExtra("isSelectorqNumber", 0))

        val added = page("c.png", 10, 10)
        // Result code 601 with a one-page Photo: the new path is appended after the two existing
        // pages, so it lands at index 2 and the count becomes 3.
        shadowOf(preview).receiveResult(camera.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(added))))
        assertEquals(3, preview.photoAdapter.itemCount)
        assertEquals(added, preview.photoAdapter.data[2])
    }
}
