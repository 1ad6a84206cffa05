/*
 * Persists the agreement flag in the app_config preferences; isAgreed reads false until setAgreed
 * has stored a value.
 */
package app.main.common.core.config

import app.main.common.core.prefs.SpHelper

object AgreementStatus {

    fun setAgreed(bool: Boolean) {
        SpHelper.getSp("app_config").put("agreement_status", bool)
    }

    fun isAgreed(): Boolean {
        return SpHelper.getSp("app_config").getBoolean("agreement_status", false)
    }
}
