/*
 * Shows a static about screen with the title and the app's version name prefixed with V, styles
 * the status bar around the top bar, and lets the back arrow close the screen; every view is read
 * from the layout returned by getLayoutId.
 */
package com.dalvarix.qrcode.quick.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity

import com.gyf.immersionbar.ImmersionBar
import toolkit.base.app.module.util.VersionUtils

/**
 * 关于我们页面
 */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // VersionUtils supplies the bare version name; only the leading V is added here, so a name
        // of 1.2.0 shows as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${VersionUtils.getVersionName()}"
    }

    override fun initData(savedInstanceState: Bundle?) {
        initTopBar()
        initListeners()
    }

    /**
     * 初始化顶部沉浸式状态栏
     */
    private fun initTopBar() {
        // The top bar is registered as the title bar before the immersion bar is initialised, so
        // it sits below the status bar area rather than under it.
        ImmersionBar.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /**
     * 设置按钮监听器
     */
    private fun initListeners() {
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
