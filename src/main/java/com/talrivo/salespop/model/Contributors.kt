/*
 * Fills a contributor cache from the paged server API and serves pages of that cache as
 * contributor bindings. The overriding loadData fetches pages one by one inside an async block,
 * caching each contributor, and stops at the first empty page. It skips the network entirely when
 * the cache already has entries. The type-aware loadData reads one page from the cache, filtered
 * by type slug and the inherited searchString. Both paths report failures through onLoadError.
 */
package com.talrivo.salespop.model

import android.util.Log
import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.binding.SalesPopContributorBinding
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.cacheContributor
import com.talrivo.salespop.utils.cacheContributors
import com.talrivo.salespop.utils.cacheContributorsIsEmpty

class Contributors : DataLoadModel() {
  override fun loadData(pageIndex: Int, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (Exception) -> Unit) {
    async {
      val items: ArrayList<SalesPopBindingBase> = arrayListOf()
      // Fetching starts at the caller's pageIndex, so pages before it are never requested.
      var currentPageIndex = pageIndex
      if (cacheContributorsIsEmpty()) {
        // Fetch pages one after another until the server returns an empty page
        var contributors = api.getContributors(currentPageIndex).awaitSuccessful()
        Log.d("xxx", "contributors:${contributors.size}")
        while (!contributors.isEmpty()) {
          for (contributor in contributors) {
            cacheContributor(contributor)
          }
          // Pre-increment moves to the next page before the request: with pageIndex 1, pages 1 and
          // 2 non-empty and page 3 empty, three requests are made.
          contributors = api.getContributors(++currentPageIndex).awaitSuccessful()
          Log.d("xxx", "contributors:${contributors.size}")
        }
        onLoadSuccess(items)
      } else {
        // The cache already holds contributors, so no request is made.
        onLoadSuccess(items)
        return@async
      }
    }.onError {
      Log.e(TAG, it.toString())
      it.printStackTrace()
      onLoadError(it)
    }
  }

  fun loadData(pageIndex: Int, contributorType: SalesPopRestHandler.ContributorType, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (Exception) -> Unit) {
    loadDataFromCache(pageIndex, contributorType, onLoadSuccess, onLoadError)
  }


  /**
   * Runs synchronously on the calling thread, unlike the async network load.
   */
  private fun loadDataFromCache(pageIndex: Int, contributorType: SalesPopRestHandler.ContributorType, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError: (Exception) -> Unit){
    try {
      val items: ArrayList<SalesPopBindingBase> = arrayListOf()
      // Page size is fixed at 15.
      val newContributors = cacheContributors(pageIndex, 15, contributorType.slug, searchString)
      for (contributor in newContributors) {
        items.add(SalesPopContributorBinding(api, SalesPopDataWrapper(contributor)))
      }
      onLoadSuccess(items)
    } catch (e: Exception){
      Log.e(TAG, e.toString())
      e.printStackTrace()
      onLoadError(e)
    }

  }
}
