/*
 * Loads one page of a contributor's posts asynchronously and wraps each returned post in a binding
 * object for display. loadData fetches through getPosts, so currentContributor and searchString
 * must be set before calling it. When no contributor has been chosen, -1 is sent.
 */
package com.talrivo.salespop.model

import android.util.Log
import co.metalab.asyncawait.async
import com.talrivo.salespop.api.bindings.SalesPopPost
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import retrofit2.Call

class ContributorPosts : Posts() {
    var currentContributor : Int = -1

    override fun loadData(pageIndex: Int, onLoadSuccess: (data: Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (ex : Exception) -> Unit) {
        async {
            val binding: MutableList<SalesPopBindingBase> = mutableListOf()
            val rawData = awaitGetPostsWrapped(getPosts(pageIndex))
            // A null result still reports success, with an empty list.
            rawData?.let {
                for (curDataElem in it) {
                    binding.add(SalesPopPostBinding(api, curDataElem))
                }
            }
            onLoadSuccess(binding)

        }.onError { ex ->
            Log.e(TAG, ex.toString())
            ex.printStackTrace()
            // Any failure is logged and passed to onLoadError instead of onLoadSuccess.
            onLoadError(ex)
        }
    }


    override fun getPosts(pageIndex: Int): Call<List<SalesPopPost>> {
        return api.getContributorPosts(pageIndex, currentContributor, searchString)
    }
}
