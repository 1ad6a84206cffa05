package com.dalvarix.qrcode.quick.bean

/**
 * Product found by the barcode lookup.
 */
data class Result(
    val barcode: String?,
    val name: String?,
    val brand: String?,
    val company: String?,
    val price: String?,
    val type: String?,
    val unspsc: String?,
    val origincountry: String?,
    val packagetype: String?,
    val pic: String?
)
