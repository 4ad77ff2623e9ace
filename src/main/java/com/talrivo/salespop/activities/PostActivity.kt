/*
 * Base for screens that show a stored blog post. The post id comes from the intent's BLOG_POST_ID
 * extra and selects a wrapper in SharedStorage. That wrapper and a REST handler then build the
 * binding. Every value is lazy, so the first access must come after the intent is available, and
 * subclasses may override the open ones.
 */
package com.talrivo.salespop.activities

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.binding.SalesPopBindingBase
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.SharedStorage

abstract class PostActivity : BaseActivity() {

    protected val api by lazy {
        SalesPopRestHandler()
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when the intent has no
     * extras at all.
     */
    open val persistedEntityId: Int? by lazy {
        intent.extras?.getInt("BLOG_POST_ID")
    }

    open val persistedEntityWrapped: SalesPopDataWrapper? by lazy {
        persistedEntityId?.let {
            SharedStorage.getPersistedBlogPostWrapped(it.toString())
        }
    }

    protected open val binding: SalesPopBindingBase by lazy {
        SalesPopBindingBase(api, persistedEntityWrapped)
    }
}
