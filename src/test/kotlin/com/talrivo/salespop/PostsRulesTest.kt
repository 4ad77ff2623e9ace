/*
 * Checks which picture size a post card requests under each connection type, and how post times
 * change from elapsed time to a date. The image test binds posts into one reused ImageView and
 * judges the result by the recorded /images/ requests.
 */
package com.talrivo.salespop

import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.widget.ImageView
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Date

class PostsRulesTest : AppTest() {
    @Test
    fun cardImageSizeFollowsTheConnectionAndFallsBack() {
        val api = SalesPopRestHandler()
        val posts = (1..2).flatMap { api.getPosts(it, SalesPopRestHandler.MediaType.All, listOf()).execute().body()!! }
        val image = ImageView(app)
        // Binds the post with that id through the app's media binding, then settles; posts.first
        // throws NoSuchElementException if neither page read holds the id.
        fun bind(id: Int) {
            SalesPopPostBinding(api, SalesPopDataWrapper(posts.first { it.id == id })).mediaViewBinding.bindPostImage(app, image, null)
            settle()
        }

        network(ConnectivityManager.TYPE_WIFI)
        bind(30)
        bind(4)
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS)
        bind(29)
        // On Wi-Fi, post 30 asks for medium_large but post 4 asks for medium, and on GPRS post 29
        // drops to thumbnail; the list follows the order of the binds.
        assertEquals(listOf("/images/post-30-medium_large.png", "/images/post-4-medium.png", "/images/post-29-thumbnail.png"),
            requestsTo("/images/").map { it.path })

        // Post 7 adds no image request, yet it leaves a drawable shown fit-center, so its picture
        // comes without a fetch.
        bind(7)
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.scaleType)
        assertNotNull(image.drawable)
        assertEquals(3, requestsTo("/images/").size)
    }

    @Test
    fun postTimeReadsAsTimeAgoForADayThenAsADate() {
        // The offset is in seconds, so n minutes go in as n * 60; 8 days reading as 1 week and 20
        // days as 2 weeks shows that weeks are counted whole.
        val minutes = { n: Long -> TimeUtils.getTimeBeforeOffsetString(n * 60) }
        assertEquals(listOf("1 minute", "5 minutes", "1 hour", "2 hours", "1 day", "3 days", "1 week", "2 weeks", "1 month"),
            listOf(minutes(1), minutes(5), minutes(60), minutes(120), minutes(24 * 60), minutes(3 * 24 * 60),
                minutes(8 * 24 * 60), minutes(20 * 24 * 60), minutes(30 * 24 * 60)))
        val now = Date().time
        assertEquals("just now", TimeUtils.getNotificationTimeOffset(Date(now - 20_000)))
        assertEquals("5 minutes ago", TimeUtils.getNotificationTimeOffset(Date(now - 5 * 60_000)))
        val old = TimeUtils.parseDateFromPost("2026-12-01T07:30:00")!!
        assertEquals(TimeUtils.getFormattedDateAndTime(old, java.util.TimeZone.getDefault()), TimeUtils.getNotificationTimeOffset(old))
    }
}
