/*
 * Activity base that gets its presenter from createPresenter and attaches this activity as its
 * view in onCreate. In onDestroy it detaches the presenter after the superclass teardown.
 */
package com.dalvarix.qrcode.quick.base

import android.os.Bundle
import android.view.View
import mvp.core.presenter.presenter.core.BasePresenter

/**
 * MVPActivity基类
 */
abstract class BaseMvpActivity<V, T : BasePresenter<V>> : BaseActivity() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 获取P层Presenter
     */
    abstract fun createPresenter(): T?

    var presenter: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // If createPresenter returns null, the safe calls skip both attach and detach.
        presenter = createPresenter()
        presenter?.attachView(this as V)
        // The presenter is set and attached before super.onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }
}
