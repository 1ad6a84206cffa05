/*
 * Subclasses supply a layout id and set up their views in initView, which onViewCreated calls
 * after the layout is inflated. onStart sizes the window every time the dialog starts. show adds
 * the dialog to a FragmentManager under a tag taken from the class name.
 */
package com.dalvarix.qrcode.quick.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialogs: the layout comes from getLayoutId(), initView runs once the view
 * exists, and the window is getWidthRatio() of the screen wide.
 */
abstract class CommonFragmentDialog : DialogFragment() {

    abstract fun getLayoutId(): Int

    open fun initView(view: View, savedInstanceState: Bundle?) {
    }

    open fun getWidthRatio(): Float = 0.9f

    /**
     * Passing false leaves attaching the view to the DialogFragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // For example, a screen 1080 px wide with the default 0.9 gives 972 px, and the height
        // follows the content.
        val width = (resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Dialogs of the same class share this tag, so a lookup by tag finds only one of them.
     */
    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)
}
