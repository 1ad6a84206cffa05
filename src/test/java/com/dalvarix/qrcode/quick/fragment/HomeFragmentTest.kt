/*
 * Checks that three entries on MainActivity's home screen start the expected pages: a web page
 * with its title and loaded URL, the photo camera, and the QR maker.
 */
package com.dalvarix.qrcode.quick.fragment

import android.webkit.WebView
import android.widget.TextView
import com.app.common.lib.web.WebActivity
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.MainActivity
import com.dalvarix.qrcode.quick.activity.QRCodeMakeActivity
import com.dalvarix.qrcode.quick.activity.ptsz.CameraNewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {

    @Test
    fun homeOpensRecordFilingPagePhotoToTextAndQrMaker() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicks the view with the given id and returns the intent MainActivity started, or null
        // if none.
        val started = { id: Int ->
            main.findViewById<android.view.View>(id).performClick()
            shadowOf(main).nextStartedActivity
        }

        val web = started(R.id.ll_wf_beian)
        // Opens the web page from the started intent, to read the title it shows and the URL its
        // WebView loaded.
        val page = Robolectric.buildActivity(WebActivity::class.java, web).setup().get()
        assertEquals("备案", page.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(
            "https://beian.miit.gov.cn/#/Integrated/recordQuery",
            shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        )

        assertEquals(CameraNewActivity::class.java.name, started(R.id.iv_ptsz).component!!.className)
        assertEquals(QRCodeMakeActivity::class.java.name, started(R.id.iv_make).component!!.className)
    }
}
