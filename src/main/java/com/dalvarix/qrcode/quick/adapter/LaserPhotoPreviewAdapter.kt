/*
 * Shows image strings in a list, loading each string into the row's ivPhoto view with Glide.
 */
package com.dalvarix.qrcode.quick.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvarix.qrcode.quick.R
import com.bumptech.glide.Glide

class LaserPhotoPreviewAdapter(var mcontext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.q_recycle_item_photo_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // 获取到一个View
        val ivView = holder.getView<ImageView>(R.id.ivPhoto)

        // Glide is bound to mcontext rather than the row's view, so loads follow that context's
        // lifecycle.
        Glide.with(mcontext)
            .load(item)
            .into(ivView)
    }
}
