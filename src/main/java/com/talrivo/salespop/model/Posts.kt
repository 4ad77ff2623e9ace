/*
 * Loads one page of posts asynchronously, first filling the category and media-type caches from
 * the API when they are empty. On page 1 it restores the stored category selection and drops ids
 * that are no longer cached, so later pages reuse that selection when getPosts builds the request.
 * Each result is wrapped as a binding and handed to onLoadSuccess, and any exception thrown along
 * the way reaches onLoadError.
 */
package com.talrivo.salespop.model

import android.util.Log
import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.cacheCategory
import com.talrivo.salespop.utils.cacheCategoryIsEmpty
import com.talrivo.salespop.utils.cacheMediaType
import com.talrivo.salespop.utils.cacheMediaTypeIsEmpty
import com.talrivo.salespop.utils.getCategoryCache
import retrofit2.Call

open class Posts : DataLoadModel() {

    var selectedMediaType = SalesPopRestHandler.MediaType.All
    var selectedCategories: MutableList<String> = ArrayList()

    override fun loadData(pageIndex: Int, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (Exception) -> Unit) {

        async<Unit> {
            // When this is null (any page after 1, or nothing stored), every category cached below
            // is also marked as selected in storage.
            val storedCategories = if (pageIndex == 1) SharedStorage.getSelectedCategories() else null
            if (cacheCategoryIsEmpty()) {
                // Only categories with a positive count are cached.
                api.getCategories().awaitSuccessful().filter {
                    it.count > 0
                }.forEach {
                    cacheCategory(it)
                    if (storedCategories == null) {
                        SharedStorage.setSelectedCategory(it.id ?: 0)
                    }
                }
            }

            if (pageIndex == 1) {
                // Page 1 replaces the selection wholesale; a null stored list gives an empty
                // selection.
                selectedCategories = storedCategories?.toMutableList() ?: ArrayList()
                // Drop selected categories that are no longer in the category cache
                selectedCategories.toList().forEach {
                    val categoryId = it.toInt()
                    if (!getCategoryCache().keys.contains(categoryId)) {
                        selectedCategories.remove(it)
                        SharedStorage.removeSelectedCategory(categoryId)
                    }
                }
            }

            if (cacheMediaTypeIsEmpty()) {
                api.getMediaTypes().awaitSuccessful().forEach {
                    cacheMediaType(it)
                    Log.d("xxx", it.name)
                }
            }

            val result = ArrayList<SalesPopBindingBase>()
            // A null wrapper still reports success with an empty list.
            val resWrapper = awaitGetPostsWrapped(getPosts(pageIndex))
            resWrapper?.forEach {
                result.add(SalesPopPostBinding(api, it))
            }

            onLoadSuccess(result)

        }.onError {
            Log.e(TAG, it.toString())
            it.printStackTrace()

            onLoadError(it)
        }
    }

    /**
     * Overridable so subclasses can change where loadData's page comes from.
     */
    open fun getPosts(pageIndex: Int) = api.getPosts(pageIndex, selectedMediaType, selectedCategories)
}
