/*
 * Gates the launch on the user agreement, then plays a Lottie splash animation before moving to
 * the main screen. If consent is already stored, the animation starts at once. Otherwise a dialog
 * decides: rejecting finishes the screen, and accepting stores consent, runs the Umeng setup and
 * plays the animation. Navigation is a delayed task that onDestroy cancels, and the back key is
 * swallowed throughout.
 */
package com.dalvarix.qrcode.quick.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

import com.airbnb.lottie.LottieAnimationView
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.base.BaseApp

import toolkit.base.app.module.dialog.AgreementDialog
import app.main.common.core.config.AgreementStatus

/**
 * 启动页面
 */

class SplashActivity : BaseActivity() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Bound to the looper of the thread that creates the activity; the delayed navigation task is
     * posted here and cleared in onDestroy.
     */
    private val delayHandler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {

        if (AgreementStatus.isAgreed()) {
            playSplashAnimation()
        } else {
            AgreementDialog.show(
                this,
                object : AgreementDialog.OnAgreementListener {
                    override fun onReject() {
                        finish()
                    }

                    override fun onAccept() {
                        // Consent is saved before initUmeng runs, so the Umeng setup only happens
                        // after acceptance.
                        AgreementStatus.setAgreed(true)
                        (BaseApp.context as BaseApp).initUmeng()
                        playSplashAnimation()
                    }
                })
        }
    }

    /**
     * 开始播放闪屏动画
     */
    private fun playSplashAnimation() {
        // The image folder is set before the animation JSON is loaded, so the animation's image
        // assets resolve from progress/images.
        findViewById<LottieAnimationView>(R.id.lot_ani).setImageAssetsFolder("progress/images")
        findViewById<LottieAnimationView>(R.id.lot_ani).setAnimation("progress/data.json")
        findViewById<LottieAnimationView>(R.id.lot_ani).playAnimation()
        // Navigation fires 3000 ms after playback starts, whether or not the animation has ended.
        delayHandler.postDelayed(navigateToMainTask, 3000) // 3秒后跳转主页面
    }

    private val navigateToMainTask = Runnable { navigateToMain() }

    /**
     * 跳转到主页面并关闭启动页
     */
    private fun navigateToMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java).apply {
            // If a MainActivity already sits in the task, the activities above it are cleared
            // instead of a second one being stacked.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
        finish()
    }

    /**
     * 防止SplashActivity内存泄漏
     */
    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        super.onDestroy()
        // Clearing pending messages stops the 3-second task from opening the main screen after the
        // splash is gone.
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 拦截返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Every back key press is consumed, so the user cannot leave during the animation or the
        // agreement step; other keys get the default handling.
        return if (event!!.keyCode == KeyEvent.KEYCODE_BACK) true else super.onKeyDown(keyCode, event)
    }
}
