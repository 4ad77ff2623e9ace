/*
 * Sends caught exceptions to Crashlytics and Logcat. Every log overload calls the four-argument
 * version. That version always adds the exception message to the Crashlytics log through clsLog,
 * but records the exception and writes the Logcat entry only for a stack trace whose hash is not
 * yet stored. The stored hashes are shared across the process in a synchronized list that is
 * emptied once it reaches MAX_LOG_ENTRIES.
 */
package com.talrivo.salespop.utils

import android.app.AlertDialog
import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Collections

var MAX_LOG_ENTRIES = 2000
    private set
var ERROR = "SalesPOPError"
    private set
/**
 * This holds String.hashCode values of full stack traces, so two different traces with equal
 * hashes count as one.
 */
private val hashList: MutableList<Int> = Collections.synchronizedList(mutableListOf())

fun clsLog(message: String?) {
    val debug = false
    if (message != null && !debug) {
        FirebaseCrashlytics.getInstance().log(message)
    }
}

fun log(ex: Throwable) {
    log(null, null, null, ex)
}

fun log(
    context: Context?,
    extraMessage: String?,
    ex: Throwable
) {
    log(null, null, extraMessage, ex)
}

fun log(
    extraTag: String?,
    ex: Throwable
) {
    log(null, extraTag, null, ex)
}

fun log(
    extraTag: String?,
    extraMessage: String?,
    ex: Throwable
) {
    log(null, extraTag, extraMessage, ex)
}

fun log(
    context: Context?,
    extraTag: String?,
    extraMessage: String?,
    ex: Throwable
) {

    // This runs before the duplicate check, so repeats still leave a breadcrumb, and a null
    // message is skipped inside clsLog.
    clsLog(ex.message)

    val errorString: String = Log.getStackTraceString(ex)
    val stringHashCode: Int = errorString.hashCode()
    // Report each distinct stack trace only once
    if (!hashList.contains(stringHashCode)) {
        // When the list is full, everything is dropped. For example, with a limit of 2000 the
        // 2001st new trace empties the list and becomes its only entry, so older traces can be
        // reported again.
        if (hashList.size >= MAX_LOG_ENTRIES) hashList.clear()
        hashList.add(stringHashCode)
        FirebaseCrashlytics.getInstance().recordException(ex)
        // A null tag or message is printed as "null" by the string template.
        val errorWithParams = "$extraTag $extraMessage\n\r\n\r$errorString"
        Log.e(ERROR, errorWithParams)
        val show = false
        if (show && context != null) {
            AlertDialog.Builder(context)
                .setTitle(ERROR).setMessage(errorWithParams)
                .setPositiveButton("Ok", null)
                .show()
        }
    }
}
