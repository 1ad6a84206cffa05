/*
 * Shows album photos, each with a choose icon. convert loads the bean's path into ivCover and sets
 * the chosen or unchosen icon from isChoose. Taps on ivSelect go to the adapter's child-click
 * listener.
 */
package com.dalvarix.qrcode.quick.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.bean.LaserPhotoAlbumBean
import com.bumptech.glide.Glide

class LaserXChoosePictureAdapter(var mcontext: Context) :
    BaseQuickAdapter<LaserPhotoAlbumBean, BaseViewHolder>(R.layout.q_recycle_item_photo_album) {
    init {
        addChildClickViewIds(R.id.ivSelect)
    }

    fun toggleChoose(position: Int) {
        // Flips the flag in place and redraws only that row; position must be a valid index into
        // data.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: LaserPhotoAlbumBean) {
        // 获取到一个View
        val ivView = holder.getView<ImageView>(R.id.ivCover)
        Glide.with(mcontext)
            .load(item.path)
            .into(ivView)
        if (item.isChoose) {
            holder.setImageResource(R.id.ivSelect, R.mipmap.q_ic_choose)
        } else {
            holder.setImageResource(R.id.ivSelect, R.mipmap.q_ic_unchoose)
        }

    }
}
