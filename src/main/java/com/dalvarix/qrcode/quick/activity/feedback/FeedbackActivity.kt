/*
 * Lets the user type feedback and submit it. The submit button goes through the 500 ms click
 * limit, so a double tap cannot run submit twice before the page closes. The back arrow closes the
 * page without checking anything.
 */
package com.dalvarix.qrcode.quick.activity.feedback

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 意见反馈页面
 */
class FeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initData(savedInstanceState: Bundle?) {
        ImmersionBar.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initView() {
        ViewClickBinder.bind(findViewById<TextView>(R.id.tv_submit)) { submit() }
    }

    /**
     * Empty content is refused; otherwise the user is thanked and the page closes.
     */
    private fun submit() {
        // isBlank also refuses text made only of spaces or line breaks, and the page stays open
        // for another try.
        if (findViewById<EditText>(R.id.et_content).text.isBlank()) {
            ToastUtil.show("请输入反馈内容")
            return
        }
        ToastUtil.show("感谢您的反馈")
        finish()
    }
}
