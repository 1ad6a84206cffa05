/*
 * Tests the "mine" tab of MainActivity. Each test gets a fresh main activity that has already
 * switched tabs through ll_two. tap clicks an entry, idles the looper and returns the intent it
 * started. The tests cover the about page, the update check, the policy web pages and feedback
 * checks. They also cover account cancellation over two dialogs and revoking consent; both exit
 * only after three seconds of looper time, and after revoking, the splash screen asks for
 * agreement again.
 */
package com.dalvarix.qrcode.quick.fragment

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.main.common.core.config.AgreementStatus
import com.app.common.lib.web.WebActivity
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.AboutUsActivity
import com.dalvarix.qrcode.quick.activity.MainActivity
import com.dalvarix.qrcode.quick.activity.SplashActivity
import com.dalvarix.qrcode.quick.activity.feedback.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    /**
     * Built with each test instance, since JUnit creates a new instance per test. Idling lets the
     * tab switch finish.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.findViewById<android.view.View>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun tap(id: Int): Intent? {
        main.findViewById<android.view.View>(id).performClick()
        ShadowLooper.idleMainLooper()
        // nextStartedActivity removes the intent it returns, so each tap sees only what its own
        // click started; the result is null for entries that start nothing.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Asserts that the latest dialog is showing with the given title, then presses its positive
     * button. Calling it twice handles a dialog whose confirmation opens another.
     */
    private fun confirmLatestDialog(title: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(title, shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun mineOpensAboutUpdateAndPolicies() {
        val about = tap(R.id.rl_ahout_mine)!!
        assertEquals(AboutUsActivity::class.java.name, about.component!!.className)
        val aboutPage = Robolectric.buildActivity(AboutUsActivity::class.java, about).setup().get()
        assertEquals("V1.0.0", aboutPage.findViewById<TextView>(R.id.tv_version).text)

        tap(R.id.rl_update)
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())

        val privacy = tap(R.id.rl_ys)!!
        assertEquals(WebActivity::class.java.name, privacy.component!!.className)
        assertEquals("隐私政策", privacy.getStringExtra(WebActivity.EXTRA_TITLE))
        // Only the file name at the end of the URL is checked.
        assertTrue(privacy.getStringExtra(WebActivity.EXTRA_URL)!!.endsWith("3dc7e8074abf4acbb4db38de73f70e46.html"))
        val terms = tap(R.id.rl_user)!!
        assertEquals("用户协议", terms.getStringExtra(WebActivity.EXTRA_TITLE))
        assertTrue(terms.getStringExtra(WebActivity.EXTRA_URL)!!.endsWith("865101cb000f45e8b0d989b4acb69545.html"))
    }

    @Test
    fun feedbackRefusesEmptyContentAndThanksOtherwise() {
        val intent = tap(R.id.rl_yjfk_mine)!!
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        val submit = feedback.findViewById<TextView>(R.id.tv_submit)

        submit.performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        // An empty submission shows a toast and keeps the page open.
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.et_content).setText("扫码很快")
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        submit.performClick()
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun cancellingTheAccountAsksTwiceThenExits() {
        tap(R.id.rl_delete)
        confirmLatestDialog("注销账号")
        confirmLatestDialog("再次确认")
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The exit is delayed, so right after the toast the activity is still running.
        assertFalse(main.isFinishing)

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // Once the announced three seconds of looper time have passed, the activity finishes.
        assertTrue(main.isFinishing)
    }

    @Test
    fun revokingClearsConsentAndExits() {
        // Consent is set first, so the test can see that revoking clears it.
        AgreementStatus.setAgreed(true)
        tap(R.id.rl_delete_user)
        confirmLatestDialog("撤销协议")
        assertFalse(AgreementStatus.isAgreed())
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(main.isFinishing)

        // the next start asks again
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // With consent cleared, starting SplashActivity shows the agreement dialog again.
        val agreement = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(agreement.isShowing)
        assertEquals("用户协议和隐私政策", shadowOf(agreement).title)
    }
}
