/*
 * Checks that starring cards fills the saved tab newest-saved first, and that unstarring removes
 * the post until the tab shows its empty image. Unstarring is tried both on a posts card and on
 * the detail screen opened from the saved tab.
 */
package com.talrivo.salespop

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.activities.PostDetailActivity
import com.talrivo.salespop.fragments.SavedPostsFragment
import com.talrivo.salespop.utils.SharedStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * A tall phone screen, so that the posts list lays out more than one card, which the clicks on
 * positions 0 and 1 need.
 */
@Config(qualifiers = "w411dp-h891dp")
class SavedPostsTest : AppTest() {
    private fun MainActivity.savedTitles() =
        fragment<SavedPostsFragment>().adapter.items!!.map { it.blogTitle.toString() }

    @Test
    fun cardStarsFillTheSavedTabNewestFirstAndUnsavingInTheDetailDropsThePost() {
        val controller = mainController()
        val main = controller.get()
        assertTrue(main.postsList().childCount > 1)
        // Position 1 is starred before position 0, and the 5 ms sleep keeps the two saves apart,
        // so the expected titles below come in the reverse order of starring.
        for (position in listOf(1, 0)) {
            main.postsList().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.buttonPicture).performClick()
            idle(100)
            Thread.sleep(5)
        }
        assertTrue(SharedStorage.isSavedBlogPostId("30") && SharedStorage.isSavedBlogPostId("29"))

        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_saved_posts
        waitUntil { main.savedTitles().size == 2 }
        assertEquals(listOf("The 2027 sales planning kit", "Radio: year-end sales special"), main.savedTitles())

        // unsaved on the card of the posts tab
        main.postsList().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.buttonPicture).performClick()
        idle(500)
        assertEquals(listOf("The 2027 sales planning kit"), main.savedTitles())

        // unsaved on the detail screen opened from the saved tab
        val saved = main.fragment<SavedPostsFragment>().recyclerView!!
        idle(1100)
        saved.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cardContentContainer).performClick()
        // The click only records the detail activity as started for a result; the test launches it
        // from that intent and pauses main, as Android does while another screen is in front.
        val started = shadowOf(main).nextStartedActivityForResult
        controller.pause()
        val detail = launch(PostDetailActivity::class.java, started.intent)
        assertEquals("The 2027 sales planning kit", detail.findViewById<TextView>(R.id.blogPostTitle).text.toString())
        // On a post that is already saved, the save_post item unsaves it, as the assertions below
        // show.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.save_post))
        detail.finish()
        // Delivers the detail's result code and intent to main before resuming it, the order in
        // which Android returns a result.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        controller.resume()
        idle(500)
        assertFalse(SharedStorage.isSavedBlogPostId("30"))
        assertEquals(emptyList<String>(), main.savedTitles())
        assertEquals(View.VISIBLE, main.fragment<SavedPostsFragment>().requireView().findViewById<View>(R.id.emptyScreenImage).visibility)
    }
}
