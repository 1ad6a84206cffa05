/*
 * Shows media thumbnails and allows at most one to be selected. The selection is kept only as
 * selectedId, not on the items. Each bind loads the image, sets the select icon's state from
 * selectedId and attaches a click handler that toggles the selection. Only rows whose state
 * changed are redrawn.
 */
package com.dalvarix.qrcode.quick.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvarix.qrcode.quick.R
import com.bumptech.glide.Glide
import lib.base.common.core.util.MediaLoader

class MediaAdapter(var mcontext: Context) :
    BaseQuickAdapter<MediaLoader.MediaFile, BaseViewHolder>(R.layout.q_recycle_item_media) {

    /**
     * A null value means nothing is selected. An id missing from data leaves every row unselected.
     */
    var selectedId: Long? = null

    fun bindImage(holder: BaseViewHolder, item: MediaLoader.MediaFile) {
        Glide.with(mcontext)
            .load(item.path)
            .into(holder.getView<ImageView>(R.id.imageView))
    }

    fun bindClick(holder: BaseViewHolder, item: MediaLoader.MediaFile) {
        holder.getView<ImageView>(R.id.imageSelect).setOnClickListener {
            toggleSelection(item)
        }
    }

    fun updateSelectedState(holder: BaseViewHolder, item: MediaLoader.MediaFile) {
        holder.getView<ImageView>(R.id.imageSelect).isSelected = item.id == selectedId
    }

    fun getSelectedItem(): MediaLoader.MediaFile? {
        // Looks the item up by id in the current data, so it returns null once that item has left
        // the list.
        return selectedId?.let { id -> data.find { it.id == id } }
    }

    fun selectItem(item: MediaLoader.MediaFile) {
        selectedId = item.id
    }

    fun clearSelection() {
        selectedId = null
    }

    fun toggleSelection(item: MediaLoader.MediaFile) {
        val old = selectedId
        // Example: with 5 selected, tapping 7 selects 7; tapping 7 again clears the selection.
        if (selectedId == null || item.id != old) {
            selectItem(item)
        } else {
            clearSelection()
        }
        // Redraws both the previous row and the tapped row. When clearing, both ids are the same,
        // so that row is notified twice.
        notifySelectionChanged(old, item.id)
    }

    // 刷新旧选中项和新选中项
    fun notifySelectionChanged(oldId: Long?, newId: Long) {
        if (oldId != null) {
            val oldIdx = data.indexOfFirst { it.id == oldId }
            if (oldIdx != -1) {
                notifyItemChanged(oldIdx)
            }
        }
        val newIdx = data.indexOfFirst { it.id == newId }
        if (newIdx != -1) {
            notifyItemChanged(newIdx)
        }
    }

    /**
     * Both the selected state and the click handler are reset on every bind, because views are
     * reused across items.
     */
    override fun convert(holder: BaseViewHolder, item: MediaLoader.MediaFile) {
        bindImage(holder, item)
        updateSelectedState(holder, item)
        bindClick(holder, item)
    }
}
