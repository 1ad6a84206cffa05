/*
 * A function object that returns a recognition result's words, and throws when words is null.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import com.dalvarix.qrcode.quick.bean.WordsResultBean

/**
 * 文字识别结果转换
 */
internal object WordsToText : (WordsResultBean) -> CharSequence {
    override fun invoke(it: WordsResultBean): CharSequence {
        return it.words!!
    }
}
