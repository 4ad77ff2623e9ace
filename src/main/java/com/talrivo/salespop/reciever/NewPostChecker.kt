/*
 * Polls for the latest blog post on a repeating alarm and posts a notification when a new one
 * appears. setRepeatingAlarmIntent schedules a broadcast carrying checkPostAction every ten
 * minutes, starting now. onReceive filters on that action and runs checkNewPosts, which fetches in
 * the background and compares the first post's id with the id kept in SharedStorage. It then
 * stores the new post and id, and calls showNotification. The stored id is the only state carried
 * between runs.
 */
package com.talrivo.salespop.reciever

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful
import com.talrivo.salespop.R
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.SalesPopPost
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.StringUtils
import com.talrivo.salespop.utils.log
import java.util.concurrent.TimeUnit

class NewPostChecker: BroadcastReceiver() {
    val TAG by lazy { javaClass.simpleName }

    companion object {
        val GROUP_NEW_POSTS = "GROUP_NEW_POSTS"

        @JvmField
        var checkPostAction = "com.talrivo.salespop.recievers.NewPostChecker.CHECK_NEW_POST_ACTION"

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
         * a repeated call replaces the existing alarm instead of adding one; RTC_WAKEUP fires even
         * while the device sleeps.
         */
        fun setRepeatingAlarmIntent(context: Context?) {
            val alarmMgr = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, NewPostChecker::class.java)
            intent.action = checkPostAction
            val alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MINUTES.toMillis(10), alarmIntent)
        }

    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(javaClass.simpleName, "received intent: ${intent?.action}")

        // Broadcasts with any other action are only logged.
        if (intent?.action == checkPostAction){
            checkNewPosts(context)
        }
    }

    private fun checkNewPosts(context: Context?) {
        if (!CommonUtils.isOnline()) return
        // Exceptions thrown inside the block, including failed requests, are passed to onError and
        // logged.
        async {
            val latestPosts = awaitSuccessful(SalesPopRestHandler().getLatestPost())
            val latestPostId = SharedStorage.getLatestPostId()
            val latestPost = latestPosts.firstOrNull()
            if (latestPost != null) {
                // Example: stored 41 and fetched 42 stores 42 and notifies, while fetched 41 does
                // nothing; a post with a null id always counts as new and is stored as -1, so the
                // next new post stays silent.
                if (latestPost.id == null || latestPost.id != latestPostId){
                    SharedStorage.persistBlogPost(latestPost)
                    SharedStorage.setLatestPostId(latestPost.id ?: -1)
                    // -1 means nothing was stored yet, so the first fetch stays silent
                    if (latestPostId != -1 ){
                        showNotification(context, latestPost)
                    }
                }
            }
        }.onError { log(TAG, it) }
    }

    private fun showNotification(context: Context?, blogPost: SalesPopPost) {
        // Without a context no notification can be built, so the check skips notifying.
        context ?: return
        val openIntent = Intent(context, MainActivity::class.java)
        openIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The post id travels as an extra under LATEST_POST_ID for the opened activity to read;
        // CLEAR_TOP closes activities above an existing MainActivity in the task.
        openIntent.putExtra(SharedStorage.LATEST_POST_ID, blogPost.id)
        val openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // fromHtml turns the rendered HTML into plain text, and the trims drop whitespace left
        // around it.
        val title = StringUtils.fromHtml(blogPost.title?.rendered)?.trimStart()?.trimEnd()
        val content = StringUtils.fromHtml(blogPost.excerpt?.rendered)?.trimStart()?.trimEnd()

        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.setBigContentTitle(title)
        bigStyle.bigText(content)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating a channel with an existing id does not
        // duplicate it, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(GROUP_NEW_POSTS,
                    context.getString(R.string.lng_blog_posts), NotificationManager.IMPORTANCE_HIGH))
        }
        // Priority and defaults take effect before API 26; later devices take importance from the
        // channel instead.
        val notification = NotificationCompat.Builder(context, GROUP_NEW_POSTS)
                .setSmallIcon(R.drawable.salespop_logo_only)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_rounded))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setSubText(context.getString(R.string.lng_salespop_webpage))
                .setGroup(GROUP_NEW_POSTS)
                .setStyle(bigStyle)
                .setContentIntent(openPendingIntent)
        // The post id doubles as the notification id, so a repeat for the same post replaces its
        // notification; a null id falls back to 0.
        notificationManager.notify(blogPost.id ?: 0, notification.build())
    }

}
