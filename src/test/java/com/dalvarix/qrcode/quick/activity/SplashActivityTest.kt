package com.dalvarix.qrcode.quick.activity

import android.app.AlertDialog
import app.main.common.core.config.AgreementStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launcher(): Class<*> {
        val app = RuntimeEnvironment.getApplication()
        return Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
    }

    @Test
    fun firstStartShowsAgreementAndAcceptingStoresConsent() {
        assertEquals(SplashActivity::class.java, launcher())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("用户协议和隐私政策", shadowOf(dialog).title)
        assertFalse(AgreementStatus.isAgreed())

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(AgreementStatus.isAgreed())
    }
}
