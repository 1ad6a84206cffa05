package com.dalvarix.qrcode.quick.bean

/**
 * These are top-level properties, so the whole process shares one copy.
 */
var direction = 0
var log_id: Long = 0
var words_result: List<WordsResultBean>? = null
var words_result_num = 0
