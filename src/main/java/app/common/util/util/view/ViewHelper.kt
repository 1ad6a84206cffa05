/*
 * Both calls only queue work for the next frame; neither measures nor draws at once.
 */
package app.common.util.util.view

import android.view.View

object ViewHelper {

    /**
     * Measures and draws the view again after its content changed.
     */
    fun update(view: View) {
        view.requestLayout()
        view.invalidate()
    }
}
