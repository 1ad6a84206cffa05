/*
 * Shows a web page inside the app. The URL and title are read from Intent extras under EXTRA_URL
 * and EXTRA_TITLE, the same keys WebPageLauncher fills. ImmersionBar fits the title bar below the
 * status bar, and the back arrow closes the page.
 */
package com.app.common.lib.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * In-app web page: a title bar and a WebView showing the given URL.
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initData(savedInstanceState: Bundle?) {
        ImmersionBar.setTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initView() {
        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps links loading in this WebView instead of handing them to
            // another app.
            webViewClient = WebViewClient()
            // A missing URL extra becomes an empty string rather than null.
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
