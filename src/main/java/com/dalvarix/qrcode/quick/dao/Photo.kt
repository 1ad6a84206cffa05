/*
 * Carries a page-path list and its details between screens as a Parcelable. writeToParcel and
 * createFromParcel must keep the same field order, so a new field has to be added at the same
 * place in both.
 */
package com.dalvarix.qrcode.quick.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * A set of page pictures handed between the photo-to-text screens.
 */
class Photo(
    private val path: MutableList<String>?,
    var name: String? = null,
    var imei: String? = null,
    var isSelector: String? = null,
    var pageNumber: Int = 0,
    var time: Long = 0
) : Parcelable {

    /**
     * Returns the held list itself, not a copy. Whoever shows the list and whoever edits it share
     * one list until the Photo is parcelled, which creates a new list on the other side.
     */
    fun getPathList(): MutableList<String>? = path

    /**
     * The order is paths, name, imei, isSelector, pageNumber, time. A null path list is written as
     * null and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(path)
        parcel.writeString(name)
        parcel.writeString(imei)
        parcel.writeString(isSelector)
        parcel.writeInt(pageNumber)
        parcel.writeLong(time)
    }

    override fun describeContents() = 0

    /**
     * Android looks up the creator under the name CREATOR, and naming the companion provides it.
     */
    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel) = Photo(
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<Photo>(size)
    }
}
