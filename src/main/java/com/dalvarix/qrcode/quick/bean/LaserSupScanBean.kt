package com.dalvarix.qrcode.quick.bean

/**
 * Baidu OCR reply; Gson fills it through SupScanBeanTypeToken.
 */
class SupScanBean {
    var direction = 0
    var log_id: Long = 0
    var words_result: List<WordsResultBean>? = null
    var words_result_num = 0
}
