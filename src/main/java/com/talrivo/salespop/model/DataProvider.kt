/*
 * Executes a Retrofit list call and turns each returned object into a SalesPopDataWrapper. The
 * posts and contributors helpers both delegate to awaitGetObjects, passing the SharedStorage
 * functions for their type. As suspending AsyncController extensions, they must be called from
 * inside an async block.
 */
package com.talrivo.salespop.model

import co.metalab.asyncawait.AsyncController
import co.metalab.asyncawait.RetrofitHttpError

import com.talrivo.salespop.api.bindings.BaseObject
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopPost
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.SharedStorage

import retrofit2.Call

/*
 *
 * Await helpers that execute a Retrofit call and wrap every returned object
 * in a SalesPopDataWrapper.
 *
 * */

suspend fun AsyncController.awaitGetPostsWrapped(call: Call<List<SalesPopPost>>): List<SalesPopDataWrapper> {
  return awaitGetObjects(call, { SharedStorage.persistBlogPost(it) }, { SharedStorage.getPersistedBlogPostsIds() }, { SharedStorage.getPersistedBlogPostWrapped(it) })

}

suspend fun AsyncController.awaitGetContributorsWrapped(call: Call<List<SalesPopContributor>>): List<SalesPopDataWrapper> {
  return awaitGetObjects(call, { SharedStorage.persistContributor(it) }, { SharedStorage.getPersistedContributorIds() }, { SharedStorage.getPersistedContributorWrapped(it) })
}

/**
 * Returns the wrapped list on success and throws on an unsuccessful response.
 */
suspend fun <V : BaseObject?> AsyncController.awaitGetObjects(call: Call<List<V>>, persistObject: (V) -> Unit, getPersistedObjectIds: () -> Set<String>?, getPersistedObject: (String) -> SalesPopDataWrapper?): List<SalesPopDataWrapper> {

  return await {
    // execute blocks until the response arrives, which is why it runs inside await.
    val response = call.execute()
    if (response.isSuccessful) {
      val list = response.body()
      val dataList = arrayListOf<SalesPopDataWrapper>()
      // A null body gives an empty list rather than an error.
      list?.forEach { dataList += SalesPopDataWrapper(it) }

      dataList
    } else {
      // A non-success HTTP status surfaces as a RetrofitHttpError carrying the response, reaching
      // the caller's onError.
      throw RetrofitHttpError(response)
    }
  }
}
