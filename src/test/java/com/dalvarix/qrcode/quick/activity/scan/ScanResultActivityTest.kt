/*
 * Tests the scan result page directly, opening it with the extras the scanner sends: scan_type,
 * the content fields and isBar. The first test checks the copy buttons through the system
 * clipboard, opening a URL through an ACTION_VIEW intent, and that an unknown type shows a toast
 * and finishes. The barcode tests point qrcode.api.base at a local server that is either running
 * or already stopped. They check that an unknown product leaves the brand empty with no toast, and
 * that an unreachable server shows the network error toast.
 */
package com.dalvarix.qrcode.quick.activity.scan

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dalvarix.qrcode.quick.waitFor
import com.dalvarix.qrcode.quick.R
import com.sun.net.httpserver.HttpServer
import localapi.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        System.clearProperty("qrcode.api.base")
        server?.stop(0)
    }

    /** The result page as ScanActivity opens it. */
    private fun page(vararg extras: Pair<String, String>, isBar: Boolean = false) = Robolectric.buildActivity(
        ScanResultActivity::class.java,
        Intent(app, ScanResultActivity::class.java).putExtra("isBar", isBar).apply { extras.forEach { putExtra(it.first, it.second) } }
    ).setup().get()

    /**
     * Clicks the view and returns the text of the first clipboard item, or null when the clipboard
     * holds nothing.
     */
    private fun click(page: ScanResultActivity, id: Int): String? {
        page.findViewById<View>(id).performClick()
        return (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()
    }

    @Test
    fun copyButtonsCopyAndOpenUrlStartsAViewIntent() {
        assertEquals("hello", click(page("scan_type" to "txt", "scan_content" to "hello"), R.id.tv_copy_txt))
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        val url = page("scan_type" to "url", "scan_content" to "https://example.com/a")
        assertEquals("https://example.com/a", click(url, R.id.tv_copy_url))
        url.findViewById<View>(R.id.tv_open_url).performClick()
        val view = shadowOf(url).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/a"), view.data)

        // Wi-Fi pages take ssid, password and type extras instead of scan_content.
        val wifi = page("scan_type" to "wifi", "ssid" to "HomeNet", "password" to "secret123", "type" to "WPA加密")
        assertEquals("secret123", click(wifi, R.id.iv_copy_password))

        // vcard is a type the page does not handle, so it shows a toast and finishes right after
        // setup.
        val unknown = page("scan_type" to "vcard", "scan_content" to "x")
        assertEquals("未知的扫描类型", ShadowToast.getTextOfLatestToast())
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun unknownBarcodeShowsNoProduct() {
        server = LocalApiServer.start(0)
        System.setProperty("qrcode.api.base", "http://127.0.0.1:${server!!.address.port}")
        val page = page("scan_type" to "txt", "scan_content" to "4006381333948", isBar = true)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ly_bar).visibility)
        // Waits for an HttpUtils log line with a status, so the lookup has answered before the
        // brand is checked.
        assertNotNull(waitFor { ShadowLog.getLogsForTag("HttpUtils").firstOrNull { "status=" in it.msg } })
        assertEquals("", page.findViewById<TextView>(R.id.tv_brand).text.toString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverDownShowsTheNetworkErrorToast() {
        // The server is started and stopped at once, giving a port with nothing listening.
        val down = LocalApiServer.start(0).apply { stop(0) }
        System.setProperty("qrcode.api.base", "http://127.0.0.1:${down.address.port}")
        page("scan_type" to "txt", "scan_content" to "6901234567892", isBar = true)
        assertEquals("当前网络异常，请检查网络", waitFor { ShadowToast.getTextOfLatestToast() })
    }
}
