/*
 * End-to-end tests of photographing pages and recognising their text. Before each test a local API
 * server starts on a free port, the app is pointed at it through the qrcode.api.base system
 * property, and camera permission is granted; afterwards the server stops and both properties are
 * cleared. The camera is fed JDK-drawn pictures by setting camera.scene before each shutter click.
 * The preview is then opened with the intent the camera started, and recognition brings up
 * LaserIdentifyTextDialog, whose page switching, trimming of edits, copying and completion are
 * checked. A page that is not a picture must end in the failure toast and no dialog.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dalvarix.qrcode.quick.waitUntil
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.baidu.LaserIdentifyTextDialog
import com.sun.net.httpserver.HttpServer
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoToTextTest {

    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer

    @Before
    fun ocrServer() {
        // Port 0 lets the system pick a free port, and the real one is read back from the server's
        // address for the base URL.
        server = LocalApiServer.start(0)
        System.setProperty("qrcode.api.base", "http://127.0.0.1:${server.address.port}")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("qrcode.api.base")
        // shoot() sets camera.scene during a test, so it is cleared here to keep a later test's
        // camera from seeing the last picture.
        System.clearProperty("camera.scene")
    }

    /** A page with printed words, drawn by the JDK (the host's own graphics draw no text). */
    private fun printedPage(text: String): File {
        val image = BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE
            fillRect(0, 0, 640, 200)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.BOLD, 48)
            // An empty text leaves the page plain white, which recognition should turn into an
            // empty result.
            if (text.isNotEmpty()) drawString(text, 40, 120)
            dispose()
        }
        // An empty text would give a file named only ".png", so that page is named blank instead.
        // newFile fails if the name already exists in this folder, so each text may be used once
        // per test.
        return tmp.newFile("${text.ifEmpty { "blank" }}.png").also { ImageIO.write(image, "png", it) }
    }

    private fun CameraNewActivity.shoot(scene: File, count: Int) {
        System.setProperty("camera.scene", scene.path)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        findViewById<View>(R.id.take_photo_button).performClick()
        // The counter view shows how many pages have been taken, so waiting for count confirms
        // that this shot was stored before the next one.
        waitUntil { findViewById<TextView>(R.id.tv_phone_number).text == "$count" }
    }

    private fun recognise(preview: PhotoPreviewActivity): LaserIdentifyTextDialog? {
        preview.findViewById<View>(R.id.tv_identify).performClick()
        var dialog: LaserIdentifyTextDialog? = null
        // Polls up to 400 times until either the dialog's view exists or a toast appeared, so
        // success and failure both end the wait. The method returns null when only the toast came.
        waitUntil(400) {
            dialog = preview.supportFragmentManager.fragments.filterIsInstance<LaserIdentifyTextDialog>().firstOrNull()
            dialog?.view != null || ShadowToast.getTextOfLatestToast() != null
        }
        return dialog
    }

    @Test
    fun photographedPagesBecomeEditableText() {
        val camera = Robolectric.buildActivity(CameraNewActivity::class.java).setup().get()
        camera.shoot(printedPage("HELLO WORLD"), 1)
        camera.shoot(printedPage(""), 2)
        camera.findViewById<View>(R.id.tv_more_next).performClick()
        val previewIntent = shadowOf(camera).nextStartedActivityForResult
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, previewIntent.intent).setup().get()

        val dialog = recognise(preview)!!
        val content = dialog.requireView().findViewById<EditText>(R.id.et_content)
        assertEquals("HELLO WORLD", content.text.toString())
        // The counter reads "1/2": the first of the two photographed pages is shown.
        assertEquals("1/2", dialog.requireView().findViewById<TextView>(R.id.tv_photo_number).text)

        // next shows the blank page's empty text and turns the pager; edits are kept trimmed
        dialog.requireView().findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("2/2", dialog.requireView().findViewById<TextView>(R.id.tv_photo_number).text)
        assertEquals(1, preview.findViewById<ViewPager2>(R.id.vp_photo).currentItem)
        assertEquals("", content.text.toString())
        content.setText("  typed by hand  ")
        // Text entered with surrounding spaces is stored trimmed in result index 1, the page now
        // shown.
        assertEquals("typed by hand", dialog.wordsResults!![1].words)
        dialog.requireView().findViewById<View>(R.id.iv_back_photo).performClick()
        // Going back restores page 0's text, so each page keeps its own words.
        assertEquals("HELLO WORLD", content.text.toString())

        dialog.requireView().findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Copy puts the text of the page now shown on the system clipboard.
        assertEquals("HELLO WORLD", clipboard.primaryClip!!.getItemAt(0).text.toString())

        dialog.requireView().findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { preview.isFinishing }
        // Completing finishes the preview with result code 999. Passing that code back to the
        // camera must finish the camera too.
        assertEquals(999, shadowOf(preview).resultCode)
        shadowOf(camera).receiveResult(previewIntent.intent, 999, Intent())
        assertTrue(camera.isFinishing)
    }

    @Test
    fun ocrErrorToastsAndShowsNoText() {
        // A text file with a .png name, so decoding it as a picture fails and recognition has no
        // page to read.
        val page = tmp.newFile("broken.png").apply { writeText("not a picture") }
        val preview = Robolectric.buildActivity(
            PhotoPreviewActivity::class.java,
            Intent().putExtra("photos", com.dalvarix.qrcode.quick.dao.Photo(mutableListOf(page.path)))
        ).setup().get()
        assertNull(recognise(preview))
        assertEquals("识别失败，请稍后重试", ShadowToast.getTextOfLatestToast())
    }
}
