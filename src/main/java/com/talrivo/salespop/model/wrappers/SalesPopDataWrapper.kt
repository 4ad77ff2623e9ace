/*
 * Holds one API object and, for posts, the media, category and contributor embedded in that post,
 * so one wrapper type can carry any of these kinds; timeStamp records the creation time in epoch
 * milliseconds.
 */
package com.talrivo.salespop.model.wrappers

import com.talrivo.salespop.api.bindings.BaseObject
import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopMedia
import com.talrivo.salespop.api.bindings.SalesPopPost
import java.util.Date

open class SalesPopDataWrapper {
    var post: SalesPopPost? = null
    var media: SalesPopMedia? = null
    var category: SalesPopCategory? = null
    var contributor: SalesPopContributor? = null
    var timeStamp: Long = Date().time


    constructor(post: SalesPopPost?) { bindPost(post) }
    constructor(media: SalesPopMedia?) { this.media = media }
    constructor(category: SalesPopCategory?) { this.category = category }
    constructor(contributor: SalesPopContributor?) { this.contributor = contributor }

    /**
     * Dispatches on the runtime type so a post still gets its embedded parts bound; any other
     * BaseObject, or null, leaves every field null.
     */
    constructor(baseObject: BaseObject?) {
        when (baseObject) {
            is SalesPopPost -> bindPost(baseObject)
            is SalesPopMedia -> media = baseObject
            is SalesPopCategory -> category = baseObject
            is SalesPopContributor -> contributor = baseObject
        }
    }

    private fun bindPost(post: SalesPopPost?) {
        this.post = post
        // A null post leaves all three related fields null.
        media = post?.embeddedFeaturedMedia
        category = post?.primaryCategory
        contributor = post?.embeddedAuthor
    }

}
