/*
 * Robolectric tests for MainActivity's two-tab screen: which fragment shows and how each tab's
 * label and icon look, whether that state survives a recreate, the camera-permission path behind
 * the scan button, and the double-back exit. Each test gets its own started activity. Colours and
 * icons are compared against raw resource ids. The click helper idles the main looper so that
 * fragment transactions and posted dialogs have been applied before anything is asserted.
 */
package com.dalvarix.qrcode.quick.activity

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.widget.ImageView
import android.widget.TextView
import com.dalvarix.qrcode.quick.R
import com.dalvarix.qrcode.quick.activity.scan.ScanActivity
import com.dalvarix.qrcode.quick.fragment.HomeFragment
import com.dalvarix.qrcode.quick.fragment.MineFragment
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a fresh test instance per test, so each test starts from a new, fully set-up
     * MainActivity.
     */
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun color(id: Int) = main.findViewById<TextView>(id).currentTextColor

    /**
     * Compares which resource the drawable was inflated from, not its pixels.
     */
    private fun icon(id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId

    private fun click(id: Int) {
        main.findViewById<android.view.View>(id).performClick()
        // Fragment commits are asynchronous, so without idling the looper the asserts would see
        // the old tab.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeFirstThenMineSwapsTabs() {
        val selected = main.getColor(0x7f060030)
        val normal = main.getColor(0x7f060041)
        val fragments = main.supportFragmentManager
        // The second tab's fragment is created only on its first selection, while the first tab's
        // fragment is added and visible at start.
        assertTrue(fragments.fragments.filterIsInstance<MineFragment>().isEmpty())
        assertTrue(fragments.fragments.filterIsInstance<HomeFragment>().single().isVisible)
        assertEquals(selected, color(R.id.tv_one))
        assertEquals(0x7f0d0028, icon(R.id.iv_one))
        assertEquals(0x7f0d002b, icon(R.id.iv_two))

        click(R.id.ll_two)
        // single() also checks that selecting the tab added exactly one MineFragment.
        val mine = fragments.fragments.filterIsInstance<MineFragment>().single()
        assertTrue(mine.isVisible)
        assertTrue(fragments.fragments.filterIsInstance<HomeFragment>().single().isHidden)
        assertEquals(normal, color(R.id.tv_one))
        assertEquals(selected, color(R.id.tv_two))
        assertEquals(0x7f0d0026, icon(R.id.iv_one))
        assertEquals(0x7f0d002d, icon(R.id.iv_two))

        // tapping the selected tab changes nothing
        click(R.id.ll_two)
        assertEquals(1, fragments.fragments.filterIsInstance<MineFragment>().size)
        assertTrue(mine.isVisible)
        assertEquals(selected, color(R.id.tv_two))

        click(R.id.ll_one)
        assertTrue(mine.isHidden)
        assertEquals(selected, color(R.id.tv_one))
        assertEquals(0x7f0d0028, icon(R.id.iv_one))
    }

    @Test
    fun recreatedActivityKeepsItsFragmentsAndTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.ll_two).performClick()
        ShadowLooper.idleMainLooper()
        // recreate runs the activity through a save and restore, and the assertions check that the
        // restored fragments are reused rather than added again.
        val again = controller.recreate().get()
        val fragments = again.supportFragmentManager.fragments
        // Exactly one HomeFragment, which would fail if onCreate added a new one on top of the
        // restored instance.
        assertEquals(1, fragments.filterIsInstance<HomeFragment>().size)
        assertTrue(fragments.filterIsInstance<MineFragment>().single().isVisible)
        assertTrue(again.findViewById<android.view.View>(R.id.ll_two).isSelected)
        again.findViewById<android.view.View>(R.id.ll_one).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(fragments.filterIsInstance<MineFragment>().single().isHidden)
        assertTrue(fragments.filterIsInstance<HomeFragment>().single().isVisible)
    }

    private fun answerCameraRequest(granted: Boolean) {
        // Robolectric records requestPermissions as a started activity with this action; reading
        // it also takes that entry off the queue, so a later nextStartedActivity sees what
        // follows.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Granting through the shadow application makes later checkSelfPermission calls agree with
        // the result delivered below.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The request code and permissions are echoed from the recorded request, so the activity
        // matches this result to its own request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun scanAsksForTheCameraAndGrantedOpensScanner() {
        click(R.id.rl_scan)
        val topDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(topDialog.isShowing)
        assertEquals("权限使用说明", shadowOf(topDialog).title)

        answerCameraRequest(granted = true)
        // A grant must close the explanation dialog that was opened when the camera was requested.
        assertFalse(topDialog.isShowing)
        assertEquals(ScanActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun deniedCameraShowsRationale() {
        click(R.id.rl_scan)
        answerCameraRequest(granted = false)
        val rationale = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(rationale.isShowing)
        assertEquals("权限被拒绝", shadowOf(rationale).title)
        // Null here because the permission-request entry was already taken off, so no scanner was
        // started after the denial.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun backOnceToastsAndTwiceWithinTwoSecondsExits() {
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // The looper clock has not moved since the first press, so this press falls inside the
        // two-second window.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
