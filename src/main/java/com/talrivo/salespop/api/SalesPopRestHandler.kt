/*
 * Wraps the two REST interfaces behind task-level calls that fill in fixed page sizes and sort
 * orders, and returns Retrofit Calls that the caller still has to execute or enqueue. Post listing
 * picks one of four endpoint overloads from the media type and the selected categories. MediaType
 * holds no IDs or names itself; it resolves them through cacheMediaType, so mediaTypeId is null
 * until that cache holds the slug. The e-book form is submitted by flattening its non-empty fields
 * into query parameters.
 */
package com.talrivo.salespop.api

import com.talrivo.salespop.App
import com.talrivo.salespop.R
import com.talrivo.salespop.api.bindings.EbookForm
import com.talrivo.salespop.api.bindings.EbookFormResult
import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopMedia
import com.talrivo.salespop.api.bindings.SalesPopMediaType
import com.talrivo.salespop.api.bindings.SalesPopPost
import com.talrivo.salespop.utils.StringUtils
import com.talrivo.salespop.utils.cacheMediaType
import com.talrivo.salespop.utils.getContributorCache
import retrofit2.Call

/**
 * Sales POP REST handler
 */
class SalesPopRestHandler : RestHandler() {

    /**
     * Page sizes are sent as per_page, and 100 is the WordPress REST maximum for that parameter.
     */
    companion object {
        const val postItemsPerPage = 25
        const val categoriesPerPage = 100
        const val usersItemsPerPage = 100
    }

    /**
     * Each constant maps to a media type slug on the server; All has an empty slug and means no
     * media filter in getPosts.
     */
    enum class MediaType(val slug: String) {
        All(""),
        Tv("tv"),
        Book("e-books"),
        Radio("radio"),
        Tools("tools")
        ;

        val salesPopMediaType: SalesPopMediaType?
        get() = cacheMediaType(this.slug)

        val mediaTypeId: Int? get() = salesPopMediaType?.id

        /**
         * All uses a localized string resource; every other type takes the cached server name and
         * passes it through capitalizeFirstLetter.
         */
        fun getName(): CharSequence? {
            return when(this) {
                All -> App.appContext?.getString(R.string.lng_media_type_all_posts)
                else -> StringUtils.capitalizeFirstLetter(salesPopMediaType?.name)
            }
        }
    }

    private val postsSortType = "desc"
    private val usersSortType = "asc"

    /**
     * Joined with commas for getMediaTypes; All contributes an empty slug, so the string is
     * "e-books,tools,radio,tv," with a trailing comma.
     */
    private val mediaTypeSlugs = arrayOf(
            MediaType.Book.slug, MediaType.Tools.slug, MediaType.Radio.slug, MediaType.Tv.slug, MediaType.All.slug
    )

    /**
     * Created on first use from the Retrofit instances that RestHandler builds at construction.
     */
    private val salesPopRestApi: SalesPopRestApi by lazy { salesPopRetrofit.create(SalesPopRestApi::class.java) }
    private val ebookFormRestApi: EbookFormRestApi by lazy { ebookFormRetrofit.create(EbookFormRestApi::class.java) }

    /**
     * Get homepage posts
     * @param page
     * @param mediaType
     * @param selectedCategories selected categories
     */
    fun getPosts(page: Int, mediaType: MediaType, selectedCategories: List<String>) : Call<List<SalesPopPost>> {
        // There are four cases. All with no categories gives an unfiltered list, and All with
        // categories filters by categories only. Any other type filters by media type, plus
        // categories when some are selected. For example, Tv with ["3","7"] sends
        // media_type_filter set to the Tv ID and categories=3,7.
        return when(mediaType) {
            MediaType.All -> if (selectedCategories.isEmpty())
                salesPopRestApi.getPosts(postItemsPerPage, page, postsSortType, "")
            else
                salesPopRestApi.getPosts(postItemsPerPage, page, postsSortType, selectedCategories.joinToString(","), "")
            else -> if (selectedCategories.isEmpty())
                // A media type that is not yet cached falls back to ID 0.
                salesPopRestApi.getPosts(postItemsPerPage, page, postsSortType, mediaType.mediaTypeId ?: 0, "")
            else salesPopRestApi.getPosts(postItemsPerPage, page, postsSortType, mediaType.mediaTypeId ?: 0, selectedCategories.joinToString(","), "")
        }
    }

    /**
     * Get contributor posts
     * @param page
     * @param contributorId
     * @param searchString
     */
    fun getContributorPosts(page: Int, contributorId: Int, searchString: String) : Call<List<SalesPopPost>> {
        return salesPopRestApi.getContributorPosts(postItemsPerPage, page, postsSortType, contributorId, searchString, "")
    }

    /**
     * Get latest post
     */
    fun getLatestPost(): Call<List<SalesPopPost>> {
        // One item on page one in descending order returns only the newest post.
        return salesPopRestApi.getPosts(1, 1, postsSortType, "")
    }

    /**
     * Call media API
     */
    fun getMedia(id: Int): Call<SalesPopMedia> {
        return salesPopRestApi.getMedia(id)
    }

    /**
     * Call category API
     */
    fun getCategory(id: Int): Call<SalesPopCategory> {
        return salesPopRestApi.getCategory(id)
    }

    /**
     * Get category posts
     * @param page
     * @param categoryId
     * @param searchString
     */
    fun getPostsByCategory(page: Int, categoryId: Int, searchString: String) : Call<List<SalesPopPost>> {
        return salesPopRestApi.getPostsByCategory(postItemsPerPage, page, postsSortType, categoryId, searchString, "")
    }

    /**
     * Get contributors
     * @param page
     */
    fun getContributors(page: Int) : Call<List<SalesPopContributor>> {
        return salesPopRestApi.getUsers(usersItemsPerPage, page, usersSortType)
    }

    /**
     * Get contributors
     * @param page
     * @param perPage
     */
    fun getContributors(page: Int, perPage: Int) : Call<List<SalesPopContributor>> {
        return salesPopRestApi.getUsers(perPage, page, usersSortType)
    }

    /**
     * Get contributors by search string
     * @param page
     * @param contributorType
     * @param searchString
     */
    fun getContributors(page: Int, contributorType: ContributorType, searchString: String) : Call<List<SalesPopContributor>> {
        return salesPopRestApi.getUsers(usersItemsPerPage, page, usersSortType, searchString)
    }

    /**
     * Get contributor data
     * @param id
     */
    fun getContributor(id: Int) : Call<SalesPopContributor> {
        return salesPopRestApi.getUser(id)
    }

    /**
     * Get media types
     */
    fun getMediaTypes() : Call<List<SalesPopMediaType>> {
        // Requests up to 10 types, which covers the five slugs listed.
        return salesPopRestApi.getMediaTypes(10, mediaTypeSlugs.joinToString(","))
    }

    /**
     * Get categories
     */
    fun getCategories() : Call<List<SalesPopCategory>> {
        return salesPopRestApi.getCategories(categoriesPerPage)
    }

    /**
     * Get e-book request form
     */
    fun getEbookForm(): Call<EbookForm> {
        return ebookFormRestApi.getForm()
    }

    /**
     * Set e-book request form
     */
    fun setEbookForm(ebookForm: EbookForm): Call<EbookFormResult> {
        // Only fields with a non-empty name and a non-empty value are sent; a later field with the
        // same name overwrites an earlier one in the map.
        val map = hashMapOf<String, String>()
        ebookForm.input_fields?.forEach { field ->
            field.name?.let { name ->
                if (name.isNotEmpty())
                    field.value?.let { value ->
                        if (value.isNotEmpty())
                            map[name] = value
                    }
            }
        }
        // Sent through the GET query variant, so every value ends up in the URL.
        return ebookFormRestApi.setFormAsQuery(map, ebookForm.form_id ?: "")
    }

    /**
     * Contributor type
     */
    enum class ContributorType(val slug: String, val imageResource: Int) {
        /**
         * The slug ties each type to a contributors group, and Guest has no icon resource (0).
         */
        Top("top-contributor", R.drawable.icon_top_contributor),
        Senior("senior-contributor", R.drawable.icon_senior_contributor),
        Other("contributor", R.drawable.icon_contributor),
        Guest("guest-post", 0)
        ;

        /**
         * Scans the cached contributors for the first one whose first group slug matches this
         * type's slug, and returns that group's name, or null if none matches.
         */
        fun getName(): String? = getContributorCache().entries.firstOrNull { it.value.contributors_group?.firstOrNull()?.slug == slug }?.value?.contributors_group?.firstOrNull()?.name
    }

}
