package com.talrivo.salespop.model.binding

import android.text.SpannableString
import android.text.Spanned

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.StringUtils
import com.talrivo.salespop.utils.TimeUtils

/**
 * Each derived value below is lazy, so it is built once per instance on first read and then
 * reused. dataWrapper may be null, and every value then falls back to null input or an empty
 * string.
 */
open class SalesPopBindingBase(val restApi: SalesPopRestHandler, val dataWrapper: SalesPopDataWrapper?) {
    val blogTitle: Spanned? by lazy {
        StringUtils.fromHtml(dataWrapper?.post?.title?.rendered)
    }

    /* HTML content of blog post rendered into a Spanned */
    val blogBody: Spanned? by lazy {
        StringUtils.fromHtml(dataWrapper?.post?.content?.rendered)
    }

    /* HTML content of blog post with all tags unstripped as SpannableString */
    val blogBodyRaw: Spanned by lazy {
        SpannableString(dataWrapper?.post?.content?.rendered ?: "")
    }

    /* Blog description */
    val blogDescription: Spanned? by lazy {
        StringUtils.fromHtml(dataWrapper?.post?.excerpt?.rendered)
    }

    /* Blog post time in notification specific format */
    val blogLastModified: String? by lazy {
        // A date_gmt that is missing or fails to parse gives a null date, so no offset text is
        // built.
        val date = TimeUtils.parseDateFromPost(dataWrapper?.post?.date_gmt)
        // Null here means the post time is unknown.
        if (date != null) TimeUtils.getNotificationTimeOffset(date) else null
    }

    /* Blog category name */
    val blogCategory: Spanned? by lazy {
        StringUtils.fromHtml(dataWrapper?.category?.name)
    }

    /* Blog category description, if available */
    val blogCategoryDescription: Spanned? by lazy {
        StringUtils.fromHtml(dataWrapper?.post?.primary_category_description)
    }

    /* blog contributor name */
    val blogContributorName: String by lazy {
         // An empty string when there is no contributor or no name, never null.
         dataWrapper?.contributor?.name ?: ""
    }

    /* blog contributor description */
    val blogContributorDescription: Spanned? by lazy {
        // Passes an empty string rather than null when there is no description.
        StringUtils.fromHtml(dataWrapper?.contributor?.description ?: "")
    }

    /* Contributor's avatar URL */
    val blogContributorAvatarUrl: String by lazy {
        dataWrapper?.contributor?.avatarUrl ?: ""
    }

    /* Contributor's web link */
    val blogContributorWebLink: String by lazy {
        dataWrapper?.contributor?.link ?: ""
    }

    /* Contributor url */
    val blogContributorUrl: String by lazy {
         dataWrapper?.contributor?.url ?: ""
    }

    /* contributor name followed by the post time, when it is known */
    val blogAuthorInfoText: String by lazy {
        if (blogLastModified != null) "$blogContributorName. $blogLastModified" else blogContributorName
    }

    /**
     * The child bindings share this instance's restApi and dataWrapper, and each is created once
     * and reused on later binds.
     */
    val contributorViewBinding: ContributorViewBinding by lazy {
        ContributorViewBinding(restApi, dataWrapper)
    }
    val categoryViewBinding: CategoryViewBinding by lazy {
        CategoryViewBinding(restApi, dataWrapper)
    }
    val mediaViewBinding: MediaViewBinding by lazy {
        MediaViewBinding(restApi, dataWrapper)
    }
    val contributorItemViewBinding: ContributorItemViewBinding by lazy {
        ContributorItemViewBinding(restApi, dataWrapper)
    }
}
