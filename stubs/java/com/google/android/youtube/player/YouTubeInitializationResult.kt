/*
 * Plain stand-in for the YouTube Android Player API's initialization result (see YouTubePlayer.kt).
 */
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult(val isUserRecoverableError: Boolean) {
    SUCCESS(false),
    SERVICE_MISSING(true);

    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage(name).setPositiveButton(android.R.string.ok, null).create()
}
