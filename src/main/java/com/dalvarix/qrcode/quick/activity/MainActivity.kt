/*
 * Hosts two pages, home and mine, in one container and switches between them by hiding both and
 * then showing or adding the chosen one in a single transaction. The two bottom tabs mirror which
 * page is visible through their selected flag, text colour and icon. initData styles the status
 * bar, then restores or creates the pages, then wires the tab and scan listeners. The scan button
 * asks for camera permission before opening the scan screen, and the back key must be pressed
 * twice within two seconds to finish.
 */
package com.dalvarix.qrcode.quick.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.scan.ScanActivity
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.fragment.HomeFragment
import com.dalvarix.qrcode.quick.fragment.MineFragment

import app.main.common.core.util.cameraPermissions
import app.main.common.core.util.requestPermissions
import com.app.common.lib.state.ActivityLauncher
import com.app.common.lib.util.ViewClickBinder
import com.gyf.immersionbar.ImmersionBar

/**
 * 主页面的Activity，包含首页和我的两个Fragment
 */
class MainActivity : BaseActivity() {

    /**
     * Null until the page is created or found again after recreation; the show methods create it
     * lazily on first use and reuse it after that.
     */
    private var homeFragment: HomeFragment? = null
    private var mineFragment: MineFragment? = null
    /**
     * Starts at zero, so the first back press is always more than 2000 ms after it and only shows
     * the hint.
     */
    private var lastBackPressTime = 0L // 上次按下返回键的时间（用于双击退出）

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 初始化状态栏
        setupImmersiveBar()
        // 添加初始Fragment
        initHomeFragment()
        // 设置点击监听器
        setupClickListeners()
    }

    /**
     * 设置沉浸式状态栏
     */
    private fun setupImmersiveBar() {
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
    }

    /**
     * 初始化首页Fragment
     */
    private fun initHomeFragment() {
        // A recreated activity gets both pages back from its saved state: they are tracked again
        // and the shown one keeps its tab, instead of a new home page going on top.
        homeFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        mineFragment = supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()
        // On restored state the mine page is chosen only if it exists and is not hidden; in every
        // other case home is shown, and the show method also sets the tab visuals again.
        if (homeFragment != null) {
            if (mineFragment?.isHidden == false) showMineFragment() else showHomeFragment()
            return
        }
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        // First launch: only the home page is added, and the mine page is created the first time
        // its tab is picked.
        addHomeFragment()
    }

    /**
     * 设置底部导航栏点击监听
     */
    private fun setupClickListeners() {
        // 首页标签点击事件
        findViewById<RelativeLayout>(R.id.ll_one).setOnClickListener { view ->
            onHomeClicked(view)
        }

        // 我的标签点击事件
        findViewById<RelativeLayout>(R.id.ll_two).setOnClickListener { view ->
            onMineClicked(view)
        }

        // 扫一扫按钮点击事件
        ViewClickBinder.bind(
            findViewById<RelativeLayout>(R.id.rl_scan),
            object : ViewClickBinder.ClickListener {
                override fun onClick() {
                    onScanClicked()
                }
            })
    }

    /**
     * 扫一扫按钮点击事件
     */
    private fun onScanClicked() {
        requestCameraPermission()
    }

    /**
     * 请求运行时权限，授权后打开扫码页面
     */
    private fun requestCameraPermission() {
        // Request code 1 and the camera permission list go to the shared helper, and the lambda
        // starts ScanActivity with an empty extras array.
        requestPermissions(
            this@MainActivity,
            cameraPermissions,
            1
        ) { ActivityLauncher.startActivity(this@MainActivity, ScanActivity::class.java, arrayOf()) }
    }

    /**
     * 首页标签点击事件，切换到首页，并更新标签状态和显示相应的Fragment。
     * @param view 被点击的View。
     */
    private fun onHomeClicked(view: View) {
        // The selected flag is checked first, so tapping the tab that is already shown commits no
        // transaction at all.
        if (!findViewById<RelativeLayout>(R.id.ll_one).isSelected) {
            showHomeFragment()
        }
    }

    /**
     * 我的标签点击事件，切换到我的页面，并更新标签状态和显示相应的Fragment。
     * @param view 被点击的View。
     */
    private fun onMineClicked(view: View) {
        if (!findViewById<RelativeLayout>(R.id.ll_two).isSelected) {
            showMineFragment()
        }
    }

    /**
     * 显示首页Fragment并更新标签状态。
     */
    private fun showHomeFragment() {
        // Hiding both pages and then showing or adding home in the same transaction leaves one
        // page visible; for example, with mine shown, it hides home and mine and then shows home.
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)

        // Reusing the existing instance keeps its state across tab switches; a new one is made
        // only if home was never created.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
            transaction.add(R.id.fragment_container, homeFragment!!)
        } else {
            transaction.show(homeFragment!!)
        }

        // The tab visuals change at once, while the fragment change takes effect when the
        // committed transaction runs.
        setTabOneSelected(true)
        setTabTwoSelected(false)
        transaction.commit()
    }

    /**
     * 显示我的页面Fragment并更新标签状态。
     */
    private fun showMineFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)

        // Created on the first visit to the mine tab and kept afterwards, so later visits only
        // show it.
        if (mineFragment == null) {
            mineFragment = MineFragment()
            transaction.add(R.id.fragment_container, mineFragment!!)
        } else {
            transaction.show(mineFragment!!)
        }

        setTabOneSelected(false)
        setTabTwoSelected(true)
        transaction.commit()
    }

    /**
     * 隐藏所有Fragment。
     * @param transaction FragmentTransaction。
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // Pages not created yet are skipped, since there is nothing in the container to hide for
        // them.
        homeFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
    }

    /**
     * 设置首页标签的选中状态。
     * @param isSelected 是否选中。
     */
    private fun setTabOneSelected(isSelected: Boolean) {
        // The container's selected flag is what the click handlers read to ignore repeat taps, so
        // it must stay in step with the page that is shown.
        findViewById<RelativeLayout>(R.id.ll_one).isSelected = isSelected
        val textColor = if (isSelected) R.color.tab_text_selected else R.color.tab_text_normal
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(textColor))
        findViewById<ImageView>(R.id.iv_one).setImageResource(
            if (isSelected) R.mipmap.tab_home_selected else R.mipmap.tab_home_normal
        )
    }

    /**
     * 设置我的页面标签的选中状态。
     * @param isSelected 是否选中。
     */
    private fun setTabTwoSelected(isSelected: Boolean) {
        findViewById<RelativeLayout>(R.id.ll_two).isSelected = isSelected
        val textColor = if (isSelected) R.color.tab_text_selected else R.color.tab_text_normal
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(textColor))
        findViewById<ImageView>(R.id.iv_two).setImageResource(
            if (isSelected) R.mipmap.tab_mine_selected else R.mipmap.tab_mine_normal
        )
    }

    /**
     * 添加首页Fragment到容器中。
     */
    private fun addHomeFragment() {
        // Called only from initHomeFragment when no page exists yet, so nothing needs hiding
        // first; the mine tab keeps whatever state the layout gives it.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, homeFragment!!)
            .commit()

        setTabOneSelected(true)
    }

    /**
     * The default back behaviour is replaced entirely by the double-press check.
     */
    override fun onBackPressed() {
        exitOnDoubleBack()
    }

    /**
     * 双击退出功能
     */
    private fun exitOnDoubleBack() {
        val currentTime = System.currentTimeMillis()
        // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second one
        // finishes; presses 2500 ms apart show the hint again and restart the window.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    /**
     * Key releases are passed through unchanged.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
}
