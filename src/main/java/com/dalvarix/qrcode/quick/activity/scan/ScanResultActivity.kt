/*
 * Shows the result of a scan, picking one panel from the "scan_type" intent extra: plain text,
 * barcode, Wi-Fi or URL. initData sets up the title bar and back button, then dispatchByScanType
 * reads the other extras and makes one layout section visible. For a barcode, the code is posted
 * to a lookup service, and the reply string goes through the callback into Gson parsing, then into
 * the product fields and a Glide image load. Copy and open actions use the values read when the
 * panel was shown.
 */
package com.dalvarix.qrcode.quick.activity.scan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.base.BaseActivity
import com.dalvarix.qrcode.quick.bean.BarBean
import com.dalvarix.qrcode.quick.bean.Result

import com.baselib.core.common.net.HttpUtils
import com.baselib.core.common.net.Logger
import com.baselib.core.common.net.MediaModels
import com.app.common.lib.util.ToastUtil
import com.app.common.lib.util.ViewClickBinder
import com.gyf.immersionbar.ImmersionBar

class ScanResultActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_result
    }

    /**
     * Dispatch runs last, after the shared views are wired; for an unknown type it ends the
     * activity at once.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initTitleBar()
        initBackButton()
        dispatchByScanType()
    }

    override fun initView() {

    }

    /**
     * 初始化标题栏
     */
    private fun initTitleBar() {
        ImmersionBar.setTitleBar(this@ScanResultActivity, findViewById(R.id.ry_title))
    }

    /**
     * 初始化返回按钮
     */
    private fun initBackButton() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    /**
     * 根据扫描类型分发到不同显示逻辑
     */
    private fun dispatchByScanType() {
        // A missing extra gives null and falls to the else branch like any unlisted value; "txt"
        // also covers barcodes, which showContent separates by the "isBar" flag.
        when (intent.getStringExtra("scan_type")) {
            "txt" -> showContent()
            "wifi" -> showWifi()
            "url" -> showUrl()
            else -> handleUnknownType()
        }
    }

    /**
     * 处理未知扫描类型
     */
    private fun handleUnknownType() {
        ToastUtil.show("未知的扫描类型")
        finish()
    }

    /**
     * 显示URL
     */
    private fun showUrl() {
        findViewById<View>(R.id.ly_url).visibility = View.VISIBLE
        // When the extra is missing, url is null: the label shows the text "null", and the copy
        // and open actions do nothing, because both ignore null.
        val url = intent.getStringExtra("scan_content")
        findViewById<TextView>(R.id.tv_url).text = "网址：$url"

        ViewClickBinder.bind(findViewById(R.id.tv_copy_url), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                copyToClipboard("url", url)
            }
        })

        ViewClickBinder.bind(findViewById(R.id.tv_open_url), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                openUrl(url)
            }
        })
    }

    /**
     * 显示纯文本内容
     */
    private fun showTxt(content: String?) {
        findViewById<View>(R.id.ly_txt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_txt).text = "内容：$content"

        ViewClickBinder.bind(findViewById(R.id.tv_copy_txt), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                copyToClipboard("txt", content)
            }
        })
    }

    /**
     * 打开URL链接
     */
    private fun openUrl(url: String?) {
        // A null url is skipped with no message. startActivity throws when no app can handle the
        // intent, for example for a string without a scheme, and the catch turns that into a
        // toast.
        url?.let {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            } catch (e: Exception) {
                Toast.makeText(this, "打开链接失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 根据是否为条形码显示扫描内容
     */
    private fun showContent() {
        val scanContent = intent.getStringExtra("scan_content")
        // The flag defaults to false, so content without it is shown as text.
        val isBarcode = intent.getBooleanExtra("isBar", false)

        if (isBarcode) {
            showBarcode(scanContent)
        } else {
            showTxt(scanContent)
        }
    }

    /**
     * 显示条形码详情并查询信息
     */
    private fun showBarcode(content: String?) {
        // Only the title and the empty section are shown here; the product fields stay blank until
        // a reply arrives, and they stay blank if the query fails or the status is not 0.
        findViewById<TextView>(R.id.tv_title).text = "条形码内容"
        findViewById<View>(R.id.ly_bar).visibility = View.VISIBLE
        queryBarcode(content)
    }

    /**
     * 显示WiFi信息
     */
    private fun showWifi() {
        findViewById<View>(R.id.ly_wifi).visibility = View.VISIBLE

        // The Wi-Fi values come from their own extras, not from "scan_content"; each missing one
        // prints as "null".
        val ssid = intent.getStringExtra("ssid")
        val password = intent.getStringExtra("password")
        val type = intent.getStringExtra("type")

        findViewById<TextView>(R.id.tv_wifi_name).text = "名称：$ssid"
        findViewById<TextView>(R.id.tv_wifi_password).text = "密码：$password"
        findViewById<TextView>(R.id.tv_wifi_way).text = "加密方式：$type"

        ViewClickBinder.bind(findViewById(R.id.iv_copy_password), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                copyToClipboard("wifi密码", password)
            }
        })
    }

    /**
     * 加载商品图片
     */
    private fun loadPicture(picUrl: String?) {
        // The same image is used while loading and on error, so a missing or broken picture URL
        // leaves the placeholder in place.
        val options = RequestOptions()
            .placeholder(R.mipmap.goods_placeholder)
            .error(R.mipmap.goods_placeholder)

        // Glide.with(this) ties the request to this activity's lifecycle, so the load stops when
        // the activity is destroyed.
        Glide.with(this)
            .load(picUrl)
            .apply(options)
            .into(findViewById<ShapeableImageView>(R.id.iv_good))
    }

    /**
     * 显示商品基本信息
     */
    private fun showProductInfo(result: Result) {
        // 显示商品/品名（Brand）
        findViewById<TextView>(R.id.tv_name).text =
            "商品/品名：${result.brand ?: "无"}"

        // 显示商品名称（Name）
        findViewById<TextView>(R.id.tv_brand).text =
            "商品名称：${result.name ?: "无"}"

        // 显示厂商
        findViewById<TextView>(R.id.tv_company).text =
            "厂商：${result.company ?: "无"}"

        // 显示价格
        findViewById<TextView>(R.id.tv_price).text =
            "价格：${result.price ?: "无"}"

        // 显示规格
        findViewById<TextView>(R.id.tv_type).text =
            "规格：${result.type ?: "无"}"

        // 显示条形码
        findViewById<TextView>(R.id.tv_bar).text =
            "条形码：${result.barcode ?: "无"}"

        // 显示UNSPSC分类
        findViewById<TextView>(R.id.unspsc).text =
            "UNSPSC分类：${result.unspsc ?: "无"}"

        // 显示原产国
        findViewById<TextView>(R.id.tv_origincountry).text =
            "原产国：${result.origincountry ?: "无"}"

        // 显示包装类型
        findViewById<TextView>(R.id.tv_packagetype).text =
            "包装类型：${result.packagetype ?: "无"}"

        // 加载商品图片
        loadPicture(result.pic)
    }

    /**
     * 创建条形码查询回调
     */
    private fun createBarcodeCallback(): MediaModels {
        // Only onSuccess passes data on; both error paths just show a toast and leave the barcode
        // section empty.
        return object : MediaModels {
            override fun onSuccess(response: String) {
                parseBarcodeResponse(response)
            }

            override fun onNetworkError() {
                ToastUtil.show("当前网络异常，请检查网络")
            }

            override fun onServerError() {
                ToastUtil.show("服务异常，请稍后重试")
            }
        }
    }

    /**
     * 查询条形码信息
     */
    private fun queryBarcode(content: String?) {
        // Stops before any request when there is no code to look up.
        if (content.isNullOrEmpty()) {
            ToastUtil.show("该条形码不存在，请重新扫码")
            return
        }

        val params = mutableMapOf<String, String>()
        params["appkey"] = "YOUR_APP_KEY"
        // content is smart-cast to non-null here by the isNullOrEmpty check above.
        params["barcode"] = content

        val request = HttpUtils.post("https://api.jisuapi.com/barcode2/query")
        request.params(params)
        request.enqueue(createBarcodeCallback())
    }

    /**
     * 解析条形码响应数据
     */
    private fun parseBarcodeResponse(response: String?) {
        try {
            val gson = Gson()
            // Gson returns null for null or empty input, which the let below skips. Malformed JSON
            // throws and is caught at the end.
            val barBean = gson.fromJson<BarBean>(response, object : TypeToken<BarBean>() {}.type)

            barBean?.let {
                Logger.log(it.toString())
                // Only status 0 with a result fills the views. Any other reply is logged and
                // nothing is shown.
                if (it.status == 0 && it.result != null) {
                    showProductInfo(it.result!!)
                }
            }
        } catch (e: Exception) {
            // A parse failure is only logged; the user gets no message.
            Logger.log("解析条形码数据失败: ${e.message}")
        }
    }

    /**
     * 复制文本到剪贴板
     */
    private fun copyToClipboard(label: String, text: String?) {
        // A null value makes the copy a no-op with no toast. The label becomes the clip's
        // description and is not part of the copied text.
        text?.let {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, it)
            clipboard.setPrimaryClip(clip)
            ToastUtil.show("复制成功")
        }
    }
}
