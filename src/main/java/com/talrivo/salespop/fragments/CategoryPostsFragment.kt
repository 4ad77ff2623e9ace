/*
 * Narrows the inherited paged post list to one category and replaces the adapter's card holder
 * with one that has no category row.
 */
package com.talrivo.salespop.fragments

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.activities.CategoryPostsActivity
import com.talrivo.salespop.adapters.PostRecyclerViewAdapter
import com.talrivo.salespop.model.CategoryPosts
import com.talrivo.salespop.views.PostCardView
import com.talrivo.salespop.views.viewHolders.NoCategoryPostCardViewHolder

/**
 * The posts of the hosting CategoryPostsActivity's category, searchable; the cards leave out the
 * category row.
 */
class CategoryPostsFragment : BasePostsFragment() {
    override val model: CategoryPosts by lazy { CategoryPosts() }
    override val adapter: PostRecyclerViewAdapter by lazy {
        object : PostRecyclerViewAdapter() {
            override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
                NoCategoryPostCardViewHolder(PostCardView(parent!!.context))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Has to come before super, which runs initialize and bindData; if it were set later, the
        // first load would ignore the category. Any other host activity makes this cast throw.
        model.categoryId = (activity as CategoryPostsActivity).getCategoryId()
        super.onActivityCreated(savedInstanceState)
    }

    override fun initialize() {
        super.initialize()
        // This screen has no tabs, so nothing else sets isActive, and without it the progress bar
        // would never change.
        isActive = true
    }
}
