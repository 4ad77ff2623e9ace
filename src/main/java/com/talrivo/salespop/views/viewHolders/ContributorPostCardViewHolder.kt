package com.talrivo.salespop.views.viewHolders

import android.view.View
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.views.PostCardView

/**
 * Binds a post card as the parent does, then makes the avatar area inert by removing its
 * background, clickability, focusability and click listener.
 */
open class ContributorPostCardViewHolder(itemView: View) : PostCardViewHolder(itemView) {

    override fun bindViewHolder(binding: SalesPopPostBinding?) {
        super.bindViewHolder(binding)
        // If the row is not a PostCardView, every step below is skipped.
        var postCardView = itemView as? PostCardView
        postCardView?.avatarContainer?.background=null
        postCardView?.avatarContainer?.isClickable=false
        postCardView?.avatarContainer?.isFocusable=false
        // Runs after super, so it replaces any listener the parent set.
        postCardView?.avatarContainer?.setOnClickListener(null)
    }

}
