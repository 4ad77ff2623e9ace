/*
 * Puts contributor data from the shared base class onto a contributor list row. The work is handed
 * to the lazily created item binding, and only when the holder's view is a ContributorView.
 */
package com.talrivo.salespop.model.binding

import android.view.ViewGroup

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.views.ContributorView
import com.talrivo.salespop.views.viewHolders.ContributorViewHolder

/**
 * Binding class for contributor view that holds all necessary binding methods
 */
class SalesPopContributorBinding(restApi : SalesPopRestHandler, dataWrapper: SalesPopDataWrapper?) : SalesPopBindingBase(restApi, dataWrapper) {
    fun bindContributorView(viewHolder: ContributorViewHolder) {
        // Holders with any other view type are left untouched.
        if (viewHolder.itemView is ContributorView) {
            contributorItemViewBinding.bind(viewHolder.itemView as ViewGroup)
        }
    }
}
