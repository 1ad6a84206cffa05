/*
 * Base for activities: it applies the app theme, inflates the subclass layout, locks portrait,
 * registers the activity with ActivityStackManager until onDestroy, styles the status bar, then
 * hands off to initData and initView in that order.
 */
package com.dalvarix.qrcode.quick.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dalvarix.qrcode.quick.R
import shared.app.core.tools.util.ActivityStackManager
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place when the window is built.
        setTheme(R.style.Base_Theme_Baidushibie2)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Any failure to lock portrait is swallowed and the activity continues.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (_: Exception) {
        }

        ActivityStackManager.getInstance().addActivity(this)

        initStatusBar()
        initAll(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().removeActivity(this)
    }

    open fun initStatusBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.主色调)
        }.init()
    }

    abstract fun getLayoutId(): Int
    /**
     * Data setup runs first, so views are set up after the data step.
     */
    open fun initAll(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initView()
    }

    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initView()

}
