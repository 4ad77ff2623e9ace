/*
 * Asks for one runtime permission and runs a callback once it is granted, with the result arriving
 * as a broadcast inside the app. Constructing a handler registers its receiver on the activity.
 * askForPermission stores the callback, then either runs it at once if the permission is already
 * held or asks the system using request code 42. sendPermissionIntent broadcasts a request code
 * and grant flag to this package, and the receiver runs the stored callback only for code 42 with
 * a true flag. The receiver unregisters after its first broadcast, or right after an immediate
 * grant.
 */
package com.talrivo.salespop.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmStatic

class PermissionsHandler(val activity: Activity) {
    /**
     * The default is a no-op, and askForPermission replaces it before any request, so the receiver
     * calls the latest callback.
     */
    private var onPermissionGranted = {}
    private var receiver: BroadcastReceiver

    companion object {
        const val PERMISSION_ACTION = "PERMISSION_ACTION"
        const val PERMISSION_REQUEST_CODE = "PERMISSION_REQUEST_CODE"
        const val PERMISSION_GRANTED = "PERMISSION_GRANTED"
        const val permissionRequestCode = 42

        @JvmStatic
        fun sendPermissionIntent(activity: Activity,  requestCode: Int, permissions: Array<out String>, grantResult: Boolean) {
            val intent = Intent(PERMISSION_ACTION)
            // setPackage limits delivery to receivers in this app.
            intent.setPackage(activity.packageName)
            intent.putExtra(PERMISSION_GRANTED, grantResult)
            intent.putExtra(PERMISSION_REQUEST_CODE, requestCode)
            activity.sendBroadcast(intent)
        }
    }

    init {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null) {
                    // Missing extras read as 0 and false, so a broadcast without them never fires
                    // the callback.
                    if (intent.getIntExtra(PERMISSION_REQUEST_CODE, 0) == permissionRequestCode &&
                        intent.getBooleanExtra(PERMISSION_GRANTED, false)) {
                        onPermissionGranted.invoke()
                    }
                }
                // The receiver unregisters on every delivery, whether the permission was denied,
                // granted, or sent with another request code.
                activity.unregisterReceiver(this)
            }
        }
        // From Android 13, the not-exported flag keeps other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, IntentFilter(PERMISSION_ACTION), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, IntentFilter(PERMISSION_ACTION))
        }
    }

    fun askForPermission(permission: String, onPermissionGranted: () -> Unit) {
        // The callback is stored before the request so the receiver sees it when the result
        // broadcast arrives.
        this.onPermissionGranted = onPermissionGranted

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), permissionRequestCode)
        } else {
            onPermissionGranted()
            // No broadcast follows when the permission is already held, so the receiver registered
            // in init is removed here instead.
            activity.unregisterReceiver(receiver)
        }
    }
}
