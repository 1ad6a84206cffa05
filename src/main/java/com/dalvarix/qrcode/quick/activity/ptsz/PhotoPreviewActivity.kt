/*
 * Lets the user page through photo pages, turn or add pages, and read their text. initData takes
 * the Photo extra and gives its path list to the adapter behind the ViewPager2. recognise walks
 * the adapter's pages and posts each one as Base64 to the OCR endpoint through HttpUtils. The next
 * page starts only from the previous page's reply, and at the end LaserIdentifyTextDialog opens
 * with one text per page. The companion functions let outside code reach the pager index, the
 * adapter and the progress dialog.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.baselib.core.common.net.HttpUtils
import com.baselib.core.common.net.MediaModels
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.adapter.LaserPhotoPreviewAdapter
import com.dalvarix.qrcode.quick.baidu.LaserIdentifyTextDialog
import com.dalvarix.qrcode.quick.baidu.LaserProgressDialog
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.bean.SupScanBean
import com.dalvarix.qrcode.quick.bean.WordsResultBean
import com.dalvarix.qrcode.quick.dao.Photo
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 拍图识字预览页面：翻看、旋转、加页，并识别每一页的文字
 */
class PhotoPreviewActivity : BaseActivity() {

    val photoAdapter: LaserPhotoPreviewAdapter by lazy { LaserPhotoPreviewAdapter(this) }

    /**
     * The page shown now, from 0.
     */
    val currentIndex: Int
        get() = findViewById<ViewPager2>(R.id.vp_photo).currentItem

    /**
     * It is set in initData. initView, the click handlers and addPhotoPath all read it, so
     * initData must run first.
     */
    private lateinit var photos: Photo
    /**
     * It is set when a recognition run starts, and only onNormalModeSaved clears it.
     */
    private var progressDialog: LaserProgressDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_photo_preview

    override fun initData(savedInstanceState: Bundle?) {
        // The adapter shows the Photo's own path list, so changes to the list are what it shows.
        photos = intent.getParcelableExtra("photos") ?: Photo(mutableListOf())
        photoAdapter.setNewInstance(photos.getPathList())
    }

    override fun initView() {
        ImmersionBar.setTitleBar(this, findViewById(R.id.ly_top_title))
        findViewById<TextView>(R.id.tv_title).text = photos.name ?: "拍图识字"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ViewPager2>(R.id.vp_photo).adapter = photoAdapter
        ViewClickBinder.bind(findViewById<TextView>(R.id.tv_rotate)) { rotateCurrentPage() }
        ViewClickBinder.bind(findViewById<TextView>(R.id.tv_add)) { addPages() }
        ViewClickBinder.bind(findViewById<TextView>(R.id.tv_identify)) { recognise(0, mutableListOf()) }
    }

    /**
     * Puts [path] in place of the current page.
     */
    fun addPhotoPath(path: String) {
        // The list must not be null and the index must lie within it; otherwise this line throws.
        photos.getPathList()!![currentIndex] = path
    }

    /**
     * Turns the current page a quarter clockwise; the rotated picture replaces its file.
     */
    private fun rotateCurrentPage() {
        // If there is no page at the current index, for example when the list is empty, nothing
        // happens.
        val path = photos.getPathList()?.getOrNull(currentIndex) ?: return
        lifecycleScope.launch {
            // The file work runs on the IO dispatcher. lifecycleScope resumes on the main thread
            // for saving and cancels the work if the activity is destroyed.
            val rotated = withContext(Dispatchers.IO) { rotateImageFile(path, 90) }
            saveRotatedBitmap(rotated, this@PhotoPreviewActivity, photos)
        }
    }

    /**
     * Opens the camera in its "again" mode for as many pages as are still free.
     */
    private fun addPages() {
        val intent = Intent(this, CameraNewActivity::class.java)
            .putExtra("isagin", 1)
            .putExtra("isSelectorqNumber", MAX_PAGES - photoAdapter.data.size)
        startActivityForResult(intent, REQUEST_ADD_PAGES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request with result code 601 adds pages. A cancel, or a reply with no list,
        // changes nothing.
        if (requestCode == REQUEST_ADD_PAGES && resultCode == 601) {
            val added = data?.getParcelableExtra<Photo>("photos")?.getPathList() ?: return
            photoAdapter.addData(added)
        }
    }

    /**
     * Sends page [index] and the ones after it to the OCR service, one at a time, then shows the
     * text of every page. A failed page stops the run with a toast.
     */
    private fun recognise(index: Int, results: MutableList<WordsResultBean>) {
        val pages = photoAdapter.data
        // Index 0 marks the start of a run. With no pages, the method returns before any dialog is
        // shown.
        if (index == 0) {
            if (pages.isEmpty()) return
            progressDialog = LaserProgressDialog(this, LaserProgressDialog.ActivityLauncher.CIRCLE_WITH_BAR)
                .also { it.show(supportFragmentManager) }
        }
        // For example, with 3 pages, the call with index 3 follows the third reply and ends the
        // run.
        if (index == pages.size) {
            progressDialog?.dismiss()
            showText(results)
            return
        }
        // Each page path must name a readable file. NO_WRAP keeps line breaks out of the form
        // value.
        val image = Base64.encodeToString(File(pages[index]).readBytes(), Base64.NO_WRAP)
        val request = HttpUtils.post(OCR_URL)
        request.params(mapOf("image" to image))
        request.enqueue(object : MediaModels {
            override fun onSuccess(response: String) {
                // An unparseable reply is treated the same as a reply without words_result.
                val reply = try {
                    Gson().fromJson<SupScanBean>(response, SupScanBeanTypeToken().type)
                } catch (e: Exception) {
                    null
                }
                val lines = reply?.words_result
                if (lines == null) {
                    fail("识别失败，请稍后重试")
                    return
                }
                // This adds one entry per page, in page order, with the page's lines joined by
                // newlines.
                results.add(WordsResultBean(lines.joinToString("\n", transform = WordsToText)))
                // For example, after page 0 of 3, the dialog shows 1 of 3.
                progressDialog?.updateProgress(index + 1, pages.size)
                // The next request starts only from here, so the pages go one after another.
                recognise(index + 1, results)
            }

            override fun onNetworkError() = fail("当前网络异常，请检查网络")

            override fun onServerError() = fail("服务异常，请稍后重试")
        })
    }

    /**
     * The texts gathered so far are lost; tapping identify again starts over from page 0.
     */
    private fun fail(message: String) {
        progressDialog?.dismiss()
        ToastUtil.show(message)
    }

    /**
     * The text dialog follows the pages: previous and next turn the pager, complete saves.
     */
    private fun showText(results: MutableList<WordsResultBean>) {
        val dialog = LaserIdentifyTextDialog(this, results)
        dialog.listener = object : LaserIdentifyTextDialog.PhotoActionListener {
            override fun onAction(position: Int) {
                // Position 0 closes the dialog and 1 saves in a lifecycle coroutine. Positions 3
                // and 4 set the pager to one below the dialog's currentIndex, so 2 shows page 1.
                // Any other position is ignored.
                when (position) {
                    0 -> dialog.dismiss()
                    1 -> lifecycleScope.launch { saveNormalModeResult() }
                    3, 4 -> findViewById<ViewPager2>(R.id.vp_photo).currentItem = dialog.currentIndex - 1
                }
            }
        }
        dialog.show(supportFragmentManager)
    }

    companion object {
        private const val MAX_PAGES = 20
        /**
         * It is paired with result code 601 in onActivityResult.
         */
        private const val REQUEST_ADD_PAGES = 600
        private const val OCR_URL = "https://aip.baidubce.com/rest/2.0/ocr/v1/general_basic?access_token=YOUR_ACCESS_TOKEN"

        /**
         * The recognised text is kept by the dialog's list; saving closes what is still open over
         * the page.
         */
        fun onNormalModeSaved(activity: PhotoPreviewActivity) {
            activity.progressDialog?.dismissAllowingStateLoss()
            // The field is cleared so later dismiss calls skip the dialog.
            activity.progressDialog = null
        }

        fun getCurrentPosition(activity: PhotoPreviewActivity) = activity.currentIndex

        fun getPhotoAdapter(activity: PhotoPreviewActivity) = activity.photoAdapter
    }
}
