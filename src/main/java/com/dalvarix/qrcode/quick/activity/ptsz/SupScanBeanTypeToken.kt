/*
 * Subclassing TypeToken keeps SupScanBean as a type that Gson can deserialize into.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import com.google.gson.reflect.TypeToken
import com.dalvarix.qrcode.quick.bean.SupScanBean

class SupScanBeanTypeToken : TypeToken<SupScanBean>()
