/*
 * Tests the main feed in PostsFragment: paging, the error bar and its retry, pull to refresh, the
 * media-type and category filters, and loss of network. Each test reads the posts requests the app
 * sent and checks their page, media_type_filter and categories query parameters against what the
 * list shows. Filter choices are stored in SharedStorage, so they must reach both the next request
 * and a fresh launch. Asynchronous loads are awaited with waitUntil. Timed animations are passed
 * with idle.
 */
package com.talrivo.salespop

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.fragments.PostsFragment
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.FAButtonWithText
import com.talrivo.salespop.views.FAButtonWithTextCheckable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PostsFeedTest : AppTest() {
    /**
     * Every request for the posts list, whatever its query.
     */
    private fun postRequests() = requestsTo("/wp-json/wp/v2/posts?")

    private fun RecyclerView.cardText(position: Int, id: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun feedShowsTheNewestPostsAndStopsSilentlyAtThePageAnsweredWith400() {
        val main = launchMain()
        val list = main.postsList()
        // The first two pages fill 30 cards, and the newest post comes first.
        waitUntil { list.adapter!!.itemCount == 30 }
        assertEquals("The 2027 sales planning kit", list.cardText(0, R.id.cardTitle))
        assertEquals("Sales tips", list.cardText(0, R.id.cardCategory))
        assertTrue(list.cardText(0, R.id.authorNameWithPostModified).startsWith("Marcus Hale. "))

        list.scrollToPosition(29)
        settle()
        // Pushes past the last card to make the list ask for the next page.
        list.scrollBy(0, 500)
        settle()
        // Page 3 is requested once. Its 400 answer adds nothing, and no error bar shows.
        assertEquals(listOf("1", "2", "3"), postRequests().map { it.requestUrl!!.queryParameter("page") })
        assertEquals(30, list.adapter!!.itemCount)
        assertFalse(main.fragment<PostsFragment>().errorSnack.isShown)
    }

    @Test
    fun failedLoadShowsTheErrorBarWhoseRetryLoadsAgain() {
        // The first load fails, so the error bar and the empty image show.
        site.failing = true
        val main = launch(MainActivity::class.java)
        val posts = main.fragment<PostsFragment>()
        waitUntil { posts.errorSnack.isShown }
        assertEquals(View.VISIBLE, posts.view!!.findViewById<ImageView>(R.id.emptyScreenImage).visibility)

        site.failing = false
        // Retry is the snackbar's action button. It loads again and hides the empty image once
        // cards arrive.
        posts.errorSnack.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { main.postsList().adapter!!.itemCount > 0 }
        assertEquals(View.GONE, posts.view!!.findViewById<ImageView>(R.id.emptyScreenImage).visibility)
    }

    @Test
    fun pullToRefreshLoadsTheFirstPageAgain() {
        val main = launchMain()
        settle()
        val before = postRequests().size
        val posts = main.fragment<PostsFragment>()
        // A refresh asks for page 1 again.
        posts.pullToRefresh()
        waitUntil { !posts.getSwipeRefresh()!!.isRefreshing }
        assertEquals("1", postRequests()[before].requestUrl!!.queryParameter("page"))

        // a refresh that fails after two pages: Retry asks for the first page again, adding nothing twice
        main.postsList().scrollToPosition(14)
        // Scrolling to position 14 loads page 2, giving 30 cards again.
        waitUntil { posts.adapter.itemCount == 30 }
        site.failing = true
        posts.pullToRefresh()
        waitUntil { posts.errorSnack.isShown }
        site.failing = false
        val failed = postRequests().size
        posts.errorSnack.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { !posts.errorSnack.isShown }
        settle()
        assertEquals("1", postRequests()[failed].requestUrl!!.queryParameter("page"))
        // Every title is distinct, so the retry after the failed refresh added no post twice.
        assertEquals(posts.adapter.itemCount, posts.adapter.items!!.map { it.blogTitle.toString() }.distinct().size)
    }

    @Test
    fun mediaTypeChoiceReachesTheRequestAndSurvivesARestart() {
        val main = launchMain()
        val circle = main.findViewById<View>(R.id.btnCirclePosts)
        // Opens the media-type circle. The idle lets its animation finish.
        circle.findViewById<View>(R.id.btnMain).performClick()
        idle(1500)
        val tv = circle.findViewById<FAButtonWithText>(R.id.btnTv)
        assertEquals("Tv", tv.buttonText.toString())
        tv.performClick()
        // Choosing Tv sends media_type_filter=14 and puts the type in the action bar title.
        waitUntil { postRequests().last().requestUrl!!.queryParameter("media_type_filter") == "14" }
        assertEquals("Blog posts - Tv", main.supportActionBar!!.title)
        idle(1500)
        // the chosen colour stays: the cover over the main button does not come back
        assertEquals(View.INVISIBLE, circle.findViewById<View>(R.id.btnMain).findViewById<View>(R.id.faButtonCover).visibility)
        main.finish()

        val again = launchMain()
        // A new launch reads the stored "tv" choice, so its first request carries the same filter.
        assertEquals("14", postRequests().last().requestUrl!!.queryParameter("media_type_filter"))
        assertEquals("Blog posts - Tv", again.supportActionBar!!.title)
        assertEquals("tv", SharedStorage.getSelectedMediaType())
    }

    @Test
    fun categoryChoiceReachesTheRequestWhenTheMenuCloses() {
        val main = launchMain()
        main.findViewById<View>(R.id.btnMain).performClick()
        idle(1500)
        val bubbles = main.findViewById<FrameLayout>(R.id.filterContainer)
        val buttons = (0 until bubbles.childCount).map { bubbles.getChildAt(it) as FAButtonWithTextCheckable }
        // There is one checked bubble per category. The second text holds the id, as Negotiation's
        // 6 shows up in the request below.
        assertEquals(setOf("CRM", "Leadership", "Negotiation", "Prospecting", "Sales tips"), buttons.map { it.buttonText.toString() }.toSet())
        assertEquals("6", buttons.first { it.buttonText == "Negotiation" }.getButtonText2())
        assertTrue(buttons.all { it.isChecked })

        val crm = buttons.first { it.buttonText == "CRM" }
        // Unchecking only changes the bubble. The request goes out when the menu closes.
        crm.findViewById<View>(R.id.faButton).performClick()
        assertFalse(crm.isChecked)
        val before = postRequests().size
        main.findViewById<View>(R.id.btnMain).performClick()
        waitUntil { postRequests().size > before }
        // With CRM left out, the other four ids are sent in any order, and the same set is stored.
        assertEquals(setOf("5", "6", "7", "8"), postRequests()[before].requestUrl!!.queryParameter("categories")!!.split(",").toSet())
        assertEquals(setOf("5", "6", "7", "8"), SharedStorage.getSelectedCategories())

        // closed and opened again before the closing has ended: the filter stays shown
        idle(1500)
        main.findViewById<View>(R.id.btnMain).performClick()
        idle(1500)
        main.findViewById<View>(R.id.btnMain).performClick()
        idle(1000)
        // This click comes only 1000 ms after reopening, before the reopening has ended.
        main.findViewById<View>(R.id.btnMain).performClick()
        idle(1500)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.categoryBubbleFilter).visibility)
    }

    @Test
    fun storedFilterIsCheckedAgainstTheCategoriesAndAnEmptyFeedShowsTheEmptyImage() {
        SharedStorage.setSelectedMediaType("tv")
        SharedStorage.setSelectedCategory(7)
        // An id that matches no category is dropped on load, leaving only 7 in the request and in
        // storage.
        SharedStorage.setSelectedCategory(99)
        val main = launch(MainActivity::class.java)
        waitUntil { postRequests().isNotEmpty() }
        settle()
        val request = postRequests().single().requestUrl!!
        assertEquals("7", request.queryParameter("categories"))
        assertEquals("14", request.queryParameter("media_type_filter"))
        assertEquals(setOf("7"), SharedStorage.getSelectedCategories())
        val posts = main.fragment<PostsFragment>()
        // An empty answer shows the empty image without the error bar.
        assertEquals(0, posts.adapter.itemCount)
        assertEquals(View.VISIBLE, posts.view!!.findViewById<ImageView>(R.id.emptyScreenImage).visibility)
        assertFalse(posts.errorSnack.isShown)
    }

    @Test
    fun losingTheNetworkCancelsTheLoadAndGettingItBackReloads() {
        site.failing = true
        val main = launch(MainActivity::class.java)
        val posts = main.fragment<PostsFragment>()
        waitUntil { posts.errorSnack.isShown }
        site.failing = false

        // bindData starts a load. The no-connectivity broadcast that follows cancels it, so no
        // cards arrive.
        posts.bindData()
        network(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        settle()
        assertEquals(0, posts.adapter.itemCount)

        network(ConnectivityManager.TYPE_WIFI)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle(500)
        // When the network comes back the reload is not immediate: no cards after 500 ms. Cards
        // arrive later, and the error bar stays hidden.
        assertEquals(0, posts.adapter.itemCount)
        waitUntil { posts.adapter.itemCount > 0 }
        assertFalse(posts.errorSnack.isShown)
    }
}
