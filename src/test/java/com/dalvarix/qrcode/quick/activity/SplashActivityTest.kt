/*
 * Robolectric tests for SplashActivity, started from the launcher intent the manifest declares. On
 * first start the agreement dialog appears. Accepting stores consent, initialises UMConfigure,
 * loads and plays the animation and, after a fixed delay, opens MainActivity. Rejecting finishes
 * without consent, a second start skips the dialog, and the back key is swallowed. Consent is read
 * back through AgreementStatus.
 */
package com.dalvarix.qrcode.quick.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.KeyEvent
import app.main.common.core.config.AgreementStatus
import com.airbnb.lottie.LottieAnimationView
import com.dalvarix.qrcode.quick.R
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun startFromLauncher(): SplashActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Also checks that the manifest's launcher entry is SplashActivity itself.
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    private fun agreementDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun firstStartShowsAgreementAndAcceptingStoresConsentThenOpensMain() {
        val splash = startFromLauncher()
        val dialog = agreementDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals("用户协议和隐私政策", shadowOf(dialog).title)
        assertFalse(AgreementStatus.isAgreed())

        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertTrue(AgreementStatus.isAgreed())
        // Only accepting initialises UMConfigure for the app.
        assertTrue(UMConfigure.isInit(app))

        // the animation loads off the main thread, then plays
        val lottie = splash.findViewById<LottieAnimationView>(R.id.lot_ani)
        // Real time must pass for the background load; idle() runs the delivered callbacks without
        // moving the looper clock. The loop gives up after five seconds, and the isAnimating
        // assert below then reports the failure.
        val deadline = System.currentTimeMillis() + 5000
        while (lottie.composition == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // the host never makes the drawable visible; a shown window would, starting the requested play
        lottie.drawable.setVisible(true, false)
        assertTrue(lottie.isAnimating)

        // Together with the next step this brackets the delay: nothing has started after 2900 ms
        // of looper time, and MainActivity has started by 3000 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun rejectingClosesTheApp() {
        val splash = startFromLauncher()
        click(agreementDialog()!!, AlertDialog.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStatus.isAgreed())
    }

    @Test
    fun laterStartSkipsTheDialog() {
        startFromLauncher()
        click(agreementDialog()!!, AlertDialog.BUTTON_POSITIVE)
        // The count is taken after the first start's dialog, so the second start must not add any
        // shown dialog.
        val shown = ShadowAlertDialog.getShownDialogs().size

        val second = startFromLauncher()
        // Consent stored by the first start's accept is read here, so the dialog is skipped.
        assertEquals(shown, ShadowAlertDialog.getShownDialogs().size)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }

    @Test
    fun backKeyIsConsumed() {
        val splash = startFromLauncher()
        // A true return marks the back key as handled, and the activity keeps running.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
    }
}
