/*
 * One shared instance keeps strong references to the activities callers add, until they remove
 * them or finishAll runs. finishAll asks each listed activity that is still running to finish,
 * then empties the list.
 */
package shared.app.core.tools.util

import android.app.Activity

/**
 * Keeps the activities that are alive, so the whole app can be closed at once.
 */
class ActivityStackManager private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        // A second add of the same activity is ignored, so each activity appears only once.
        if (activity !in activities) {
            activities.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAll() {
        // Looping over a copy keeps removeActivity calls made during finishing from changing the
        // list being walked.
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
