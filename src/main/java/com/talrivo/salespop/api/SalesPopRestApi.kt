/*
 * Declares Retrofit calls against a WordPress REST API for posts, categories, media, media types
 * and users, each tagged with a fixed User-Agent header. Several getPosts overloads hit the same
 * endpoint and differ only in which filters they add as query parameters, so Kotlin chooses among
 * them by argument count and types. Lists are paged with per_page and page, and order sets the
 * sort direction. Single items are fetched by a numeric ID placed into the path.
 */
package com.talrivo.salespop.api

import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopMedia
import com.talrivo.salespop.api.bindings.SalesPopMediaType
import com.talrivo.salespop.api.bindings.SalesPopPost
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Sales POP REST API
 */
interface SalesPopRestApi {

    /**
     * The unfiltered post list; sending the _embed parameter asks WordPress to inline linked
     * resources such as featured media in each post.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getPosts(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                 @Query("_embed") includeMediaInfo: String): Call<List<SalesPopPost>>

    /**
     * Filters by a single category ID and a search string, and both parameters are always sent.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getPostsByCategory(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                           @Query("categories") categoryId: Int, @Query("search") search: String,
                           @Query("_embed") includeMediaInfo: String): Call<List<SalesPopPost>>

    /**
     * Filters by a media type ID through the media_type_filter parameter.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getPosts(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                 @Query("media_type_filter") mediaTypeId: Int, @Query("_embed") includeMediaInfo: String)
                    : Call<List<SalesPopPost>>

    /**
     * Here categories takes a comma-separated list of IDs, hence the String type.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getPosts(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                 @Query("media_type_filter") mediaTypeId: Int, @Query("categories") categories: String,
                 @Query("_embed") includeMediaInfo: String)
                    : Call<List<SalesPopPost>>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getPosts(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                 @Query("categories") categories: String, @Query("_embed") includeMediaInfo: String)
                    : Call<List<SalesPopPost>>

    /**
     * The path placeholder is named slug but receives a numeric ID.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts/{slug}")
    fun getPost(@Path("slug") id: Int): Call<SalesPopPost>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/categories")
    fun getCategories(@Query("per_page") perPage: Int): Call<List<SalesPopCategory>>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/categories/{slug}")
    fun getCategory(@Path("slug") id: Int): Call<SalesPopCategory>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/media/{slug}")
    fun getMedia(@Path("slug") id: Int): Call<SalesPopMedia>

    /**
     * mediaTypeSlugs is a comma-separated list of slugs that limits which media types come back.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/media_type")
    fun getMediaTypes(@Query("per_page") perPage: Int, @Query("slug") mediaTypeSlugs: String):
            Call<List<SalesPopMediaType>>

    /**
     * Users sorted by the order parameter; the overload below adds a search filter.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/users")
    fun getUsers(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String)
            : Call<List<SalesPopContributor>>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/users")
    fun getUsers(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                 @Query("search") search: String)
            : Call<List<SalesPopContributor>>

    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/users/{slug}")
    fun getUser(@Path("slug") id: Int): Call<SalesPopContributor>

    /**
     * Posts by one author ID, narrowed by a search string.
     */
    @Headers("User-Agent: salespop-mobile-app")
    @GET("/wp-json/wp/v2/posts")
    fun getContributorPosts(@Query("per_page") perPage: Int, @Query("page") page: Int, @Query("order") order: String,
                            @Query("author") authorId: Int, @Query("search") search: String,
                            @Query("_embed") includeMediaInfo: String): Call<List<SalesPopPost>>
}
