/*
 * Sets up Firebase and crash reporting when the process starts, keeps itself as a global context
 * and schedules the repeating new-post alarm. It also listens to every activity's lifecycle so
 * that a PostDetailActivity stops its playback when it is destroyed.
 */
package com.talrivo.salespop

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.multidex.MultiDexApplication

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrivo.salespop.activities.PostDetailActivity
import com.talrivo.salespop.reciever.NewPostChecker

class App : MultiDexApplication(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set only in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        var locker:Any = Any()
    }

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        registerActivityLifecycleCallbacks(this)
        // Must be set before the next line reads it to schedule the alarm.
        appContext = this
        NewPostChecker.setRepeatingAlarmIntent(appContext)
    }

    override fun onActivityDestroyed(activity: Activity) {
        stopRoutines(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}


    /**
     * Only PostDetailActivity is acted on; any other destroyed activity is ignored.
     */
    private fun stopRoutines(activity: Activity) {
        if (activity is PostDetailActivity)
            activity.stopPlayingAnything()
    }
}
