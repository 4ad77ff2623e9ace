/*
 * Binds category, contributor and media data onto a post card through the base class's lazy
 * sub-bindings. It also reads the post's saved state from SharedStorage.
 */
package com.talrivo.salespop.model.binding

import android.view.ViewGroup

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.PostCardView
import com.talrivo.salespop.views.viewHolders.PostCardViewHolder

class SalesPopPostBinding(restApi : SalesPopRestHandler, dataWrapper: SalesPopDataWrapper?) : SalesPopBindingBase(restApi, dataWrapper) {
    /**
     * Recomputed from SharedStorage on each read, not cached, so it follows later saves.
     */
    val isSaved: Boolean
        get() = SharedStorage.isSavedBlogPostId(dataWrapper?.post?.id.toString())

    val savedDate: Long
        get() = SharedStorage.getSavedBlogPostTimeStamp(dataWrapper?.post?.id.toString())

    /**
     * Does nothing unless the holder's view is a PostCardView; all three sub-bindings share that
     * one view.
     */
    fun bindBlogPostCard(viewHolder: PostCardViewHolder) {
        if (viewHolder.itemView is PostCardView) {
            categoryViewBinding.bind(viewHolder.itemView as ViewGroup)
            contributorViewBinding.bind(viewHolder.itemView as ViewGroup)
            mediaViewBinding.bind(viewHolder.itemView as ViewGroup)
        }
    }
}
