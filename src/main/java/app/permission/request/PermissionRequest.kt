/*
 * Asks for several runtime permissions and reduces the answers to one flag. request stores the
 * names and returns the same object, so calls chain as request(...).onResult {...}. onResult
 * registers a one-shot launcher under a fresh key and launches it; the launcher unregisters itself
 * when the answer arrives. Each onResult call starts a new request with the names stored last.
 */
package app.permission.request

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.concurrent.atomic.AtomicInteger

/**
 * All permissions of one request were granted, or not.
 */
class PermissionResult(val allGranted: Boolean)

/**
 * Asks for runtime permissions through the activity's result registry.
 */
class PermissionRequest(private val activity: ComponentActivity) {

    private var permissions: Array<String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequest {
        this.permissions = arrayOf(*permissions)
        return this
    }

    /**
     * Launches the request; [callback] gets the result once, on the main thread. A request the
     * user cancels (no answers) counts as refused.
     */
    fun onResult(callback: (PermissionResult) -> Unit) {
        // It is declared before registering so that the result callback, which runs only after
        // launch, can reach the launcher and unregister it.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        // Registering on the registry directly, without a lifecycle owner, allows a call at any
        // point in the activity's life but leaves unregistering to this code.
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher?.unregister()
            // For example, {CAMERA=true, RECORD_AUDIO=false} gives false, and an empty map also
            // gives false.
            callback(PermissionResult(grants.isNotEmpty() && grants.values.all { it }))
        }
        launcher.launch(permissions)
    }

    companion object {
        /**
         * The counter is shared by every instance, so two requests never reuse a key or receive
         * each other's results.
         */
        private val nextKey = AtomicInteger()
    }
}
