/*
 * Shows the device's images from MediaStore in a list, lets the user mark up to a cap, copies the
 * marked files to new files and returns their paths in a Photo with result code 701. initData
 * wires the views and click handlers, reads the cap from the intent and loads images off the main
 * thread into the shared photos list that backs the adapter. Item clicks flip isChoose and adjust
 * selectedCount. The next-step button shows a progress dialog and copies the files one by one. It
 * then hides the dialog and finishes with the result.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.adapter.LaserXChoosePictureAdapter
import com.dalvarix.qrcode.quick.baidu.LaserProgressDialog
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.bean.LaserPhotoAlbumBean
import com.dalvarix.qrcode.quick.dao.Photo
import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.common.lib.core.helper.FileHelper
import com.common.lib.core.utils.TimeUtils
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册选择页面
 */
class PhotoAlbumActivity: BaseActivity() {
    /**
     * Holds views by id so that repeated lookups skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var progressDialog: LaserProgressDialog? = null
    /**
     * True when the intent's "isagin" extra is nonzero; only then may the intent change the cap.
     */
    private var isAgain: Boolean = false
    /**
     * Running count of chosen items, raised and lowered in toggleSelection and checked against
     * maxSelectable.
     */
    private var selectedCount = 0
    private val pictureAdapter: LaserXChoosePictureAdapter by lazy {
        LaserXChoosePictureAdapter(this)
    }
    /**
     * The same list instance goes to the adapter, so click positions index into it directly.
     */
    private val photos = mutableListOf<LaserPhotoAlbumBean>()
    /**
     * Destination paths of successful copies, cleared and refilled on each next step.
     */
    private val selectedPaths = mutableListOf<String>()
    /**
     * Defaults to 20 and is replaced only by a positive count sent with isAgain.
     */
    private var maxSelectable = 20


    override fun getLayoutId(): Int {
        return R.layout.activity_photo_album
    }

    /**
     * 初始化顶部标题栏
     */
    private fun initTopTitle() {
        val topTitle = findCachedView<View>(R.id.ly_top_title)!!
        ImmersionBar.setTitleBar(this, topTitle)
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * 查找缓存的视图
     */
    fun <T : View> findCachedView(viewId: Int): T? {
        // Returns the cached view when it is present and of type T; otherwise it calls
        // findViewById and caches any non-null result. Misses are not cached, so a later call
        // tries again.
        return viewCache[viewId] as? T ?: findViewById<T>(viewId)?.also { viewCache[viewId] = it }
    }

    /**
     * The adapter and its listeners are attached before loading starts, so the loaded data lands
     * in a list that is already wired.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initTopTitle()
        initTitleBar()
        setupRecyclerView()
        setListeners()
        processIntentData()
        loadSystemPhotos()
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        findCachedView<RecyclerView>(R.id.rv_photo_album)!!.apply {
            adapter = pictureAdapter
        }
    }

    /**
     * 设置监听器
     */
    private fun setListeners() {
        // Only clicks on a view with id ll_desk_item toggle selection; other child ids are
        // ignored.
        pictureAdapter.setOnItemClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_desk_item -> {
                    toggleSelection(position)
                }
            }
        }

        // 点击下一步
        val nextStep = findCachedView<TextView>(R.id.tv_next_step)!!
        ViewClickBinder.bind(nextStep, object : ViewClickBinder.ClickListener {
            override fun onClick() {
                processNextStep()
            }
        })
    }

    /**
     * 处理意图数据
     */
    private fun processIntentData() {
        intent?.apply {
            // For example, isagin=1 with isSelectorqNumber=5 gives a cap of 5; with isagin=0 the
            // cap stays 20 whatever the number.
            val selectorNumber = getIntExtra("isSelectorqNumber", 0)
            isAgain = getIntExtra("isagin", 0) != 0

            if (isAgain && selectorNumber > 0) {
                maxSelectable = selectorNumber
            }
        }
    }

    /**
     * 加载系统相册照片
     */
    @SuppressLint("SuspiciousIndentation")
    private fun loadSystemPhotos() {
        // The query runs on IO; the list and the adapter are updated back on Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val loadedPhotos = queryPhotos()
            withContext(Dispatchers.Main) {
                photos.clear()
                photos.addAll(loadedPhotos)
                pictureAdapter.setNewData(photos)
            }
        }
    }

    /**
     * 查询系统相册照片
     */
    private fun queryPhotos(): List<LaserPhotoAlbumBean> {
        val photoList = mutableListOf<LaserPhotoAlbumBean>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        try {
            // A null projection, selection and sort order request all columns and all rows in the
            // provider's default order.
            contentResolver.query(
                uri,
                null,
                null,
                null,
                null
            )?.use { cursor ->
                    while (cursor.moveToNext()) {
                        // getColumnIndexOrThrow throws if the DATA column is missing; the catch
                        // below then returns whatever was collected before.
                        val path = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        )
                        // Rows are kept only if their extension is in IMAGE_SUFFIXES and the file
                        // exists on disk.
                        if (isImageFile(path) && File(path).exists()) {
                            LaserPhotoAlbumBean().apply {
                                this.path = path
                                photoList.add(this)
                            }
                        }
                    }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return photoList
    }

    /**
     * 切换选择状态
     */
    private fun toggleSelection(position: Int) {
        // Positions outside the list are ignored.
        val item = photos.getOrNull(position) ?: return

        // The cap blocks only new selections; an item that is already chosen can always be
        // unchosen.
        if (selectedCount >= maxSelectable && !item.isChoose) {
            ToastUtil.show("最多支持选择${maxSelectable}张")
            return
        }

        pictureAdapter.toggleChoose(position)
        // After toggleChoose, isChoose true counts as a new pick (+1) and false as a removal (-1).
        selectedCount += if (item.isChoose) 1 else -1
        updateSelectedCount()
    }

    /**
     * 更新已选择数量
     */
    private fun updateSelectedCount() {
        findCachedView<TextView>(R.id.tv_selector_number)!!.text = "已选择图片${selectedCount}张"
    }

    /**
     * 处理下一步操作
     */
    private fun processNextStep() {
        // The counter, not the list, decides whether anything is selected.
        if (selectedCount <= 0) {
            ToastUtil.show("请选择图片")
            return
        }

        processSelectedPhotos()
    }

    /**
     * 处理选中的照片
     */
    private fun processSelectedPhotos() {
        // lifecycleScope runs this on Main by default. Because copySelectedPhotos suspends, the
        // dismiss and the result happen only after every copy has finished.
        lifecycleScope.launch {
            showProgressDialog()

            copySelectedPhotos()
            dismissProgressDialog()
            returnResult()
        }
    }

    /**
     * 显示进度条对话框
     */
    private fun showProgressDialog() {
        // The dialog is created once and reused on later presses.
        if (progressDialog == null) {
            progressDialog = LaserProgressDialog(this@PhotoAlbumActivity)
        }
        progressDialog?.show(supportFragmentManager)
    }

    /**
     * 复制选中的照片
     */
    private suspend fun copySelectedPhotos() {
        selectedPaths.clear()
        // Only chosen items with a non-empty path are copied.
        val selectedPhotos = photos.filter { it.isChoose && it.path?.isNotEmpty() == true }

        selectedPhotos.forEachIndexed { index, photo ->
            val sourceFile = File(photo.path!!)
            // Files deleted since loading are skipped, and no progress update is sent for them.
            if (!sourceFile.exists()) return@forEachIndexed

            // The index keeps two copies made in the same millisecond apart.
            val destFile = FileHelper.createFile(
                this@PhotoAlbumActivity,
                "${System.currentTimeMillis()}_$index.jpg"
            )

            // The copy runs on IO, and the loop resumes on the caller's dispatcher.
            val result = withContext(Dispatchers.IO) {
                copyFile(sourceFile, destFile)
            }

            // Failed copies (-1) are left out, so selectedPaths can be shorter than the selection.
            if (result == 0) {
                selectedPaths.add(destFile.absolutePath)
            }

            // For example, finishing the third of five files reports 3 of 5.
            onCopyProgressUi(index + 1, selectedPhotos.size)
        }
    }

    /**
     * 更新进度条
     */
    private fun onCopyProgressUi(progress: Int, total: Int) =
        runOnUiThread {
            progressDialog?.updateProgress(progress, total)
        }


    /**
     * 返回结果
     */
    private fun returnResult() {
        // The caller receives result code 701 with the Photo under the "photos" extra.
        val photo = createPhoto()
        Intent().apply {
            putExtra("photos", photo)
            setResult(701, this)
            finish()
        }
    }


    /**
     * 判断是否为支持的图片格式
     */
    private fun isImageFile(path: String?): Boolean {
        if(path.isNullOrEmpty()) return false
        // Takes the text after the last dot and lowercases it, so "IMG.JPG" gives "jpg"; a path
        // without a dot gives "", which is not in the set.
        val suffix = path.substringAfterLast(".", "").lowercase()
        return suffix in IMAGE_SUFFIXES
    }

    /**
     * 初始化标题栏
     */
    private fun initTitleBar() {
        findCachedView<TextView>(R.id.tv_title)!!.text = "选择图片"
        // Going back finishes without setting a result.
        findCachedView<ImageView>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }
    }

    /**
     * 复制文件
     */
    private fun copyFile(source: File, dest: File): Int {
        // Returns 0 on success and -1 on any exception; the caller checks for 0.
        return try {
            source.inputStream().use { input ->
                dest.outputStream().use { output ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (input.read(buffer).also { bytesRead = it } > 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            0
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 创建返回对象
     */
    private fun createPhoto(): Photo {
        val timestamp = System.currentTimeMillis()
        // name and imei share a fixed label, imei appends the formatted timestamp, and time
        // carries the same raw millis.
        return Photo(
            path = selectedPaths,
            name = "拍图识字",
            imei = "拍图识字" + TimeUtils.formatTime(timestamp),
            isSelector = "",
            pageNumber = 0,
            time = timestamp
        )
    }

    /**
     * 关闭进度条对话框
     */
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun initView() {

    }

    companion object {
        /**
         * Entries are lowercase because isImageFile lowercases the suffix before the lookup.
         */
        val IMAGE_SUFFIXES = setOf("jpg", "png", "jpeg","bmp")
    }
}
