/*
 * Lets the user pick one image from device media and hands its URI back to the caller as the
 * activity result. initData sets up the title bar, wires the back and confirm clicks, and attaches
 * a MediaAdapter bound to mediaFiles. It then launches a coroutine that clears the list and asks
 * MediaLoader for images from the OTHER source. The completion callback replaces mediaFiles and
 * refreshes the adapter, and failures show a toast. Confirm reads the adapter's selected item and
 * finishes with RESULT_OK, or prompts the user when nothing is selected.
 */
package com.dalvarix.qrcode.quick.activity.scan

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.adapter.MediaAdapter
import com.dalvarix.qrcode.quick.base.BaseActivity

import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.gyf.immersionbar.ImmersionBar
import lib.base.common.core.util.MediaLoader

import kotlinx.coroutines.launch

class ImageTypeScanActivity : BaseActivity() {
    // 适配器实例
    private var mediaAdapter: MediaAdapter? = null
    // 媒体文件列表
    private var mediaFiles = mutableListOf<MediaLoader.MediaFile>()
    // 媒体加载器实例
    private val mediaLoader = MediaLoader(this)

    override fun getLayoutId(): Int = R.layout.activity_image_type_scan

    /**
     * Order matters: setupRecyclerView must run before loadPhotos so mediaAdapter exists when
     * clearMediaList and onScanComplete push lists to it; otherwise their null-safe calls would
     * skip the update silently.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setupTitleBar()
        setupListeners()
        setupRecyclerView()
        loadPhotos()
    }

    override fun initView() {
    }

    /**
     * 设置标题栏
     */
    private fun setupTitleBar() {
        ImmersionBar.setTitleBar(this, findViewById<RelativeLayout>(R.id.ry_title))
    }

    /**
     * 设置监听器
     */
    private fun setupListeners() {
        // 返回按钮
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            finish()
        }
        // 确认按钮
        ViewClickBinder.bind(findViewById<TextView>(R.id.tv_confirm), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                confirmSelection()
            }
        })
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        mediaAdapter = MediaAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView_iamge).adapter = mediaAdapter
        mediaAdapter?.setList(mediaFiles)
        // 设置空视图
        mediaAdapter?.setEmptyView(R.layout.empty_view)
    }

    /**
     * 加载照片
     */
    private fun loadPhotos() {
        // Only the OTHER source is scanned here.
        val sources = setOf(MediaLoader.Source.OTHER)
        // The coroutine is tied to lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                clearMediaList()
                scanMedia(sources)
            } catch (e: Exception) {
                // This catches exceptions thrown out of scanMedia itself; errors the loader
                // reports through onError go to showScanError instead.
                showLoadError(e)
            }
        }
    }

    /**
     * 清空媒体列表
     */
    private fun clearMediaList() {
        mediaFiles.clear()
        mediaAdapter?.setList(mediaFiles)
    }

    /**
     * 扫描媒体
     */
    private suspend fun scanMedia(sources: Set<MediaLoader.Source>) {
        mediaLoader.loadMedia(
            mediaTypes = setOf(MediaLoader.MediaType.IMAGE),
            sources = sources,
            minTime = 0L,
            maxTime = Long.MAX_VALUE,
            onProgress = {},
            onComplete = { onScanComplete(it) },
            onError = { showScanError(it) }
        )
    }

    /**
     * 扫描完成回调
     */
    private fun onScanComplete(list: List<MediaLoader.MediaFile>) {
        Log.v("ImageTypeScanActivity", "扫描完成，图片数量: ${list.size}")
        // mediaFiles is replaced with a new mutable copy rather than filled in place, so a later
        // clearMediaList clears this copy.
        mediaFiles = list.toMutableList()
        mediaAdapter?.setList(mediaFiles)
    }

    /**
     * 显示扫描错误
     */
    private fun showScanError(e: Throwable) {
        Log.e("ImageTypeScanActivity", "扫描出错: ${e.message}")
        Toast.makeText(this, "扫描出错: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示加载错误
     */
    private fun showLoadError(e: Exception) {
        Log.e("ImageTypeScanActivity", "加载失败: ${e.message}")
        Toast.makeText(this, "加载失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    /**
     * 确认选择
     */
    private fun confirmSelection() {
        // The Elvis branch runs only when getSelectedItem returns null, because finishWithResult
        // returns Unit, which is never null.
        mediaAdapter?.getSelectedItem()?.let {
            finishWithResult(it)
        } ?: ToastUtil.show("请先选择图片")
    }

    /**
     * 结束并返回结果
     */
    private fun finishWithResult(item: MediaLoader.MediaFile) {
        // The caller reads the chosen image's uri from the result Intent's data.
        setResult(RESULT_OK, Intent()
            .setData(item.uri))
        finish()
    }
}
