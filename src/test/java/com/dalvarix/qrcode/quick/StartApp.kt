/*
 * Finds the launcher activity the manifest declares, starts it through the full lifecycle and
 * prints what a user would see. Text is gathered by walking the visible view tree. The newest
 * AlertDialog, if one is showing, is printed with its title, message and both buttons. The main
 * looper is idled first so that posted work, such as showing a dialog, has run before anything is
 * read.
 */
package com.dalvarix.qrcode.quick

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Example run, not part of the test suite: starts the manifest's launcher activity in the
 * Robolectric host and prints what the screen and its dialog show.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // Fails at once with a NullPointerException when the manifest declares no launcher
        // activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val component = launch.component!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(cls, Intent(launch)).setup().get()
        ShadowLooper.idleMainLooper()
        println("== launcher activity: ${component.className}")
        println("== screen texts: ${texts(activity.window.decorView)}")
        // Null when no AlertDialog has been shown; a dialog that was shown and then dismissed is
        // skipped by the isShowing check.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?
        if (dialog != null && dialog.isShowing) {
            val shadow = shadowOf(dialog)
            println("== dialog: ${shadow.title}")
            println("== ${shadow.message}")
            println("== buttons: ${dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text} / ${dialog.getButton(AlertDialog.BUTTON_POSITIVE).text}")
        }
    }

    /**
     * A hidden view drops its whole subtree. A TextView, which includes buttons and edit fields,
     * adds its own text unless that text is empty. A ViewGroup adds its children's texts
     * depth-first in child order.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
