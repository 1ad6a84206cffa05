/*
 * Tests the scanner end to end. ZXing draws each code into a white picture the size of the camera
 * preview, placed relative to the scan frame. The picture is fed to the camera through the
 * camera.scene property, after which the test polls for the activity the scanner starts. Result
 * pages opened from those intents check how text, URL, Wi-Fi and EAN-13 codes are shown; the
 * EAN-13 page looks the product up through the local API server. Other tests cover the flash
 * toggle, ignoring codes outside the frame, and the frame's animation after it is attached again.
 * The album path is also covered: pictures are installed in a fake media store, picked in
 * ImageTypeScanActivity, and the picker's result is handed back to the scanner.
 */
package com.dalvarix.qrcode.quick.activity.scan

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.recyclerview.widget.RecyclerView
import com.dalvarix.qrcode.quick.DeviceMediaStore
import com.dalvarix.qrcode.quick.waitFor
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.MainActivity
import com.dalvarix.qrcode.quick.adapter.MediaAdapter
import com.dalvarix.qrcode.quick.view.ScanFrameView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sun.net.httpserver.HttpServer
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only some tests start a server, so it is nullable and tearDown stops it only when it was
     * set.
     */
    private var server: HttpServer? = null
    /**
     * Set by openAlbum and read by pick, so pick must follow openAlbum in the same test.
     */
    private lateinit var albumRequest: Intent

    @After
    fun tearDown() {
        System.clearProperty("camera.scene")
        System.clearProperty("qrcode.api.base")
        server?.stop(0)
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** A white picture of the preview's size with the code inside or below the scan frame, saved as PNG. */
    private fun picture(scan: ScanActivity, content: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, inside: Boolean = true): File {
        val preview = scan.findViewById<View>(R.id.previewView)
        val frame = scan.findViewById<ScanFrameView>(R.id.scanFrameView).getFrameRect()
        // Asks ZXing for a matrix 80% of the frame's width and 40% of its height; a 500x500 frame
        // asks for 400x200.
        val m = MultiFormatWriter().encode(content, format, (frame.width() * 0.8f).toInt(), (frame.height() * 0.4f).toInt())
        // Centres the matrix horizontally: the frame's centre minus half the matrix width.
        val x = (frame.centerX() - m.width / 2).toInt()
        // For a code outside the frame, its top edge goes 2 pixels below the frame's bottom, so no
        // part of the code lies within the frame.
        val y = if (inside) (frame.centerY() - m.height / 2).toInt() else frame.bottom.toInt() + 2
        val bitmap = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Fills a flat array row by row: index i maps to column i % width and row i / width, black
        // where the matrix bit is set. The array is then copied into the picture at (x, y).
        bitmap.setPixels(IntArray(m.width * m.height) { if (m[it % m.width, it / m.width]) Color.BLACK else Color.WHITE }, 0, m.width, x, y, m.width, m.height)
        return tmp.newFile().also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Shows the picture to the camera and waits for the page it opens. */
    private fun show(picture: File, tries: Int = 200): Intent? {
        System.setProperty("camera.scene", picture.path)
        // Clears the scene once a start is seen or the tries run out, so later camera frames do
        // not decode the same picture again.
        return waitFor(tries) { shadowOf(app).nextStartedActivity }.also { System.clearProperty("camera.scene") }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun cameraScanOpensTheResultOfEachKindOfCode() {
        server = LocalApiServer.start(0)
        System.setProperty("qrcode.api.base", "http://127.0.0.1:${server!!.address.port}")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Starts from the main screen's scan entry to check that it launches ScanActivity; that
        // intent is reused for every scanner below.
        open(MainActivity::class.java, Intent()).findViewById<View>(R.id.rl_scan).performClick()
        val scanIntent = shadowOf(app).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, scanIntent.component!!.className)

        var scan = open(ScanActivity::class.java, scanIntent)
        val flash = scan.findViewById<ImageView>(R.id.btnFlash)
        // Reads the torch state through the activity's private camera field.
        val torch = { ReflectionHelpers.getField<Camera>(scan, "camera").cameraControl.isTorchOn }
        flash.performClick()
        // Each click switches both the flash icon resource and the torch, so two clicks return to
        // the off state.
        assertEquals(0x7f0d0033, shadowOf(flash.drawable).createdFromResId)
        assertTrue(torch())
        flash.performClick()
        assertEquals(0x7f0d0034, shadowOf(flash.drawable).createdFromResId)
        assertFalse(torch())

        val txt = show(picture(scan, "hello scan"))!!
        assertEquals(ScanResultActivity::class.java.name, txt.component!!.className)
        assertEquals("txt", txt.getStringExtra("scan_type"))
        assertEquals("hello scan", txt.getStringExtra("scan_content"))
        assertFalse(txt.getBooleanExtra("isBar", true))

        // Each code is shown to a newly opened scanner built from the same intent.
        scan = open(ScanActivity::class.java, scanIntent)
        var page = open(ScanResultActivity::class.java, show(picture(scan, "https://example.com/q"))!!)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ly_url).visibility)
        assertEquals("网址：https://example.com/q", text(page, R.id.tv_url))

        scan = open(ScanActivity::class.java, scanIntent)
        page = open(ScanResultActivity::class.java, show(picture(scan, "WIFI:T:WPA;S:HomeNet;P:secret123;;"))!!)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ly_wifi).visibility)
        assertEquals("名称：HomeNet", text(page, R.id.tv_wifi_name))
        assertEquals("密码：secret123", text(page, R.id.tv_wifi_password))
        assertEquals("加密方式：WPA加密", text(page, R.id.tv_wifi_way))

        scan = open(ScanActivity::class.java, scanIntent)
        // Switches the scanner to barcode mode before the EAN-13 picture is shown.
        scan.findViewById<View>(R.id.btnBarcode).performClick()
        page = open(ScanResultActivity::class.java, show(picture(scan, "6901234567892", BarcodeFormat.EAN_13))!!)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ly_bar).visibility)
        // The product name arrives from the local API after the page opens, so the brand text is
        // polled until it is non-empty.
        assertEquals("商品名称：茉莉花茶", waitFor { text(page, R.id.tv_brand).ifEmpty { null } })
        assertEquals("商品/品名：清香园", text(page, R.id.tv_name))
        assertEquals("条形码：6901234567892", text(page, R.id.tv_bar))
    }

    @Test
    fun codeOutsideTheFrameOpensNothing() {
        val scan = open(ScanActivity::class.java, Intent())
        // Only 20 tries here, because a wait that finds nothing must run all of them. The same
        // scanner then decodes the same content once it sits inside the frame.
        assertNull(show(picture(scan, "outside", inside = false), tries = 20))
        assertEquals("outside", show(picture(scan, "outside"))?.getStringExtra("scan_content"))
    }

    @Test
    fun scanFrameDrawsAndAnimatesAgainAfterItIsAttachedAgain() {
        val frame = open(ScanActivity::class.java, Intent()).findViewById<ScanFrameView>(R.id.scanFrameView)
        val parent = frame.parent as ViewGroup
        val index = parent.indexOfChild(frame)
        // Removing the view and adding it back at the same index detaches it and attaches it
        // again.
        parent.removeView(frame)
        parent.addView(frame, index)
        // The host's canvas records what is drawn where, the scan line's place among it.
        fun drawn() = shadowOf(Canvas().also { frame.draw(it) }).description
        // After a second of looper time the scan line has moved, so the canvas description must
        // differ. That proves the animation runs again after reattachment.
        val before = drawn()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNotEquals(before, drawn())
    }

    /** Opens the album from the scanner and returns the scanner and the picker. */
    private fun openAlbum(vararg pictures: File): Pair<ScanActivity, ImageTypeScanActivity> {
        // Puts the given files into the fake media store before the picker queries it.
        DeviceMediaStore.install(*pictures)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val scan = open(ScanActivity::class.java, Intent())
        scan.findViewById<View>(R.id.btnAlbum).performClick()
        albumRequest = shadowOf(app).nextStartedActivity
        val picker = open(ImageTypeScanActivity::class.java, albumRequest)
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView_iamge)
        // Waits until the last picture has a view holder, so tap() can reach any position. The
        // wait is skipped for an empty album, which has nothing to wait for.
        if (pictures.isNotEmpty()) waitFor { list.findViewHolderForAdapterPosition(pictures.size - 1) }
        return scan to picker
    }

    /**
     * Clicks the select view of the item at the position. The holder must already exist, which
     * openAlbum waited for.
     */
    private fun tap(picker: ImageTypeScanActivity, position: Int) = picker.findViewById<RecyclerView>(R.id.recyclerView_iamge)
        .findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.imageSelect).performClick()

    private fun confirm(picker: ImageTypeScanActivity) {
        // The block always returns null, so waitFor just spends its 3 tries, letting pending work
        // settle before confirm is clicked.
        waitFor(3) { null }
        picker.findViewById<View>(R.id.tv_confirm).performClick()
    }

    /** Picks the picture at position, confirms, and hands the picker's answer back to the scanner. */
    private fun pick(scan: ScanActivity, picker: ImageTypeScanActivity, position: Int) {
        tap(picker, position)
        confirm(picker)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Delivers the picker's result to the scanner as the answer to albumRequest.
        shadowOf(scan).receiveResult(albumRequest, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun albumScanDecodesTheChosenPicture() {
        val blank = open(ScanActivity::class.java, Intent())
        val (scan, picker) = openAlbum(picture(blank, "x"), picture(blank, "from album"))
        val adapter = picker.findViewById<RecyclerView>(R.id.recyclerView_iamge).adapter as MediaAdapter
        tap(picker, 1)
        // Position 1 is the second picture, which the store gives id 2. Tapping it again clears
        // the selection.
        assertEquals(2L, adapter.getSelectedItem()?.id)
        tap(picker, 1)
        assertNull(adapter.getSelectedItem())
        pick(scan, picker, 1)
        // The picker answers with the media store content URI for id 2.
        assertEquals(ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), shadowOf(picker).resultIntent.data)
        val result = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals("from album", result.getStringExtra("scan_content"))
    }

    @Test
    fun confirmWithNothingSelectedAsksForAPicture() {
        // No pictures are installed, so nothing can be selected.
        val (_, picker) = openAlbum()
        confirm(picker)
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)
    }

    @Test
    fun pictureWithoutCodeOfTheTabToastsNothingFound() {
        val blank = open(ScanActivity::class.java, Intent())
        val (scan, picker) = openAlbum(picture(blank, "qr only"))
        // The barcode tab is selected, but the picture holds only a QR code, so no barcode is
        // found and no activity is started.
        scan.findViewById<View>(R.id.btnBarcode).performClick()
        pick(scan, picker, 0)
        assertEquals("未发现条形码", waitFor { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
