/*
 * Checks startup in one pass: the application schedules a single repeating new-post alarm, and the
 * main screen opens on the posts tab and still switches tabs after being recreated.
 */
package com.talrivo.salespop

import android.app.AlarmManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talrivo.salespop.reciever.NewPostChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {
    @Test
    fun appSchedulesTheNewPostCheckAndMainShowsThreeTabsWithPostsSelected() {
        assertTrue(app is App)
        // single() also fails when more than one alarm is scheduled, so a duplicate schedule
        // breaks the test.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // Ten minutes, which is 600,000 ms.
        assertEquals(10 * 60 * 1000L, alarm.interval)
        assertEquals(NewPostChecker.checkPostAction, shadowOf(alarm.operation).savedIntent.action)

        val controller = mainController()
        val main = controller.get()
        val menu = main.findViewById<BottomNavigationView>(R.id.navigation).menu
        assertEquals(listOf("Contributors", "Blog posts", "Saved posts"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(R.id.navigation_blog_posts, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        // The posts tab is page 1, the middle of three, matching the selected navigation item.
        assertEquals(1, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)
        assertEquals("Blog posts - All", main.supportActionBar?.title)

        // turned: the new screen finds its restored tabs
        val turned = controller.recreate().get()
        turned.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_saved_posts
        assertEquals("Saved posts", turned.supportActionBar?.title)
    }
}
