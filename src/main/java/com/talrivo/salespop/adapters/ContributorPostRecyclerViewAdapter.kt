/*
 * Shows post bindings in PostCardView cards, as its parent adapter does, but wraps them in
 * ContributorPostCardViewHolder.
 */
package com.talrivo.salespop.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.views.PostCardView
import com.talrivo.salespop.views.viewHolders.ContributorPostCardViewHolder

open class ContributorPostRecyclerViewAdapter : PostRecyclerViewAdapter() {
    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
        ContributorPostCardViewHolder(PostCardView(parent!!.context))

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SalesPopBindingBase?) {
        val viewHolder = holder as? ContributorPostCardViewHolder

        // A holder of another type is skipped by the safe cast, while an item that is null or not
        // a post binding makes the cast throw.
        viewHolder?.bindViewHolder(item as SalesPopPostBinding)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Runs the parent adapter's recycling first, then casts to ContributorPostCardViewHolder
        // and calls its cleanup; a holder of any other type makes the cast throw.
        super.onViewRecycled(holder)
        (holder as ContributorPostCardViewHolder).cleanup()
    }
}
