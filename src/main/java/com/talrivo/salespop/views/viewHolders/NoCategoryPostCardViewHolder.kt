/*
 * Binds a post card as the parent does, then hides the category area. Hiding it after the parent
 * bind overrides any visibility the parent set.
 */
package com.talrivo.salespop.views.viewHolders

import android.view.View
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.views.PostCardView

class NoCategoryPostCardViewHolder(itemView: View) : PostCardViewHolder(itemView) {
    override fun bindViewHolder(binding: SalesPopPostBinding?) {
        super.bindViewHolder(binding)
        val postCardView = itemView as? PostCardView
        postCardView?.categoryContainer?.visibility=View.GONE
    }
}
