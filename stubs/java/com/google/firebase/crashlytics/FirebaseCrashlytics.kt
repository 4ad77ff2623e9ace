/*
 * Plain stand-in for Firebase Crashlytics, which no registry serves as a plain library: the
 * members that SalesPop calls, writing to the device log instead of a crash service.
 */
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private var enabled = false

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun log(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        if (enabled) Log.e(TAG, "recorded", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
