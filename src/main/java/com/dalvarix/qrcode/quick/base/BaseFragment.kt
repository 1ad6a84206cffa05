/*
 * Lazy-loading fragment base. onCreateView inflates the layout the subclass names, and the first
 * onResume after that runs lazyLoad, which calls initData before initView. The loaded flag makes
 * this happen once per view. onDestroyView resets the flag and empties the view cache, so a
 * recreated view loads again.
 */
package com.dalvarix.qrcode.quick.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment基类
 */
abstract class BaseFragment : Fragment() {

    /**
     * 是否已加载
     */
    var loaded = false

    /**
     * 缓存
     */
    val views: MutableMap<Int, View?> = mutableMapOf()

    /**
     * 布局id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化视图
     */
    abstract fun initView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
        clearViews()
    }

    override fun onResume() {
        super.onResume()
        // Later resumes on the same view skip loading, because loaded stays true until
        // onDestroyView resets it.
        if (!loaded) {
            loaded = true
            lazyLoad()
        }
    }

    /**
     * 懒加载
     */
    open fun lazyLoad() {
        initData()
        initView()
    }

    /**
     * 清除缓存
     */
    open fun clearViews() {
        views.clear()
    }
}
