/*
 * Holds a reply with a message, a status code and an optional Result.
 */
package com.dalvarix.qrcode.quick.bean

data class BarBean(
    val msg: String,
    val result: Result?,
    val status: Int
)
