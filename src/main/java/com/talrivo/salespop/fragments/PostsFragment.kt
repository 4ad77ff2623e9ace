/*
 * Shows the post feed filtered by media type and connects the activity's circular filter button
 * and category bubble filter to reloading the list. initialize restores the stored media type and
 * sets up the filter click actions. Each click stores the new type, updates the title and rebinds.
 * A category change only sets filterChanged, and the rebind waits until the circle button
 * collapses. After the first successful load, a one-shot layout listener scrolls to the post whose
 * id arrived in the launching intent and opens it.
 */
package com.talrivo.salespop.fragments

import android.content.Intent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ViewTreeObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.talrivo.salespop.R
import com.talrivo.salespop.activities.BaseActivity
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.activities.MoreAboutProductsActivity
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.utils.getCategoryCache
import com.talrivo.salespop.utils.IntentActions
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.CircleFilterButton
import com.talrivo.salespop.views.PostCardView
import com.talrivo.salespop.views.viewHolders.PostCardViewHolder

class PostsFragment : BasePostsFragment() {

    /**
     * The slug is stored so that initialize can restore this choice next time, for example Tv,
     * before the title and list are updated.
     */
    private val bindByMediaType =
        { mediaType: SalesPopRestHandler.MediaType ->
            model.selectedMediaType = mediaType
            SharedStorage.setSelectedMediaType(mediaType.slug)
            changeTitle()
            bindData()
        }

    /**
     * Set by the category bubble filter and cleared by onFilterChange, so several category changes
     * made while the circle is open cause only one reload.
     */
    protected var filterChanged = false

    /**
     * Runs when the circle button collapses and rebinds only if a category changed in the
     * meantime.
     */
    protected val onFilterChange = {
        if (filterChanged) {
            filterChanged = false
            bindData()
        }
    }

    val callback = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself first makes the listener fire once per registration, so later
            // layouts caused by scrolling do not open the post again.
            recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            // The check waits for rows to exist, because openLatestPost looks up an already laid
            // out view holder.
            if ((recyclerView?.childCount ?: 0) > 0) {
                openLatestPost()
            }
        }
    }

    override fun initialize() {
        super.initialize()

        isActive = true

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement hides the circle menu.
                if (dy != 0) {
                    (activity as? MainActivity)?.hideCircleMenu()
                }
            }
        })

        // A stored slug that matches no media type, or no stored slug at all, falls back to All.
        val filterType = SalesPopRestHandler.MediaType.values().find {
            it.slug == SharedStorage.getSelectedMediaType()
        } ?: SalesPopRestHandler.MediaType.All

        model.selectedMediaType = filterType

        val btnCircle = activity?.findViewById<CircleFilterButton>(R.id.btnCirclePosts)
        btnCircle?.selectFilter(model.selectedMediaType)
        btnCircle?.onAllPostsButtonClickAction = { bindByMediaType(SalesPopRestHandler.MediaType.All) }
        btnCircle?.onTVButtonClickAction = { bindByMediaType(SalesPopRestHandler.MediaType.Tv) }
        btnCircle?.onBookButtonClickAction = { bindByMediaType(SalesPopRestHandler.MediaType.Book) }
        btnCircle?.onRadioButtonClickAction = { bindByMediaType(SalesPopRestHandler.MediaType.Radio) }
        btnCircle?.onToolsButtonClickAction = { bindByMediaType(SalesPopRestHandler.MediaType.Tools) }
        // onFilterChange is a single val instance, so removing it before adding keeps repeated
        // initialize calls from registering it twice.
        btnCircle?.removeOnCollapse(onFilterChange)
        btnCircle?.addOnCollapse(onFilterChange)
        (activity as? MainActivity)?.getCategoryBubbleFilter()?.onFilterChange = {
            filterChanged = true
            btnCircle?.setFilterButtonsOpacity()
        }
    }

    override fun onFirstLoadSuccess(list: Iterable<SalesPopBindingBase>) {
        super.onFirstLoadSuccess(list)

        // The same remove-then-add pattern keeps one registration of callback even when the first
        // load succeeds again.
        recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(callback)
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(callback)

        activity?.findViewById<CircleFilterButton>(R.id.btnCirclePosts)?.lateInitTexts()

        changeTitle()

        (activity as? MainActivity)?.bindCategoryBubbleFilter(getCategoryCache().values.toList())
    }

    /**
     * The title is built as the localized posts label, a dash, then the enum name, such as "… -
     * Tv". It is returned even while inactive, but the action bar is only updated when isActive.
     */
    fun changeTitle(): String {
        val title = "${getString(R.string.lng_blog_posts)} - ${model.selectedMediaType.name}"
        if (isActive)
            (activity as BaseActivity).supportActionBar?.title = title
        return title
    }

    protected fun openLatestPost() {
        // Bundle.getInt gives 0 for a missing key, so postId is null only when the intent has no
        // extras. An id with no matching item leaves index null and nothing opens.
        val postId = activity?.intent?.extras?.getInt(SharedStorage.LATEST_POST_ID)
        // getExtras() returns a copy, so the extra has to be removed from the intent itself
        activity?.intent?.removeExtra(SharedStorage.LATEST_POST_ID)
        postId?.let { id ->
            val index = adapter.items?.find { it?.dataWrapper?.post?.id == id }
                ?.let { item ->
                    adapter.items?.indexOf(item)
                }

            index?.let {
                recyclerView?.scrollToPosition(it)
                // This returns null for a row that is not laid out yet, and then no detail screen
                // opens.
                val pvh = recyclerView?.findViewHolderForAdapterPosition(it)
                ((pvh as? PostCardViewHolder)?.itemView as? PostCardView)?.let { pcv ->
                    IntentActions.openPostDetailActivityWithTransitions(
                        activity as AppCompatActivity,
                        pcv,
                        adapter.items?.get(it) as? SalesPopPostBinding
                    )
                }
            }
        }
    }

    override fun inflateMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.main_menu_toolbar, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item is passed to the base handling.
        if (item.itemId != R.id.more_products) return super.onOptionsItemSelected(item)
        startActivity(Intent(activity, MoreAboutProductsActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        return true
    }
}
