package com.talrivo.salespop.fragments

import com.talrivo.salespop.adapters.PostRecyclerViewAdapter
import com.talrivo.salespop.model.Posts

/**
 * A list of post cards, loaded page by page through model.
 */
open class BasePostsFragment : InfiniteListFragment() {
    override open val model: Posts by lazy { Posts() }
    override open val adapter: PostRecyclerViewAdapter by lazy { PostRecyclerViewAdapter() }
}
