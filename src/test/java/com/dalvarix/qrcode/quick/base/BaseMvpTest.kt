/*
 * Checks how BaseMvpActivity and BaseMvpFragment tie a presenter to its view. Minimal subclasses
 * record the presenter's weakRef target during initData. The tests drive the activity and fragment
 * lifecycles with Robolectric. They check that the view is already attached when initData runs,
 * and that weakRef becomes null once the activity is destroyed or the fragment's view goes away.
 */
package com.dalvarix.qrcode.quick.base

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.dalvarix.qrcode.quick.R
import mvp.core.presenter.presenter.core.BasePresenter
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

class TestPresenter<V>(activity: Activity) : BasePresenter<V>(activity)

class TestMvpActivity : BaseMvpActivity<TestMvpActivity, TestPresenter<TestMvpActivity>>() {
    var viewAtInit: Any? = null
    override fun createPresenter() = TestPresenter<TestMvpActivity>(this)
    override fun getLayoutId() = R.layout.empty_view
    override fun initData(savedInstanceState: Bundle?) {
        // Records what the presenter's weak reference holds when initData runs, showing whether
        // the view is attached by then.
        viewAtInit = presenter?.weakRef?.get()
    }
    override fun initView() {}
}

class TestMvpFragment : BaseMvpFragment<TestMvpFragment, TestPresenter<TestMvpFragment>>() {
    /**
     * Gets one entry per initData call, so every lazy load is recorded.
     */
    val viewsAtInit = mutableListOf<Any?>()
    override fun createPresenter() = TestPresenter<TestMvpFragment>(requireActivity())
    override fun getLayoutId() = R.layout.empty_view
    override fun initData() {
        viewsAtInit.add(presenter?.weakRef?.get())
    }
    override fun initView() {}
}

@RunWith(RobolectricTestRunner::class)
class BaseMvpTest {

    @Test
    fun activityPresenterHoldsTheViewFromInitUntilDestroy() {
        val controller = Robolectric.buildActivity(TestMvpActivity::class.java).setup()
        val activity = controller.get()
        assertSame(activity, activity.viewAtInit)
        val presenter = activity.presenter!!

        controller.destroy()
        assertNull(presenter.weakRef)
    }

    @Test
    fun fragmentPresenterIsAttachedOnEachLazyLoadAndDetachedWithItsView() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = TestMvpFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Idling lets the lazy load run, which calls initData once.
        ShadowLooper.idleMainLooper()
        assertSame(fragment, fragment.viewsAtInit.single())
        val first = fragment.presenter!!

        // Detaching destroys the fragment's view, which must clear the first presenter's
        // reference.
        host.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertNull(first.weakRef)
        host.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // The second load sees the fragment attached while the first presenter stays cleared, so
        // that load must go through another presenter.
        assertSame(fragment, fragment.viewsAtInit[1])
        assertNull(first.weakRef)
    }
}
