/*
 * Keeps contributors, categories and media types in process-wide in-memory maps keyed by id, with
 * lookups by id or slug and 1-based paging over contributors in insertion order. Contributor and
 * category maps are linked, so pages follow the order entries were first cached.
 */
package com.talrivo.salespop.utils

import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopMediaType

private val mediaTypesCache: HashMap<Int, SalesPopMediaType?> = HashMap()
private val categoryCache: LinkedHashMap<Int, SalesPopCategory> = linkedMapOf()
private val contributorCache: LinkedHashMap<Int, SalesPopContributor> = linkedMapOf()

fun cacheContributorsIsEmpty() = contributorCache.isEmpty()
/**
 * Pages are 1-based: with 25 contributors and perPage 10 the chunks hold 10, 10 and 5, so page 3
 * returns five and page 4 returns an empty list.
 */
fun cacheContributors(page: Int, perPage: Int) = contributorCache.values.toList()
        .chunked(perPage)
        .run {
            if (page > size) return@run emptyList<SalesPopContributor>()
            else return@run this[page - 1]
        }

fun cacheContributors(page: Int, slug: String) = contributorCache.values.toList()
        .filter { it.contributors_group?.firstOrNull()?.slug == slug }
        .run {
            return@run this
        }

/**
 * Keeps contributors whose first group has this slug and whose name contains searchString ignoring
 * case, then pages them like the overload above.
 */
fun cacheContributors(page: Int, perPage: Int, slug: String, searchString: String) = contributorCache.values.toList()
        .filter {
            it.contributors_group?.firstOrNull()?.slug == slug &&
                    it.name?.contains(searchString, true) == true
        }
        .chunked(perPage)
        .run {
            if (page > size) return@run emptyList<SalesPopContributor>()
            else return@run this[page - 1]
        }

fun cacheContributor(id: Int) = contributorCache[id]
fun cacheContributor(data: SalesPopContributor) {
    // A contributor without an id is stored under key 0, replacing whatever was there.
    contributorCache[data.id ?: 0] = data
}

fun cacheCategory(id: Int) = categoryCache[id]
fun cacheCategory(data: SalesPopCategory) {
    categoryCache[data.id ?: 0] = data
}

fun cacheMediaType(id: Int) = mediaTypesCache[id]
/**
 * Linear scan that skips null entries and returns the first media type with a matching slug, or
 * null.
 */
fun cacheMediaType(slug: String) = mediaTypesCache.keys.mapNotNull { mediaTypesCache[it] }.find { it.slug == slug }
fun cacheMediaType(data: SalesPopMediaType?) {
    // A null value is stored under key 0, so afterwards cacheMediaTypeIsEmpty returns false.
    mediaTypesCache[data?.id ?: 0] = data
}

fun cacheCategoryIsEmpty() = categoryCache.isEmpty()
fun cacheMediaTypeIsEmpty() = mediaTypesCache.isEmpty()

/**
 * Returns the live map, so changes made by callers change the cache itself.
 */
fun getCategoryCache() = categoryCache
fun getContributorCache() = contributorCache
