/*
 * attachView and detachView pass the view to WeakRefHolder's setRef and clearRef, so a presenter
 * reaches its view only through that holder.
 */
package mvp.core.presenter.presenter.core

import android.app.Activity

import app.main.common.core.base.WeakRefHolder

/**
 * Holds its view weakly: attachView keeps it, detachView clears it.
 */
open class BasePresenter<V>(activity: Activity) : WeakRefHolder<V>(activity) {

    fun attachView(view: V) = setRef(view)

    fun detachView() = clearRef()
}
