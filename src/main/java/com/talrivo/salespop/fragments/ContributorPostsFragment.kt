/*
 * Shows the posts for the contributor of the entity held by the hosting PostActivity, through a
 * ContributorPosts model and a ContributorPostRecyclerViewAdapter that are both created on first
 * use.
 */
package com.talrivo.salespop.fragments

import android.os.Bundle
import com.talrivo.salespop.activities.PostActivity
import com.talrivo.salespop.adapters.ContributorPostRecyclerViewAdapter
import com.talrivo.salespop.model.ContributorPosts

class ContributorPostsFragment : BasePostsFragment() {
    override val model: ContributorPosts by lazy { ContributorPosts() }
    override val adapter: ContributorPostRecyclerViewAdapter by lazy {
        ContributorPostRecyclerViewAdapter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The id is set before the base call, so whatever runs there already sees it; it is -1
        // when the activity has no persisted entity or that entity has no contributor.
        model.currentContributor = (activity as PostActivity).persistedEntityWrapped?.contributor?.id ?: -1
        super.onActivityCreated(savedInstanceState)
    }

    override fun initialize() {
        super.initialize()
        isActive = true
    }

    override fun enableLoadDataOnBottomScroll() = true
}
