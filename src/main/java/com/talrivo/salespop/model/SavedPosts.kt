/*
 * Builds the saved-posts list from local storage instead of the API, ignoring pageIndex, so every
 * call returns the whole saved set. Each stored id is resolved in its own await step, and ids
 * whose wrapper comes back null are skipped. The list is then sorted so the most recently saved
 * post comes first.
 */
package com.talrivo.salespop.model

import co.metalab.asyncawait.async
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.log

class SavedPosts : Posts() {
    override fun loadData(pageIndex: Int, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (Exception) -> Unit) {
        async<Unit> {
            val result = ArrayList<SalesPopBindingBase>()
            val ids = await {
                SharedStorage.getSavedBlogPostsIds()
            }
            ids?.forEach {
                val wrapper = await {
                    SharedStorage.getSavedBlogPostWrapped(it)
                }
                wrapper?.let {
                    result.add(SalesPopPostBinding(api, it))
                }
            }
            // The cast holds because only SalesPopPostBinding items are added above.
            if (result.size > 1)
                result.sortByDescending {
                    (it as SalesPopPostBinding).savedDate
                }

            onLoadSuccess(result)
        }.onError {
            log(TAG, it)
            onLoadError(it)
        }
    }
}
