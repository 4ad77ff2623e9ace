/*
 * Lists saved posts from a SavedPosts model, with no paging and no response to network changes. A
 * reload happens only when SharedStorage.refreshSavedPostsNeeded is set, and this flag is checked
 * on resume. When a clicked post comes back unsaved, its row is removed in place instead of
 * reloading the whole list.
 */
package com.talrivo.salespop.fragments

import android.view.Menu
import android.view.MenuInflater

import com.talrivo.salespop.model.SavedPosts
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.utils.SharedStorage

class SavedPostsFragment : BasePostsFragment() {

    override val model: SavedPosts by lazy { SavedPosts() }

    /**
     * The whole saved list is loaded at once, so reaching the bottom triggers no further load.
     */
    override fun enableLoadDataOnBottomScroll() = false

    override fun inflateMenu(menu: Menu?, inflater: MenuInflater?) {
        //do nothing
    }

    override fun refreshData() {
        if (SharedStorage.refreshSavedPostsNeeded) {
            recyclerView?.scrollToPosition(0)
            // The flag is cleared before bindData so the same request is not handled again.
            SharedStorage.refreshSavedPostsNeeded = false
            bindData()
        }
    }

    override fun networkAvailable() {
        //do nothing
    }

    override fun networkUnavailable() {
        //do nothing
    }

    fun removeAndRefresh(bindingBase: SalesPopBindingBase?) {
        // Rows are matched by post id, and the last match wins. If nothing matches, the list stays
        // unchanged.
        val index =
            adapter.items?.withIndex()?.findLast { it.value?.dataWrapper?.post?.id == bindingBase?.dataWrapper?.post?.id }?.index
        if (index != null) {
            adapter.items?.removeAt(index)
            adapter.notifyItemRemoved(index)
            // The in-place removal already brings the list up to date, so a pending reload request
            // is dropped.
            SharedStorage.refreshSavedPostsNeeded = false

            // Removing the last row leaves the list empty, so the empty-state check runs.
            if (adapter.itemCount == 0) {
                checkIsNoData()
            }
        }
    }

    override fun refreshClickedItem() {
        // A post that is still saved only needs its row refreshed, while an unsaved one is taken
        // out of this list.
        if ((clickedItem as? SalesPopPostBinding)?.isSaved == true) {
            super.refreshClickedItem()
        } else {
            removeAndRefresh(clickedItem)
        }
    }

    override fun onResume() {
        super.onResume()

        if (SharedStorage.refreshSavedPostsNeeded)
            refreshData()
    }
}
