/*
 * Shows the posts of one category, reading its title, description and id from intent extras. Links
 * in the description are clickable, and the description is hidden when empty. On Lollipop and
 * later the toolbar's text views take the shared-element transition name, and
 * CategoryPostsFragment is added only once the enter transition ends. Older versions add the
 * fragment at once.
 */
package com.talrivo.salespop.activities

import android.os.Build
import android.transition.Transition
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talrivo.salespop.R
import com.talrivo.salespop.fragments.CategoryPostsFragment
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class CategoryPostsActivity : BaseActivity() {
    companion object {
        @JvmField
        var CATEGORY_ID = "CATEGORY_ID"
        @JvmField
        var CATEGORY_TITLE = "CATEGORY_TITLE"
        @JvmField
        var CATEGORY_DESCRIPTION = "CATEGORY_DESCRIPTION"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_categories
    }

    override fun initToolbar() {
        title = intent.getStringExtra(CATEGORY_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.categoryDescription).text =
            intent.getStringExtra(CATEGORY_DESCRIPTION)
        findViewById<TextView>(R.id.categoryDescription).movementMethod =
            BetterLinkMovementMethod.getInstance()
        // getStringExtra returns null for a missing extra, so a missing description hides the
        // whole container, just as an empty one does.
        if (findViewById<TextView>(R.id.categoryDescription).text.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.categoryDescriptionContainer).visibility = View.GONE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (0..findViewById<Toolbar>(R.id.toolbar).childCount).forEachIndexed { index, _ ->
                val child = findViewById<Toolbar>(R.id.toolbar).getChildAt(index)
                if (child is TextView)
                    child.transitionName = intent?.getStringExtra(CATEGORY_TRANSITION_NAME)
            }
            window.sharedElementEnterTransition?.addListener(
                object : Transition.TransitionListener {
                    // The fragment is created only after the shared-element animation has
                    // finished. commitNowAllowingStateLoss applies the transaction at once and
                    // does not throw if state was already saved.
                    override fun onTransitionEnd(transition: Transition?) {
                        val fragmentTransaction = supportFragmentManager.beginTransaction()
                        fragmentTransaction.add(
                            findViewById<FrameLayout>(R.id.fragmentContainer).id, CategoryPostsFragment()
                        ).commitNowAllowingStateLoss()
                    }

                    override fun onTransitionResume(transition: Transition?) {
                    }

                    override fun onTransitionPause(transition: Transition?) {
                    }

                    override fun onTransitionCancel(transition: Transition?) {
                    }

                    override fun onTransitionStart(transition: Transition?) {
                    }
                }
            )
        } else {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(
                findViewById<FrameLayout>(R.id.fragmentContainer).id, CategoryPostsFragment()
            ).commitNowAllowingStateLoss()
        }
    }

    fun getCategoryId(): Int {
        // Returns -1 when the extra is absent, so a launch without an id gives -1 rather than an
        // error.
        return intent.getIntExtra(CATEGORY_ID, -1)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar's up arrow through the normal back handling.
        onBackPressed()
        return true
    }
}
