package com.dalvarix.qrcode.quick.bean

/**
 * 相册文件bean
 */
class LaserPhotoAlbumBean {
    /**
     * 名称
     */
    var name: String? = null

    /**
     * 时间
     */
    var time: String? = null

    /**
     * 格式
     */
    var format: String? = null

    /**
     * 路径
     */
    var path: String? = null

    /**
     * 是否显示选择
     */
    var isShowChoose = true

    /**
     * 是否选择
     */
    var isChoose = false
}
