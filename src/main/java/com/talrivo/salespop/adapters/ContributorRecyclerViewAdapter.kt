/*
 * Binds contributor bindings into ContributorViewVertical views held by ContributorViewHolder,
 * relying on BaseRecyclerViewAdapter for the item list and the choice of view type.
 */
package com.talrivo.salespop.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopContributorBinding
import com.talrivo.salespop.views.ContributorViewVertical
import com.talrivo.salespop.views.viewHolders.ContributorViewHolder

class ContributorRecyclerViewAdapter : BaseRecyclerViewAdapter() {
    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
        ContributorViewHolder(ContributorViewVertical(parent!!.context))

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SalesPopBindingBase?) {
        val viewHolder = holder as? ContributorViewHolder

        // Skipped when the holder is not a ContributorViewHolder; an item that is null or not a
        // contributor binding makes the cast throw.
        viewHolder?.bindViewHolder(item as SalesPopContributorBinding)
    }
}
