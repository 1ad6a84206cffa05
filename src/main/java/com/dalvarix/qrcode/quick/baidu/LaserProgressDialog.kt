/*
 * Shows a progress dialog whose layout variant is picked by the ActivityLauncher passed to the
 * constructor. When the view is created, initView wires the close button and then applyType shows
 * or hides views for that type, after which callers push counts through updateProgress. The show
 * methods use requireView, so they must run only while the dialog's view exists, while
 * updateProgress does nothing without a view.
 */
package com.dalvarix.qrcode.quick.baidu

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.dialog.CommonFragmentDialog

class LaserProgressDialog(private val dialogContext: Context, private val type: ActivityLauncher = ActivityLauncher.DEFAULT) :
    CommonFragmentDialog() {
    /**
     * Builds on the bar layout, which makes the tip visible, then replaces the tip's text with a
     * fixed message.
     */
    fun showFormatConverting() {
        showCircleWithBar()
        requireView().findViewById<TextView>(R.id.tv_tip).text = "图片格式转化中.."
    }

    /**
     * Leaves the title and tip as the layout set them, unlike showCircleWithBar.
     */
    fun showCircleOnly() {
        requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
    }

    /**
     * DEFAULT maps to an empty method, so the inflated layout shows unchanged.
     */
    fun applyType() {
        when (type) {
            ActivityLauncher.DEFAULT -> showDefault()
            ActivityLauncher.CIRCLE_ONLY -> showCircleOnly()
            ActivityLauncher.CIRCLE_WITH_BAR -> showCircleWithBar()
            ActivityLauncher.FORMAT_CONVERTING -> showFormatConverting()
        }
    }

    /**
     * Safe calls make this a no-op before the view exists or after it is destroyed; for progress 3
     * and max 10 the label reads "3/10", though showCircleWithBar hides that label.
     */
    fun updateProgress(progress: Int, max: Int) {
        view?.findViewById<ProgressBar>(R.id.scan_progressbar)?.apply {
            this.progress = progress
            this.max = max
        }
        view?.findViewById<TextView>(R.id.tv_current_progress)?.apply {
            text = "$progress/$max"
        }
    }

    /**
     * Hides the counter text, close button and title, so in this mode the dialog cannot be closed
     * from its own button.
     */
    fun showCircleWithBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
        val content = requireView().findViewById<LinearLayout>(R.id.ly_content)
        content.setBackgroundColor(dialogContext.resources.getColor(R.color.app_d43F51B5))
    }

    fun showDefault() {
    }

    fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { this.dismiss() }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupListeners()
        applyType()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_laser_progress
    }

    enum class ActivityLauncher(val value: Int) {
        DEFAULT(0),
        CIRCLE_ONLY(1),
        CIRCLE_WITH_BAR(2),
        FORMAT_CONVERTING(3)
    }
}
