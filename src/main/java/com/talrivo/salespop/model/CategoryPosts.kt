/*
 * Fetches a page of posts for one category, sending -1 when no category is set.
 */
package com.talrivo.salespop.model

import com.talrivo.salespop.api.bindings.SalesPopPost
import retrofit2.Call

class CategoryPosts : Posts() {
    var categoryId : Int? = null

    override fun getPosts(pageIndex: Int): Call<List<SalesPopPost>> {
        return api.getPostsByCategory(pageIndex, categoryId ?: -1, searchString)
    }
}
