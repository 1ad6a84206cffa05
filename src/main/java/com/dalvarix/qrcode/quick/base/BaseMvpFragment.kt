/*
 * Fragment base that waits until lazyLoad to create and attach its presenter, so this happens on
 * the first resume of each view, before initData and initView. onDestroyView detaches the
 * presenter and empties viewCache.
 */
package com.dalvarix.qrcode.quick.base

import android.view.View
import mvp.core.presenter.presenter.core.BasePresenter

/**
 * MvpFragment基类
 */
abstract class BaseMvpFragment<V, T : BasePresenter<V>> : BaseFragment() {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 获取P层Presenter
     */
    abstract fun createPresenter(): T?

    var presenter: T? = null

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView()
        clearViews()
    }

    override fun lazyLoad() {
        presenter = createPresenter()
        presenter?.attachView(this as V)
        super.lazyLoad()
    }

    override fun clearViews() {
        viewCache.clear()
    }
}
