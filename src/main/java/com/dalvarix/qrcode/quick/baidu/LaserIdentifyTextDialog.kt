/*
 * Shows a dialog where the user reviews and edits recognised text from a list of WordsResultBean
 * entries, one entry at a time. After the view exists, initViews wires the buttons and fills the
 * field from the entry at the 1-based currentIndex. With more than one entry it shows a selector
 * that steps between entries and a toggle that hides or shows the content area. A text watcher
 * writes each edit back into the current bean, so the caller's list ends up holding the edited
 * words. Actions are reported to an optional listener as integer codes.
 */
package com.dalvarix.qrcode.quick.baidu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.bean.WordsResultBean
import com.dalvarix.qrcode.quick.dialog.CommonFragmentDialog

import com.app.common.lib.util.ToastUtil
import app.common.util.util.view.ViewHelper

class LaserIdentifyTextDialog(activity: Activity, list: MutableList<WordsResultBean>?) :
    CommonFragmentDialog() {
    val hostActivity = activity
    var wordsResults: MutableList<WordsResultBean>? = list
    /**
     * One-based position in wordsResults, so every list access subtracts one: index 1 reads
     * element 0 and is shown as "1/n".
     */
    var currentIndex = 1
    var listener: PhotoActionListener? = null
    /**
     * True while ly_content is gone; flipped by toggleCheckPhoto before its branch is chosen.
     */
    var photoHidden: Boolean = false
    override fun getLayoutId(): Int = R.layout.dialog_layout_cfd11

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    @SuppressLint("SuspiciousIndentation")
    fun initViews() {
        bindBackButton()
        setupContent()
        bindCopyButton()
        bindCompleteButton()
        bindTextWatcher()
    }

    fun bindBackButton() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Sends code 0 only; the dialog itself is not dismissed here.
            listener?.onAction(0)
        }
    }

    fun setupContent() {

        val list = wordsResults
        // With a null or empty list the field and selector keep their layout defaults.
        if (list != null && list.isNotEmpty()) {
            val words = list[currentIndex - 1].words
            if (words != null) {
                setContentText(words)
            }
            // The selector only appears for two or more entries. updateNavButtons is not called
            // here, so the arrows keep their layout state until the first step.
            if (list.size>1){
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index)
                    .visibility = View.VISIBLE
                updatePhotoNumber()
                bindPhotoButtons()
            }
        }

    }

    fun bindCompleteButton() {
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener {
            // The listener gets code 1 before the dialog is dismissed.
            listener?.onAction(1)
            dismiss()
        }
    }

    fun bindTextWatcher() {
        requireView().findViewById<EditText>(R.id.et_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val list = wordsResults
                    // The range check keeps a stale index from throwing. With a null list, edits
                    // are simply not stored.
                    if (list != null && currentIndex in 1..list.size) {
                        val result = list[currentIndex - 1]
                        // Only the stored copy is trimmed; the text in the field keeps its spaces.
                        result.words = s.toString().trim()
                    }
                }

            })
    }

    fun bindCopyButton() {
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copyWords()
        }
    }

    fun copyWords() {
        // The clipboard is taken from the host activity, not from the dialog's own context.
        val clipboard = hostActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val sourceText =
            requireView().findViewById<EditText>(R.id.et_content).text.toString().trim()
        // Copies the trimmed field text, which can differ from the stored words if the field was
        // edited after the last watcher call.
        val clip = ClipData.newPlainText("文字识别", sourceText)
        clipboard.setPrimaryClip(clip)
        ToastUtil.show("复制成功")
    }

    fun bindPhotoButtons() {
        requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener {
            toggleCheckPhoto()
        }

        requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener {
            previousPhoto()
        }

        requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener {
            nextPhoto()
        }
    }

    fun toggleCheckPhoto() {
        // The flag is flipped first, so the first tap takes the hide branch.
        photoHidden = !photoHidden
        if (photoHidden){
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_check_right),
                    null
                )
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("隐藏图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
            ViewHelper.update(requireView().findViewById<TextView>(R.id.tv_check_photo))
        }else{
            requireView().findViewById<TextView>(R.id.tv_check_photo)
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_badge_sm),
                    null
                )
            requireView().findViewById<TextView>(R.id.tv_check_photo).setText("校验图片")
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE

        }
    }

    fun previousPhoto() {
        // At the first entry nothing changes and no code is sent; otherwise the listener gets code
        // 3.
        if (currentIndex > 1) {
            currentIndex--
            refreshContent()
            listener?.onAction(3)
        }
    }

    fun nextPhoto() {
        val list = wordsResults
        // A null list or the last entry stops the step; otherwise the listener gets code 4.
        if (list != null && currentIndex < list.size) {
            // The index moves before refreshContent. The watcher fired by setText therefore stores
            // the text into the newly shown entry, not the one just left.
            currentIndex++
            refreshContent()
            listener?.onAction(4)
        }
    }

    fun refreshContent() {
        val list = wordsResults
        if (list != null) {
            // There is no bounds check here; callers keep currentIndex within 1..size.
            val words = list[currentIndex - 1].words
            if (words != null) {
                // If the entry's words are null, the field keeps the previous entry's text.
                setContentText(words)
            }
            updatePhotoNumber()
            updateNavButtons()
        }
    }

    fun updatePhotoNumber() {
        val list = wordsResults
        if (list != null) {
            // For example, the third of five entries shows "3/5".
            requireView().findViewById<TextView>(R.id.tv_photo_number)
                .setText("$currentIndex/${list.size}")
        }
    }

    fun updateNavButtons() {
        val list = wordsResults
        if (list != null) {
            // The drawables are the same in every branch; only the enabled state changes. With
            // three entries, index 1 disables back, index 3 disables next, and index 2 enables
            // both.
            if (currentIndex==1){
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=false
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.ic_prev_photo)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=true
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.ic_next_photo)
            }else if (currentIndex==list.size){
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=true
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.ic_prev_photo)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=false
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.ic_next_photo)
            }else{
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled=true
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.drawable.ic_prev_photo)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled=true
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.drawable.ic_next_photo)
            }
        }
    }

    fun setContentText(text: String)
    {
        // Once the watcher is bound, this setText also stores the trimmed text into the entry at
        // currentIndex.
        requireView().findViewById<EditText>(R.id.et_content).setText(text)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The codes sent are 0 for back, 1 for complete, 3 for previous entry and 4 for next entry.
     */
    interface PhotoActionListener { fun onAction(position: Int) }
}
