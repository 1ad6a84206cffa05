/*
 * Lets the user pick one of four content kinds (text, URL, contact, Wi-Fi), checks the input,
 * turns it into a QR code bitmap and offers to save that bitmap to the device gallery.
 * `currentType` is the one piece of state the two listeners share: the radio group listener sets
 * it, shows the matching input panel and clears the other panels, and the generate button reads it
 * twice, first to validate and then to encode. Every kind ends in `encodeQrCode`, then
 * `showSaveDialog`, whose save action requests storage permission before `saveToGallery` writes a
 * PNG and registers it with MediaStore.
 */
package com.dalvarix.qrcode.quick.activity

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import app.main.common.core.util.requestPermissions
import app.main.common.core.util.writeStoragePermissions
import com.app.common.lib.util.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import qrkit.lib.core.common.dialog.SaveDialog
import qrkit.lib.core.common.utils.LaunchExtra
import qrkit.lib.core.common.utils.ParameterChecks

class QRCodeMakeActivity : BaseActivity() {

    /**
     * Created on first use and then reused; each call to `showSaveDialog` replaces its listener so
     * the actions act on the newest bitmap.
     */
    private var dialog: SaveDialog? = null
    /**
     * 1 = text, 2 = URL, 3 = contact, 4 = Wi-Fi, matching the `when` branches below; it starts at
     * 1, the text kind, until the user switches.
     */
    private var currentType = 1
    val type = 1
    override fun getLayoutId() = R.layout.activity_qrcode_make

    override fun initData(savedInstanceState: Bundle?) {
        // Both the frame and the top bar are adjusted by ImmersionBar so their content sits below
        // the status bar.
        ImmersionBar.setTitleBar(this, findViewById<FrameLayout>(R.id.fy_genertate))
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        ImmersionBar.setTitleBar(this, rlTop)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        /**
         * 类型切换
         */
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Each branch shows only its own panel, clears the fields of the other panels and
                // puts the cursor at the end of its first field; because leaving a panel clears
                // it, no input carries over between kinds.
                R.id.rb_text -> {//文本
                    currentType = 1
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE

                    findViewById<EditText>(R.id.et_wenben).requestFocus()
                    findViewById<EditText>(R.id.et_wenben).setSelection(
                        findViewById<EditText>(
                            R.id.et_wenben
                        ).text.toString().length
                    )

                    findViewById<EditText>(R.id.et_wangzhi).setText("")
                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")
                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    // Sets the Wi-Fi encryption back to open so a choice made earlier does not
                    // carry into a later Wi-Fi entry.
                    findViewById<RadioButton>(R.id.rb_wap).setChecked(true)
                }

                R.id.rb_url -> {//网址
                    currentType = 2
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE

                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).requestFocus()
                    findViewById<EditText>(R.id.et_wangzhi).setSelection(
                        findViewById<EditText>(
                            R.id.et_wangzhi
                        ).text.toString().length
                    )

                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")
                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    findViewById<RadioButton>(R.id.rb_wap).setChecked(true)
                }

                R.id.rb_contact -> {//联系人
                    currentType = 3
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.GONE

                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).setText("")

                    findViewById<EditText>(R.id.et_name).requestFocus()
                    findViewById<EditText>(R.id.et_name).setSelection(
                        findViewById<EditText>(
                            R.id.et_name
                        ).text.toString().length
                    )

                    findViewById<EditText>(R.id.et_title).setText("")
                    findViewById<EditText>(R.id.et_password).setText("")
                    findViewById<RadioButton>(R.id.rb_wap).setChecked(true)
                }

                // The Wi-Fi branch leaves the password and encryption alone; every other branch
                // has already reset them.
                R.id.rb_wifi -> {//Wi-Fi
                    currentType = 4
                    findViewById<LinearLayout>(R.id.ll_wenben).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wangzhi).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_lianxiren).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_wifi).visibility = View.VISIBLE

                    findViewById<EditText>(R.id.et_wenben).setText("")
                    findViewById<EditText>(R.id.et_wangzhi).setText("")
                    findViewById<EditText>(R.id.et_name).setText("")
                    findViewById<EditText>(R.id.et_contact_one).setText("")
                    findViewById<EditText>(R.id.et_contact_two).setText("")

                    findViewById<EditText>(R.id.et_title).requestFocus()
                    findViewById<EditText>(R.id.et_title).setSelection(
                        findViewById<EditText>(
                            R.id.et_title
                        ).text.toString().length
                    )
                }
            }
        }

        /**
         * 生成二维码
         */
        findViewById<TextView>(R.id.btn_generate).setOnClickListener {
            //参数合法性检验
            when (currentType) {
                // Validation pass: the first blank required field shows a toast and returns from
                // the click without encoding anything.
                1 -> {
                    if (ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_wenben).text.toString())) {
                        ToastUtil.show("请输入文本")
                        return@setOnClickListener
                    }
                }

                2 -> {
                    if (ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_wangzhi).text.toString())) {
                        ToastUtil.show("请输入网址")
                        return@setOnClickListener
                    }
                }

                // Contact needs a name and the first phone number; the second phone is optional
                // and is encoded even when empty.
                3 -> {
                    if (ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_name).text.toString())) {
                        ToastUtil.show("姓名")
                        return@setOnClickListener
                    }
                    if (ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_contact_one).text.toString())) {
                        ToastUtil.show("联系电话1")
                        return@setOnClickListener
                    }
                }

                4 -> {
                    if (ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_title).text.toString())) {
                        ToastUtil.show("名称")
                        return@setOnClickListener
                    }
                    // An open network (rb_wap) needs no password.
                    if (findViewById<RadioGroup>(R.id.rg_encryption).checkedRadioButtonId != R.id.rb_wap &&
                        ParameterChecks.isBlankText(findViewById<EditText>(R.id.et_password).text.toString())) {
                        ToastUtil.show("密码")
                        return@setOnClickListener
                    }
                }
            }

            //生成二维码
            when (currentType) {
                // Text and URL are encoded as typed, at 500 pixels square.
                1 -> {
                    val encode = encodeQrCode(
                        findViewById<EditText>(R.id.et_wenben).text.toString(),
                        500
                    )
                    if (encode != null) {
                        showSaveDialog(encode, this)
                    }
                }

                2 -> {
                    val encode = encodeQrCode(
                        findViewById<EditText>(R.id.et_wangzhi).text.toString(),
                        500
                    )
                    if (encode != null) {
                        showSaveDialog(encode, this)
                    }
                }

                // Contact fields are joined into labelled lines by `createContactBitmap` before
                // encoding.
                3 -> {
                    val bitmap = createContactBitmap(
                        findViewById<EditText>(R.id.et_name).text.toString(),
                        findViewById<EditText>(R.id.et_contact_one).text.toString(),
                        findViewById<EditText>(R.id.et_contact_two).text.toString(),
                        500
                    )
                    if (bitmap != null) {
                        showSaveDialog(bitmap, this)
                    }
                }

                4 -> {
                    val encryption: EncryptionType
                    val radioGroup: RadioGroup = findViewById(R.id.rg_encryption)
                    // Maps the checked radio to an encryption type; an unknown or missing
                    // selection falls back to NONE, and no radio here yields WPA3.
                    when (radioGroup.checkedRadioButtonId) {
                        R.id.rb_wap -> encryption = EncryptionType.NONE
                        R.id.rb_wep -> encryption = EncryptionType.WEP
                        R.id.rb_wpa -> encryption = EncryptionType.WPA
                        else -> encryption = EncryptionType.NONE
                    }

                    // Wi-Fi codes are rendered at 100 pixels square, unlike the 500 used for the
                    // other kinds.
                    val bitmap = createWifiBitmap(
                        findViewById<EditText>(R.id.et_title).text.toString(),
                        findViewById<EditText>(R.id.et_password).text.toString(),
                        encryption,
                        100
                    )
                    if (bitmap != null) {
                        showSaveDialog(bitmap, this)
                    }
                }
            }
        }
    }

    /**
     * Selects the `T:` value written by `createWifiBitmap`; NONE becomes "nopass".
     */
    enum class EncryptionType {
        NONE,
        WEP,
        WPA,
        WPA3
    }

    /**
     * Wi-Fi二维码生成
     *
     */
    fun createWifiBitmap(
        ssid: String,
        password: String,
        encryptionType: EncryptionType,
        size: Int
    ): Bitmap? {
        // The Wi-Fi format escapes \ ; , and : with a backslash, so they stay part of the value.
        val escape = Regex("""([\\;,:])""")
        // Example: SSID "Cafe;1", password "a:b", WPA gives WIFI:S:Cafe\;1;T:WPA;P:a\:b;; and an
        // open network "Home" with an empty password gives WIFI:S:Home;T:nopass;; since the final
        // append always adds the closing second semicolon.
        val wifiString = buildString {
            append("WIFI:")
            append("S:")
            append(ssid.replace(escape, """\\$1"""))
            append(";")
            append("T:")
            append(
                when (encryptionType) {
                    EncryptionType.NONE -> "nopass"
                    EncryptionType.WPA -> "WPA"
                    EncryptionType.WEP -> "WEP"
                    EncryptionType.WPA3 -> "WPA3"
                }
            )
            append(";")
            // The P field is written whenever the password is non-empty, even with nopass; an
            // empty password leaves the field out entirely.
            if (password.isNotEmpty()) {
                append("P:")
                append(password.replace(escape, """\\$1"""))
                append(";")
            }
            append(";")
        }
        return encodeQrCode(wifiString, size)
    }

    /**
     * 保存到相册
     *
     */
    fun saveToGallery(bitmap: Bitmap) {
        try {
            // Target file is externalDir + "/" + app name + "/" + current epoch milliseconds +
            // ".png", so two saves in the same millisecond would share a name.
            val imageDir = "/" + getString(com.umeng.umzid.R.string.app_name)
            val fileName = System.currentTimeMillis().toString() + ".png"
            val dirFile = File(LaunchExtra.externalDir().path + imageDir)
            // `mkdirs` also creates any missing parent directories.
            if (!dirFile.exists()) {
                File(LaunchExtra.externalDir().path + imageDir).mkdirs()
            }
            val imageFile = File(LaunchExtra.externalDir().path + imageDir, fileName)
            // `use` closes the stream even if compression throws; PNG is lossless, so the quality
            // argument of 100 has no effect.
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            val values = ContentValues()
            // The extension is "png", so the MIME type becomes "image/png".
            values.put(
                MediaStore.Images.Media.MIME_TYPE,
                "image/" + imageFile.extension
            )
            values.put(MediaStore.Images.Media.TITLE, imageFile.name)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.name)
            val addTime = System.currentTimeMillis()
            // MediaStore date columns are in seconds, hence the division of millisecond values by
            // 1000.
            values.put(MediaStore.Images.Media.DATE_ADDED, addTime / 1000)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, imageFile.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.SIZE, imageFile.length())
            // From Android Q the row is placed under Pictures and marked pending so other apps
            // cannot see it until its bytes are written; before Q the DATA column points the row
            // at the file already on disk.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                values.put(MediaStore.MediaColumns.IS_PENDING, 1)
            } else {
                values.put(MediaStore.MediaColumns.DATA, imageFile.absolutePath)
            }

            // `insert` may return null, in which case the Q branch below does nothing.
            val uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )

            // Android Q以上系统，这里需要更新文件状态
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (uri != null) {
                    // The PNG bytes are copied from the file written above into the new MediaStore
                    // entry; both streams are closed by `use`.
                    val outputStream = contentResolver.openOutputStream(uri)
                    if (outputStream != null) {
                        outputStream.use {
                            FileInputStream(imageFile).use { inputStream ->
                                inputStream.copyTo(outputStream)
                            }
                        }
                    }
                    // Clearing first means the update changes only IS_PENDING, which makes the
                    // image visible.
                    values.clear()
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    contentResolver.update(uri, values, null, null)
                }
            }
            // The bitmap cannot be drawn after this, so it must not be used again once saved.
            bitmap.recycle()
        } catch (e: Exception) {
            // Any exception from file I/O, compression or the content resolver lands here.
            Log.e("MediaScanner", "Gallery update error", e)
            // The error is logged and the user is told; the permission callback that called this
            // catches nothing.
            ToastUtil.show("保存失败")
        }
    }

    /**
     * 联系人创建
     *
     */
    fun createContactBitmap(name: String, phone1: String, phone2: String, size: Int): Bitmap? {
        // Example: name "Li", phone1 "123", phone2 "" encodes "姓名:Li\n联系电话1:123\n联系电话2:\n", plain
        // labelled lines, one per field.
        val concatText = "姓名:" + name + "\n" + "联系电话1:" +
                phone1 + "\n" + "联系电话2:" + phone2 + "\n"
        return encodeQrCode(concatText, size)
    }

    fun showSaveDialog(bitmap: Bitmap, context: Context) {
        if (dialog == null) {
            dialog = SaveDialog(this)
        }
        // The listener captures this call's bitmap, so the dialog's actions always apply to the
        // most recently generated code.
        dialog?.setListener(object : SaveDialog.Listener {
            override fun onSave() {
                // Hands `requestPermissions` request code 2 and a block that saves this bitmap.
                requestPermissions(
                    this@QRCodeMakeActivity,
                    writeStoragePermissions,
                    2
                ) {
                    saveToGallery(bitmap)
                }
            }

            override fun onDismiss() {
                // Dismissing frees the bitmap's pixel memory; it is not usable afterwards.
                bitmap.recycle()
            }
        })
        // A dialog cannot attach to the window of a finishing or destroyed activity, so showing is
        // skipped in those states.
        if (!isFinishing && !isDestroyed) {
            dialog?.show()
        }
    }


    /**
     * 二维码生成
     */
    fun encodeQrCode(
        content: String,
        size: Int,
        backgroundColor: Int = Color.WHITE,
        foregroundColor: Int = Color.BLACK
    ): Bitmap? {
        try {
            // UTF-8 keeps the Chinese labels intact, level H error correction lets the code be
            // read even when partly damaged, and a margin of 1 keeps a one-module quiet border.
            val hints = HashMap<EncodeHintType, Any?>().apply {
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
                put(EncodeHintType.MARGIN, 1)
            }

            // Throws if the content does not fit a QR code at level H or the size is invalid; the
            // catch below turns that into null.
            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                size,
                size,
                hints
            )

            // 转换为Bitmap
            val pixels = IntArray(size * size)
            // Row-major fill: for size 500, the module at x = 3, y = 2 sets pixel index 2 * 500 +
            // 3 = 1003; set modules get the foreground color, others the background.
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (bitMatrix[x, y]) foregroundColor else backgroundColor
                }
            }

            // A stride of `size` matches the row-major layout of `pixels`.
            return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, size, 0, 0, size, size)
            }
        } catch (e: Exception) {
            Log.e("QRCode", "生成二维码失败", e)
            // Callers treat null as "no code" and simply skip the save dialog, so the user sees no
            // message beyond the log.
            return null
        }
    }

    /**
     * Left empty; all view setup happens in `initData`.
     */
    override fun initView() {

    }
}
