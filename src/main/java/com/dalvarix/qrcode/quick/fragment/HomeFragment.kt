/*
 * Builds the home screen from the lib_home layout and wires three taps in initData. One underlined
 * text view opens a web page through WebPageLauncher, and two image views start CameraNewActivity
 * and QRCodeMakeActivity through ActivityLauncher. initData calls requireView(), so it must run
 * only after the fragment's view exists.
 */
package com.dalvarix.qrcode.quick.fragment

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.QRCodeMakeActivity
import com.dalvarix.qrcode.quick.activity.ptsz.CameraNewActivity
import com.dalvarix.qrcode.quick.base.BaseFragment
import com.app.common.lib.state.ActivityLauncher
import com.app.common.lib.util.ViewClickBinder
import com.app.common.lib.web.WebPageLauncher

class HomeFragment: BaseFragment() {

    override fun getLayoutId() = R.layout.lib_home


    override fun initView() {

    }

    override fun initData() {

        // Assigning flags replaces the paint's whole flag set with only the underline flag, so any
        // other flags already on that paint, such as anti-aliasing, are cleared.
        requireView().findViewById<TextView>(R.id.ll_wf_beian).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ViewClickBinder.bind(requireView().findViewById<TextView>(R.id.ll_wf_beian), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                WebPageLauncher.openWeb(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
            }
        })

        ViewClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_ptsz), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                ActivityLauncher.startActivity(requireActivity(), CameraNewActivity::class.java, emptyArray())
            }
        })
        ViewClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_make), object : ViewClickBinder.ClickListener {
            override fun onClick() {
                ActivityLauncher.startActivity(requireActivity(), QRCodeMakeActivity::class.java, emptyArray())
            }
        })


    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
