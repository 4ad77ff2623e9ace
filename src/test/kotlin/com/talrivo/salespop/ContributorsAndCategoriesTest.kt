/*
 * Exercises the contributors tab, a contributor's screen and a category's screen against the site
 * stub, checking both the visible views and the requests the stub recorded. The private helpers
 * read the contributors tab's sections by view id, type into the toolbar search and list an
 * adapter's titles. Searches take effect about a second after the last key, so the tests idle past
 * that before looking, and they use settle or waitUntil before counting requests made in the
 * background.
 */
package com.talrivo.salespop

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.talrivo.salespop.activities.CategoryPostsActivity
import com.talrivo.salespop.activities.ContributorActivity
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.fragments.CategoryPostsFragment
import com.talrivo.salespop.fragments.ContributorPostsFragment
import com.talrivo.salespop.fragments.ContributorsFragment
import com.talrivo.salespop.fragments.InfiniteListFragment
import com.talrivo.salespop.fragments.PostsFragment
import com.talrivo.salespop.utils.cacheContributor
import com.talrivo.salespop.views.PostCardView
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ContributorsAndCategoriesTest : AppTest() {

    /**
     * Switching the navigation item swaps the visible tab; the 500 ms idle lets that and the tab's
     * start run before the first ContributorsFragment is looked up.
     */
    private fun MainActivity.openContributorsTab(): ContributorsFragment {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_contributors
        idle(500)
        return fragment()
    }

    /** The four group sections, in screen order (the inflated ViewStubs). */
    private fun ContributorsFragment.sections(): List<View> =
        (requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).getChildAt(0) as ViewGroup).children.take(4).toList()

    private fun View.header() = findViewById<TextView>(R.id.headerText).text.toString()
    /**
     * Reads only the rows the RecyclerView has laid out as children, not the adapter's items, so
     * it counts what is on screen.
     */
    private fun View.names() = findViewById<RecyclerView>(R.id.recyclerViewContributors).children
        .map { it.findViewById<TextView>(R.id.authorName).text.toString() }.toList()
    private fun View.showMore() = findViewById<View>(R.id.buttonShowMore)
    private fun View.divider() = findViewById<View>(R.id.bottomDivider)

    /**
     * The empty-state picture, which the tests expect whenever no contributor is listed, as after
     * a failed load or a search with no match.
     */
    private fun ContributorsFragment.emptyImageShown() = requireView().findViewById<View>(R.id.emptyScreenImage).visibility == View.VISIBLE

    private fun Activity.search(text: String) {
        val item = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        // Expanding first puts the search view in place; setQuery without submit fires only the
        // text-change path, as typing does.
        item.expandActionView()
        (item.actionView as SearchView).setQuery(text, false)
    }

    /**
     * Titles come from the adapter's items, so rows that are not laid out count too.
     */
    private fun InfiniteListFragment.titles() = adapter.items!!.map { it.blogTitle.toString() }


    @Test
    fun contributorsTabLoadsEveryUserPageAndShowsTheFourGroups() {
        val main = launchMain()
        val contributors = main.openContributorsTab()
        assertEquals("Contributors", main.supportActionBar?.title)

        // page after page until an empty page
        assertEquals(listOf("1", "2"), requestsTo("/wp-json/wp/v2/users").map { it.requestUrl.queryParameter("page") })
        val sections = contributors.sections()
        assertEquals(listOf("Top contributors", "Senior contributors", "Contributors", "Guest posts"), sections.map { it.header() })
        assertEquals(listOf(listOf("Laura Bennett", "Marcus Hale"), listOf("Priya Raman", "Tom Whitaker"),
            listOf("David Okafor", "Elena Novak", "Sofia Marquez"), listOf("Hannah Lindqvist", "James Carter")), sections.map { it.names() })
        assertTrue(sections.all { it.visibility == View.VISIBLE && it.showMore().visibility == View.VISIBLE })
        // Only the last section, Guest posts, drops its bottom divider, since no section follows
        // it.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), sections.map { it.divider().visibility })
        assertFalse(contributors.emptyImageShown())
        // No error bar, because both user pages loaded.
        assertFalse(contributors.errorSnack.isShown)
    }

    @Test
    fun groupsComeFromTheCacheByFirstGroupFifteenAtATimeAndEmptyOnesHide() {
        val gson = Gson()
        // Builds contributors through Gson from JSON shaped like the site's users, so
        // contributors_group is read as it is in the app; the groups keep the order given.
        fun contributor(id: Int, name: String, vararg groups: String) = gson.fromJson(
            """{"id":$id,"name":"$name","contributors_group":[${groups.joinToString { """{"slug":"$it","name":"Group $it"}""" }}]}""",
            SalesPopContributor::class.java)
        // filled before the tab loads, so nothing is asked of the site
        (1..17).forEach { cacheContributor(contributor(it, "Top %02d".format(it), "top-contributor")) }
        // Listed under guest-post first and senior-contributor second; the checks below show this
        // contributor only under guest posts, so the first group decides the section.
        cacheContributor(contributor(18, "Only guest", "guest-post", "senior-contributor"))

        val contributors = launchMain().openContributorsTab()
        assertTrue(requestsTo("/wp-json/wp/v2/users").isEmpty())
        val (top, senior, other, guest) = contributors.sections()
        // 17 are cached but 15 are shown, because a group shows fifteen at first.
        assertEquals((1..15).map { "Top %02d".format(it) }, top.names())
        // Senior and plain contributors are hidden because no cached contributor has either as its
        // first group.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), listOf(top, senior, other, guest).map { it.visibility })
        // Headers come from the cached group names, not from fixed labels.
        assertEquals(listOf("Group top-contributor", "Group guest-post"), listOf(top.header(), guest.header()))
        assertEquals(listOf("Only guest"), guest.names())
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(top.divider().visibility, guest.divider().visibility))

        val told = mutableListOf<Pair<Int, Int>>()
        // Records inserted ranges only; a full reload would leave this list empty.
        top.findViewById<RecyclerView>(R.id.recyclerViewContributors).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += positionStart to itemCount }
        })
        top.showMore().performClick()
        idle(500)
        // The 15 shown plus the 2 left make all 17.
        assertEquals((1..17).map { "Top %02d".format(it) }, top.names())
        assertEquals(listOf(15 to 2), told) // the list is told of the two rows added
        // nothing more to add: the group keeps what it shows
        top.showMore().performClick()
        idle(500)
        assertEquals(View.VISIBLE, top.visibility)
        assertEquals(17, top.names().size)
    }

    @Test
    fun searchFiltersContributorsByNameASecondAfterTheLastKeyAndHidesShowMore() {
        val main = launchMain()
        val contributors = main.openContributorsTab()
        // This baseline count shows later that the search filters what is already loaded and asks
        // the site for nothing.
        val usersAsked = requestsTo("/wp-json/wp/v2/users").size

        // Each key restarts the wait: AN comes 600 ms after A, and 600 ms after AN the search has
        // not run yet.
        main.search("A")
        idle(600)
        main.search("AN")
        idle(600)
        assertEquals(2, contributors.sections()[0].names().size) // not yet: a second after the last key
        // Now 1100 ms have passed since the last key, beyond the one-second wait.
        idle(500)
        val sections = contributors.sections()
        // Matching ignores case: AN finds the lowercase an in Priya Raman and Hannah Lindqvist,
        // and in no other name.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE), sections.map { it.visibility })
        assertEquals(listOf(listOf("Priya Raman"), listOf("Hannah Lindqvist")), listOf(sections[1].names(), sections[3].names()))
        // Show more is hidden in every section while a search filters.
        assertTrue(sections.all { it.showMore().visibility == View.GONE })
        assertEquals(usersAsked, requestsTo("/wp-json/wp/v2/users").size)

        main.search("nobody")
        idle(1100)
        // No name matches, so all four sections hide and the empty picture shows.
        assertTrue(contributors.sections().all { it.visibility == View.GONE })
        assertTrue(contributors.emptyImageShown())
    }

    @Test
    fun contributorsTabShowsTheErrorBarWhenTheSiteFails() {
        site.failing = true
        // launch is used rather than launchMain, because launchMain waits for the first posts,
        // which never arrive while the site fails.
        val main = launch(MainActivity::class.java)
        val contributors = main.openContributorsTab()
        // Both tabs fail at start and share one error bar, which the posts tab takes back a second
        // after its failure; the contributors tab's own bar then comes from pulling its list down.
        waitUntil { main.fragment<PostsFragment>().errorSnack.isShown }
        idle(1000)
        // Pulling down reloads the tab, which fails again and now shows the tab's own bar.
        contributors.pullToRefresh()
        waitUntil { contributors.errorSnack.isShown }
        assertTrue(contributors.emptyImageShown())

        site.failing = false
        val usersAsked = requestsTo("/wp-json/wp/v2/users").size
        // Tapping the bar's action retries, this time with the site working.
        contributors.errorSnack.view.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitUntil { contributors.sections()[0].names().isNotEmpty() }
        // New users requests show that the action reloaded instead of reusing old data.
        assertTrue(requestsTo("/wp-json/wp/v2/users").size > usersAsked)
        assertEquals(listOf("Top contributors", "Senior contributors", "Contributors", "Guest posts"), contributors.sections().map { it.header() })
        assertFalse(contributors.emptyImageShown())
    }

    @Test
    fun tappingAContributorOpensTheirScreenWithLinksAndPosts() {
        installBrowser()
        val main = launchMain()
        // The second row of the top section is Marcus Hale, whom the site lists with id 2.
        val marcus = main.openContributorsTab().sections()[0].findViewById<RecyclerView>(R.id.recyclerViewContributors).getChildAt(1)
        marcus.performClick()
        val intent = main.nextStarted()!!
        assertEquals(ContributorActivity::class.java.name, intent.component?.className)
        assertEquals(2, intent.getIntExtra("CONTRIBUTOR_ID", 0))

        site.failing = true // the picture fails
        val screen = launch(ContributorActivity::class.java, intent)
        assertEquals("Marcus Hale", screen.title)
        val picture = screen.findViewById<ImageView>(R.id.authorPicture)
        waitUntil { picture.drawable != null }
        // The failed picture falls back to the gray account placeholder.
        assertEquals(R.drawable.ic_account_circle_gray_64px, shadowOf(picture.drawable).createdFromResId)
        val description = screen.findViewById<TextView>(R.id.contributorDescription)
        assertTrue(description.text.startsWith("Founder of a sales consultancy"))
        // The description text holds exactly one link span, pointing at the contributor's site.
        assertEquals("https://www.example.com/marcus-hale", (description.text as Spanned).getSpans(0, description.length(), URLSpan::class.java).single().url)
        assertTrue(description.movementMethod is BetterLinkMovementMethod)

        val icons = screen.findViewById<LinearLayout>(R.id.socialMediaContainer).children.toList()
        assertEquals(4, icons.size)
        // The third social icon opens the LinkedIn profile; the earlier installBrowser gives that
        // intent an activity to resolve to.
        icons[2].performClick()
        assertEquals("https://www.linkedin.com/in/marcus-hale", screen.nextStarted()?.dataString)

        site.failing = false
        // Robolectric runs no transition, so ending it by hand is what lets the screen add its
        // posts fragment.
        screen.endEnterTransition()
        idle(100)
        val posts = screen.fragment<ContributorPostsFragment>()
        waitUntil { posts.recyclerView!!.childCount > 0 }
        // Settling first means no background page request is still on its way when the requests
        // are counted.
        settle()
        assertEquals(5, posts.adapter.itemCount)
        val asked = requestsTo("/wp-json/wp/v2/posts").map { it.requestUrl }.filter { it.queryParameter("author") == "2" }
        assertEquals(listOf("1", "2"), asked.map { it.queryParameter("page") }) // paging ends at the empty page
        assertFalse(posts.errorSnack.isShown)

        screen.search("hire")
        idle(1100)
        waitUntil { posts.adapter.itemCount == 1 }
        // Unlike the contributors search, this one goes to the site as the search parameter.
        assertEquals("hire", requestsTo("/wp-json/wp/v2/posts").last().requestUrl.queryParameter("search"))
        assertEquals(listOf("Building a sales team from the first hire"), posts.titles())

        // the enter transition ends after the screen was left: its posts are there on return
        val left = Robolectric.buildActivity(ContributorActivity::class.java, intent).setup().pause().stop()
        left.get().endEnterTransition()
        left.start().resume()
        idle(100)
        assertTrue(left.get().supportFragmentManager.fragments.any { it is ContributorPostsFragment })
    }

    @Test
    fun aCardsCategoryOpensTheCategoryScreenWithItsPostsWithoutTheCategoryRow() {
        val main = launchMain()
        idle(1100)
        val card = main.postsList().getChildAt(0) as PostCardView
        assertEquals("Sales tips", card.cardCategory!!.text.toString())
        card.categoryContainer!!.performClick()
        val intent = main.nextStarted()!!
        assertEquals(CategoryPostsActivity::class.java.name, intent.component?.className)

        val screen = launch(CategoryPostsActivity::class.java, intent)
        assertEquals("Sales tips", screen.title)
        assertEquals("Practical advice for every stage of a sale.", screen.findViewById<TextView>(R.id.categoryDescription).text.toString().trim())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.categoryDescriptionContainer).visibility)
        screen.endEnterTransition()
        val posts = screen.fragment<CategoryPostsFragment>()
        waitUntil { posts.recyclerView!!.childCount > 0 }
        settle()
        assertEquals(12, posts.adapter.itemCount)
        // The question mark keeps only list queries on the posts path; category 8 is the one the
        // card opened.
        val asked = requestsTo("/wp-json/wp/v2/posts?").map { it.requestUrl }.filter { it.queryParameter("categories") == "8" }
        assertEquals(listOf("1", "2"), asked.map { it.queryParameter("page") })
        val cards = posts.recyclerView!!.children.map { it as PostCardView }.toList()
        // Every card uses the holder without the category row, so the row is gone from each one.
        assertTrue(cards.all { it.categoryContainer!!.visibility == View.GONE })

        screen.search("radio")
        idle(1100)
        waitUntil { posts.adapter.itemCount == 2 }
        assertEquals(listOf("Radio: year-end sales special", "Radio: the referral habit"), posts.titles())

        // Category 4, opened by id alone, shows no description box, unlike category 8.
        val plain = launch(CategoryPostsActivity::class.java, Intent(app, CategoryPostsActivity::class.java).putExtra(CategoryPostsActivity.CATEGORY_ID, 4))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.categoryDescriptionContainer).visibility)
    }
}
