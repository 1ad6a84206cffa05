package com.dalvarix.qrcode.quick.bean

/**
 * One recognised line (or one page's text) of the OCR reply.
 */
class WordsResultBean(var words: String? = null)
