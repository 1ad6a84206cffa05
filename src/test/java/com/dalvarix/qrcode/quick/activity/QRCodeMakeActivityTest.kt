/*
 * Robolectric tests for QRCodeMakeActivity: each content type is generated, saved and read back.
 * Saved PNGs are picked up from the app-named folder on external storage, and the bytes written
 * through MediaStore are captured in registered output streams. They are decoded with ZXing, which
 * also checks the error-correction level. Other tests cover blank required fields, cancelling, a
 * failed write and missing all-files access. make, decode, click and button are the shared steps:
 * switch type, fill fields, generate, press save and read the result back.
 */
package com.dalvarix.qrcode.quick.activity

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dalvarix.qrcode.quick.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QRCodeMakeActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the path is worked out again on each use against the current shadowed external
     * storage.
     */
    private val dir get() = File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name))
    /**
     * One capture stream per MediaStore row id 1 to 5; the first saved picture's bytes land in
     * gallery[1].
     */
    private val gallery = (1..5).associateWith { ByteArrayOutputStream() }
    private lateinit var act: QRCodeMakeActivity
    /**
     * Field ids set by the previous make call, kept so the next call can check that those fields
     * were left empty.
     */
    private var filled = listOf<Int>()

    @Before
    fun setUp() {
        // A device always has its primary storage; Environment.isExternalStorageManager() reads it.
        ShadowEnvironment.addExternalDir("emulated/0")
        // Without a media provider the host numbers MediaStore inserts 1, 2...; their bytes land here.
        gallery.forEach { (id, out) ->
            shadowOf(app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$id"), out)
        }
        act = Robolectric.buildActivity(QRCodeMakeActivity::class.java, Intent(app, QRCodeMakeActivity::class.java)).setup().get()
    }

    @Test
    fun eachTypeSavesAPngThatDecodesBackAtLevelH() {
        val text = make(R.id.rb_text, R.id.ll_wenben, R.id.et_wenben to "hello 二维码")
        assertEquals("hello 二维码", decode(text))
        // The file in the app folder and the bytes written to MediaStore row 1 are identical, so
        // one save writes both.
        assertArrayEquals(text, gallery[1]!!.toByteArray())
        val resolver = shadowOf(app.contentResolver)
        val row = resolver.insertStatements.single().contentValues
        assertEquals(Environment.DIRECTORY_PICTURES, row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The row is inserted and then updated once with IS_PENDING 0, marking the picture
        // complete.
        assertEquals(0, resolver.updateStatements.single().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))

        assertEquals("https://example.com/a?b=1", decode(make(R.id.rb_url, R.id.ll_wangzhi, R.id.et_wangzhi to "https://example.com/a?b=1")))
        assertEquals("姓名:Li\n联系电话1:123\n联系电话2:\n",
            decode(make(R.id.rb_contact, R.id.ll_lianxiren, R.id.et_name to "Li", R.id.et_contact_one to "123")))
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_wifi).visibility)
        click(R.id.rb_wifi)
        // Each encryption button carries its own type, and its label names it.
        for ((button, type) in listOf(R.id.rb_wep to "WEP", R.id.rb_wpa to "WPA")) {
            // Tapping the button also selects that encryption, and the next make then writes it
            // into the T field.
            assertEquals(type, act.findViewById<RadioButton>(button).apply { performClick() }.text)
            assertEquals("WIFI:S:home;T:$type;P:pw;;",
                decode(make(R.id.rb_wifi, R.id.ll_wifi, R.id.et_title to "home", R.id.et_password to "pw")))
        }
        // Special characters are escaped, so a phone reads the name and password back whole.
        val wifi = ResultParser.parseResult(Result(decode(make(R.id.rb_wifi, R.id.ll_wifi,
            R.id.et_title to "a;b:c", R.id.et_password to "p,w\\")), null, null, BarcodeFormat.QR_CODE)) as WifiParsedResult
        assertEquals("a;b:c" to "p,w\\", wifi.ssid to wifi.password)
        // An open network needs no password.
        act.findViewById<RadioButton>(R.id.rb_wap).performClick()
        assertEquals("WIFI:S:home;T:nopass;;",
            decode(make(R.id.rb_wifi, R.id.ll_wifi, R.id.et_title to "home", R.id.et_password to "")))
    }

    @Test
    fun blankRequiredFieldShowsItsToastAndOpensNoDialog() {
        val cases = listOf(
            Triple(R.id.rb_text, mapOf(R.id.et_wenben to " "), "请输入文本"),
            Triple(R.id.rb_url, mapOf(), "请输入网址"),
            Triple(R.id.rb_contact, mapOf(R.id.et_contact_one to "123"), "姓名"),
            Triple(R.id.rb_contact, mapOf(R.id.et_name to "Li", R.id.et_contact_one to ""), "联系电话1"),
            Triple(R.id.rb_wifi, mapOf(R.id.et_password to "pw"), "名称"),
            Triple(R.id.rb_wifi, mapOf(R.id.et_title to "home", R.id.et_password to ""), "密码"))
        // click(type) runs before the fields are set, so a field filled in an earlier case may
        // still be in place; each case sets the fields its toast depends on.
        for ((type, fields, toast) in cases) {
            click(type)
            // A secured network needs its password.
            act.findViewById<RadioButton>(R.id.rb_wpa).isChecked = true
            fields.forEach { (id, value) -> act.findViewById<EditText>(id).setText(value) }
            click(R.id.btn_generate)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // Null for the whole test, so every case stopped before any save dialog was built.
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
    }

    @Test
    fun cancelReleasesTheCodeAndSavesNothing() {
        val code = act.encodeQrCode("hello", 500)!!
        act.showSaveDialog(code, act)
        button(AlertDialog.BUTTON_NEGATIVE, "取消")
        // Cancelling recycles the bitmap handed to showSaveDialog, and no folder or MediaStore row
        // is created.
        assertTrue(code.isRecycled)
        assertFalse(dir.exists())
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun failedSaveToastsInsteadOfCrashing() {
        // A file stands where the picture folder goes, so the picture cannot be written.
        dir.writeText("")
        act.showSaveDialog(act.encodeQrCode("hello", 500)!!, act)
        button(AlertDialog.BUTTON_POSITIVE, "保存")
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // No row was inserted, so the MediaStore write does not happen when the file write fails.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun withoutAllFilesAccessSaveAsksForItAndSavesNothing() {
        // MODE_ERRORED for this app op makes Environment.isExternalStorageManager report false for
        // this app.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ERRORED)
        click(R.id.rb_url)
        act.findViewById<EditText>(R.id.et_wangzhi).setText("https://example.com")
        click(R.id.btn_generate)
        button(AlertDialog.BUTTON_POSITIVE, "保存")
        assertEquals("需要所有文件访问权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        button(AlertDialog.BUTTON_POSITIVE, "去开启")
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", started.intent.action)
        // The activity asks for this settings page with request code 1111.
        assertEquals(1111, started.requestCode)
        assertFalse(dir.exists())
        // The settings page lists only apps that ask for this permission.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        assertTrue(Manifest.permission.MANAGE_EXTERNAL_STORAGE in info.requestedPermissions!!)
    }

    /** Switches to [type], fills [fields], generates and saves; returns the saved file's bytes. */
    private fun make(type: Int, panel: Int, vararg fields: Pair<Int, String>): ByteArray {
        click(type)
        assertEquals(View.VISIBLE, act.findViewById<View>(panel).visibility)
        val ids = fields.map { it.first }
        // Only fields no longer in use are checked; for example, after a text make, the URL make
        // checks that et_wenben is empty.
        filled.filter { it !in ids }.forEach { assertEquals("", act.findViewById<EditText>(it).text.toString()) }
        filled = ids
        fields.forEach { (id, value) -> act.findViewById<EditText>(id).setText(value) }
        click(R.id.btn_generate)
        button(AlertDialog.BUTTON_POSITIVE, "保存")
        // single() relies on the previous file having been deleted below, so each call finds only
        // its own picture.
        val file = dir.listFiles()!!.single()
        assertTrue(file.name.endsWith(".png"))
        // The file is deleted after reading so the folder is empty for the next make.
        return file.readBytes().also { file.delete() }
    }

    private fun decode(png: ByteArray): String {
        // A PNG file's signature holds these three ASCII letters at offsets 1 to 3.
        assertEquals("PNG", String(png, 1, 3))
        val bmp = BitmapFactory.decodeByteArray(png, 0, png.size)
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // HybridBinarizer thresholds the ARGB pixels into black and white before the QR reader
        // locates and decodes the code.
        val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))))
        // ZXing reports the level it read from the symbol, so a code written at a lower level
        // fails here.
        assertEquals("H", result.resultMetadata[ResultMetadataType.ERROR_CORRECTION_LEVEL])
        return result.text
    }

    private fun click(id: Int) {
        act.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun button(which: Int, label: String) {
        val b = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(which)
        // The label is checked before clicking, so pressing a button on the wrong dialog fails
        // here rather than later.
        assertEquals(label, b.text.toString())
        b.performClick()
        ShadowLooper.idleMainLooper()
    }
}
