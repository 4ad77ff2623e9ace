/*
 * Hosts a three-page ViewPager (contributors, posts, saved posts) kept in step with a bottom
 * navigation bar and a circular posts button whose expand and collapse show and hide a category
 * bubble filter. A fresh launch plays a delayed reveal over a cover view before showing the
 * content. initViews wires the pager, button and navigation listeners, and pageChangeListener then
 * drives the title, the tab notifications, the data refresh and the menu check state for each page
 * change.
 */
package com.talrivo.salespop.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talrivo.salespop.R
import com.talrivo.salespop.adapters.SwipeFragmentPagerAdapter
import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.fragments.BasePostsFragment
import com.talrivo.salespop.fragments.ContributorsFragment
import com.talrivo.salespop.fragments.PostsFragment
import com.talrivo.salespop.fragments.SavedPostsFragment
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.CategoryBubbleFilter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Array order fixes the pager positions (0 contributors, 1 posts, 2 saved) that the hard-coded
    // indexes below rely on; it must also match the bottom menu's item order, since onPageSelected
    // checks navigation.menu.getItem(position).
    val fragments = arrayOf<Class<*>>(
            ContributorsFragment::class.java,
            PostsFragment::class.java,
            SavedPostsFragment::class.java)

    // Lazy, so the first read must come after initViews sets the adapter; a read before that would
    // cache null for good.
    val pagerAdapter by lazy {
        viewPager.adapter as? SwipeFragmentPagerAdapter
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_main
    }

    private var previousMenuItem : MenuItem? = null

    // Moves the pager to the matching position and selects the circle button only for posts;
    // returning true marks the item selected, and unknown ids return false.
    private val navigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {
        when (it.itemId) {
            R.id.navigation_blog_posts -> {
                viewPager.currentItem = 1
                btnCirclePosts?.select()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_contributors -> {
                viewPager.currentItem = 0
                btnCirclePosts?.deselect()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_saved_posts -> {
                viewPager.currentItem = 2
                btnCirclePosts?.deselect()
                return@OnNavigationItemSelectedListener true
            }
        }
        return@OnNavigationItemSelectedListener false
    }

    private val showFilter: () -> Unit = {
        categoryBubbleFilter?.show()
    }

    private val hideFilter: () -> Unit = {
        categoryBubbleFilter?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val postId = intent.extras?.getInt(SharedStorage.LATEST_POST_ID)
        // The splash reveal runs only on a fresh start without a non-zero LATEST_POST_ID extra;
        // restored state or a launch for a specific post skips straight to the content.
        if (savedInstanceState == null && (postId == null || postId == 0)) {
            mainProgressBar?.visibility = View.INVISIBLE
            contentView?.visibility = View.INVISIBLE
            // After 2000 ms the cover turns white and is revealed; when that ends the logo hides,
            // the content shows and the cover fades out over 300 ms.
            rootView!!.postDelayed( {
                val view = findViewById<View>(R.id.coverView)
                this.animateRevealShow(view, color = android.R.color.white, onAnimStart = {
                    findViewById<View>(R.id.coverView).setBackgroundColor(ContextCompat.getColor(this@MainActivity, android.R.color.white))
                }, onAnimEnd =  {
                    appLogo.visibility = View.GONE
                    contentView.visibility = View.VISIBLE
                    mainProgressBar?.visibility = View.VISIBLE
                    AnimationHelper.fadeOut(findViewById<View>(R.id.coverView), 300)
                })
            }, 2000)
        } else {
            appLogo.visibility = View.GONE
            contentView.visibility = View.VISIBLE
            coverView.visibility = View.GONE
        }
    }

    // The reveal is centred on the view; for a 1080x1920 view, cx=540 and cy=960, running for 700
    // ms.
    internal fun animateRevealShow(viewRoot: View, color: Int, onAnimStart: () -> Unit = {}, onAnimEnd: () -> Unit = {}) {
        val cx = viewRoot.width / 2
        val cy = viewRoot.height / 2
        AnimationHelper.animateRevealShow(viewRoot, color, onAnimStart, onAnimEnd, 700, cx, cy)
    }

    override fun initToolbar() {
        supportActionBar?.title = getString(R.string.lng_blog_posts)
        toolbar?.setNavigationIcon(R.drawable.salespop_logo_only_white)
        // The logo navigation icon opens the about screen with no transition animation.
        toolbar?.setNavigationOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NO_ANIMATION))
        }
    }


    override fun initViews() {
        // A limit of 3 covers every page, so all three fragments stay alive while the user swipes.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = SwipeFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.currentItem = 1
        // Removing before adding keeps a repeated initViews call from registering the same
        // listener twice; the expand and collapse callbacks below follow the same rule.
        viewPager.removeOnPageChangeListener(pageChangeListener)
        viewPager.addOnPageChangeListener(pageChangeListener)

        btnCirclePosts?.onMainButtonClickAction = {
            viewPager.currentItem = 1
        }

        hideCircleMenu()

        btnCirclePosts?.removeOnExpand(showFilter)
        btnCirclePosts?.addOnExpand(showFilter)

        btnCirclePosts?.removeOnCollapse(hideFilter)
        btnCirclePosts?.addOnCollapse(hideFilter)

        // The selection is set before the listener is attached, so this initial choice does not
        // run navigationItemSelectedListener.
        navigation?.selectedItemId = R.id.navigation_blog_posts
        navigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener)
    }

    val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            changeTitle(position)
            // Size falls back to -1 when the adapter or its map is missing, which skips the loop;
            // each fragment found under keys 0 to size learns whether its key equals the selected
            // position.
            val size = pagerAdapter?.registeredFragments?.size() ?: -1
            if (size > 0) {
                for (i in 0..size) {
                    pagerAdapter?.registeredFragments?.get(i)?.onTabSelected(position == i)
                }
            }
            (pagerAdapter?.getFragmentByPosition(position) as? BasePostsFragment)?.apply {
                refreshData()
            }
            // Unchecks the previously selected item; on the first page change there is none yet,
            // so item 0 is unchecked instead.
            previousMenuItem?.apply {
                isChecked = false
            }?: run {
                navigation.menu.getItem(0).isChecked = false
            }
            val currentMenuItem = navigation.menu.getItem(position)
            currentMenuItem.isChecked = true

            // The circle button shows as selected only while the posts tab is current.
            if (currentMenuItem.itemId == R.id.navigation_blog_posts) {
                btnCirclePosts?.select()
            } else {
                btnCirclePosts?.deselect()
            }

            previousMenuItem = navigation.menu.getItem(position)
        }
    }

    private fun changeTitle(position: Int) {
        supportActionBar?.title  = when(position) {
            0 -> getString(R.string.lng_contributors)
            // The posts title comes from PostsFragment.changeTitle(); if no such fragment is
            // attached, the title becomes null.
            1 -> (supportFragmentManager.fragments?.firstOrNull{it is PostsFragment} as? PostsFragment)?.changeTitle()
            2 -> getString(R.string.lng_saved_posts)
            else -> ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A CHANGE result tells every attached BasePostsFragment to refresh the item that was
        // opened.
        if (resultCode == CHANGE) {
            supportFragmentManager.fragments.filterIsInstance<BasePostsFragment>().forEach {
                it.refreshClickedItem()
            }
        }
    }

    // Called from initViews so the circle menu starts collapsed.
    fun hideCircleMenu() {
        btnCirclePosts?.collapse()
    }

    fun bindCategoryBubbleFilter(categories: List<SalesPopCategory>) {
        categoryBubbleFilter?.createCategoryBubbles(categories)
    }

    fun getCategoryBubbleFilter() : CategoryBubbleFilter {
        return categoryBubbleFilter
    }
}
