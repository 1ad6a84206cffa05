/*
 * Robolectric tests for PhotoAlbumActivity as opened from the camera screen. A DeviceMediaStore
 * serves three JPEG files. The camera's album request is replayed into a real album activity, and
 * the test waits until every item is bound. It then checks that choosing nothing is refused, that
 * chosen pictures come back as copies and reach the preview through the camera, and that the
 * selection limit set on the camera is enforced.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvarix.qrcode.quick.DeviceMediaStore
import com.dalvarix.qrcode.quick.waitUntil
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.dao.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhotoAlbumActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Widths 8, 16 and 24 give each file different bytes, so the content comparison below can tell
     * the copies apart.
     */
    private val pictures = (1..3).map { i ->
        File(app.cacheDir, "album$i.jpg").also { f ->
            f.outputStream().use { Bitmap.createBitmap(8 * i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
    }

    @Before
    fun deviceWithPictures() {
        // Installed before each test because the album queries the media store while it loads.
        DeviceMediaStore.install(*pictures.toTypedArray())
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /** Opens the album from the camera screen, as the album button does. */
    private fun openAlbum(camera: CameraNewActivity): Pair<PhotoAlbumActivity, Intent> {
        camera.findViewById<View>(R.id.album_button).performClick()
        val request = shadowOf(camera).nextStartedActivityForResult
        // The album is requested with request code 700.
        assertEquals(700, request.requestCode)
        val album = Robolectric.buildActivity(PhotoAlbumActivity::class.java, request.intent).setup().get()
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        // The list is filled off the main thread, so the wait ends only when the last picture's
        // view holder exists and all three items can be tapped.
        waitUntil { list.findViewHolderForAdapterPosition(pictures.size - 1) != null }
        return album to request.intent
    }

    private fun PhotoAlbumActivity.tapItem(position: Int) {
        findViewById<RecyclerView>(R.id.rv_photo_album).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun PhotoAlbumActivity.next() {
        // 600 ms of looper time passes before every tap on next, as it does in both tests.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        findViewById<View>(R.id.tv_next_step).performClick()
    }

    @Test
    fun selectedPicturesAreCopiedAndTheCameraOpensThePreviewWithThem() {
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java).setup().get()
        val (album, request) = openAlbum(camera)

        album.next()
        // A toast and no finish: with nothing selected the album stays open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        assertFalse(album.isFinishing)

        album.tapItem(0)
        album.tapItem(2)
        album.next()
        waitUntil { album.isFinishing }
        assertEquals(701, shadowOf(album).resultCode)
        val copies = shadowOf(album).resultIntent.getParcelableExtra<Photo>("photos")!!.getPathList()!!
        assertEquals(2, copies.size)
        // Returned paths are copies rather than the originals. Order follows the taps: copies[1]
        // holds picture 2's bytes.
        assertNotEquals(pictures[0].path, copies[0])
        assertTrue(File(copies[1]).readBytes().contentEquals(pictures[2].readBytes()))

        shadowOf(camera).receiveResult(request, 701, shadowOf(album).resultIntent)
        // Fed back the album's 701 result, the camera starts the preview with a plain
        // startActivity carrying the same paths.
        val preview = shadowOf(camera).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(copies, preview.getParcelableExtra<Photo>("photos")!!.getPathList())
    }

    @Test
    fun selectingPastTheLimitIsRefused() {
        val camera = Robolectric.buildActivity(
            CameraNewActivity::class.java, Intent().putExtra("isagin", 1).putExtra("isSelectorqNumber", 1)
        ).setup().get()
        val (album, _) = openAlbum(camera)
        album.tapItem(0)
        album.tapItem(1)
        // With a limit of 1, the second picture is refused while the first is still selected.
        assertEquals("最多支持选择1张", ShadowToast.getTextOfLatestToast())
        // Tapping a selected item deselects it, which frees the single slot for item 1.
        album.tapItem(0)
        album.tapItem(1)
        assertEquals("已选择图片1张", album.findViewById<android.widget.TextView>(R.id.tv_selector_number).text)
    }
}
