/*
 * Binds post bindings into PostCardView cards held by PostCardViewHolder, and calls each holder's
 * cleanup when RecyclerView recycles it.
 */
package com.talrivo.salespop.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.views.PostCardView
import com.talrivo.salespop.views.viewHolders.PostCardViewHolder

open class PostRecyclerViewAdapter : BaseRecyclerViewAdapter() {
    override fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
        PostCardViewHolder(PostCardView(parent!!.context))

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SalesPopBindingBase?) {
        val viewHolder = holder as? PostCardViewHolder

        viewHolder?.bindViewHolder(item as SalesPopPostBinding)
    }

    /**
     * Runs the framework's recycling first; the hard cast throws for any holder that is not a
     * PostCardViewHolder, including an EmptyHolder.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as PostCardViewHolder).cleanup()
    }
}
