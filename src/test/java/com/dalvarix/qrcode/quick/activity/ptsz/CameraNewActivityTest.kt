/*
 * Robolectric tests for CameraNewActivity's shooting flow, with camera permission granted before
 * each test. shoot taps the shutter and waits until the on-screen count reaches the expected
 * number or the activity finishes. The tests cover the hand-off of the taken photos to
 * PhotoPreviewActivity, the mode that returns the photos once a set count is reached, and the
 * confirmation shown on back once photos exist.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import com.dalvarix.qrcode.quick.waitUntil
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.dao.Photo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraNewActivityTest {

    @Before
    fun grantCamera() {
        // Granting first lets the activity open the camera during setup instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun open(intent: Intent = Intent()) = Robolectric.buildActivity(CameraNewActivity::class.java, intent)
        .setup().get().also { ShadowLooper.idleMainLooper() }

    private fun CameraNewActivity.shoot(expectedCount: Int) {
        // Each shot is preceded by 600 ms of looper time, then by real-time polling while the
        // picture is written.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        findViewById<View>(R.id.take_photo_button).performClick()
        // Finishing also ends the wait, because in the limited mode the last shot closes the
        // activity.
        waitUntil { findViewById<TextView>(R.id.tv_phone_number).text == "$expectedCount" || isFinishing }
    }

    @Test
    fun eachShotWritesAPhotoAndDoneOpensThePreviewWithThem() {
        val camera = open()
        camera.shoot(1)
        camera.shoot(2)
        assertEquals("2", camera.findViewById<TextView>(R.id.tv_phone_number).text)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.fy_more).visibility)

        camera.findViewById<View>(R.id.tv_more_next).performClick()
        val preview = shadowOf(camera).nextStartedActivityForResult
        // The preview is started for result with request code 998, and contentType 2 is passed
        // along with the photos.
        assertEquals(998, preview.requestCode)
        assertEquals(PhotoPreviewActivity::class.java.name, preview.intent.component!!.className)
        assertEquals(2, preview.intent.getIntExtra("contentType", 0))
        val paths = preview.intent.getParcelableExtra<Photo>("photos")!!.getPathList()!!
        assertEquals(2, paths.size)
        // Every path must be a file that decodes as a bitmap, not just a name.
        paths.forEach { assertNotNull(BitmapFactory.decodeFile(it)) }

        // the preview finishing with 999 closes the camera too
        shadowOf(camera).receiveResult(preview.intent, 999, Intent())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun againModeHandsThePhotosBackAtItsLimit() {
        // isagin 1 turns on the limited mode, and isSelectorqNumber 2 sets how many shots end it.
        val camera = open(Intent().putExtra("isagin", 1).putExtra("isSelectorqNumber", 2))
        camera.shoot(1)
        assertFalse(camera.isFinishing)
        camera.shoot(2)
        assertTrue(camera.isFinishing)
        // At the limit the activity sets result code 601 and finishes, handing both paths back.
        assertEquals(601, shadowOf(camera).resultCode)
        assertEquals(2, shadowOf(camera).resultIntent.getParcelableExtra<Photo>("photos")!!.getPathList()!!.size)
    }

    @Test
    fun backWithPhotosAsksBeforeLeaving() {
        val camera = open()
        camera.onBackPressed()
        // With no photos taken, back leaves at once without a dialog.
        assertTrue(camera.isFinishing)

        val second = open()
        second.shoot(1)
        second.onBackPressed()
        assertFalse(second.isFinishing)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("返回将放弃已拍摄页面，确认返回吗？", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(second.isFinishing)
    }
}
