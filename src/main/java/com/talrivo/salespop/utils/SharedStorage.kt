/*
 * Stores posts and contributors in SharedPreferences as Gson JSON, keyed by derived string ids.
 * Each stored object's key is also added to a string set, so the full list can be enumerated
 * later. Saved posts use the key form "<id>.SAVED_BLOG_POST_ID", which also keys the entry's
 * timestamp and raises `refreshSavedPostsNeeded`. Persisted posts use the bare id, and
 * contributors use "<id>.CONTRIBUTOR_ID". Selected categories live in a second preferences file,
 * and the remaining members are single settings. Writes that change the id sets run under
 * `App.locker`.
 */
package com.talrivo.salespop.utils

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.google.gson.Gson
import com.talrivo.salespop.App
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.api.bindings.SalesPopPost
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import java.util.Date
import java.util.HashSet

class SharedStorage {
    companion object {

        const val APP_SHARED_STORAGE = "APP_SHARED_STORAGE"
        const val APP_SHARED_STORAGE_2 = "APP_SHARED_STORAGE_2"
        const val SAVED_BLOG_POST_ID = "SAVED_BLOG_POST_ID"
        const val SAVED_BLOG_POST_IDS = "SAVED_BLOG_POST_IDS"
        const val PERSISTED_BLOG_POST_IDS = "PERSISTED_BLOG_POST_IDS"
        const val PERSISTED_CONTRIBUTOR_IDS = "PERSISTED_CONTRIBUTOR_IDS"

        public val LATEST_POST_ID = "LATEST_POST_ID"
        const val SELECTED_MEDIA_TYPE = "SELECTED_MEDIA_TYPE"
        const val SELECTED_CATEGORIES = "SELECTED_CATEGORIES"

        const val CONTRIBUTOR_ID = "CONTRIBUTOR_ID"
        const val BLOG_POST_ID = "BLOG_POST_ID"

        const val EBOOK_FORM_SUBMITTED = "E-BOOK_FORM_SUBMITTED"
        /**
         * Resolved once, on first access. If `App.appContext` is null at that moment, the default
         * preferences are used for the rest of the process.
         */
        val appSharedPrefs: SharedPreferences by lazy{
            App.appContext?.getSharedPreferences(APP_SHARED_STORAGE, Activity.MODE_PRIVATE) ?:
                PreferenceManager.getDefaultSharedPreferences(App.appContext)
        }
        val appSharedPrefs2: SharedPreferences by lazy{
            App.appContext?.getSharedPreferences(APP_SHARED_STORAGE_2, Activity.MODE_PRIVATE) ?:
                PreferenceManager.getDefaultSharedPreferences(App.appContext)
        }
        val gson by lazy{
            Gson()
        }

        /**
         * Set to true whenever a saved post is added or removed, so a reader can tell the saved
         * list has changed.
         */
        public var refreshSavedPostsNeeded = false

        /**
         * `apply()` writes to disk asynchronously. The lock only orders this edit against the
         * other locked writers.
         */
        private fun saveObject(id: String, obj: Any?) {
            synchronized(App.locker) {
                Log.d("storage", "saveObject $id")

                val json: String = gson.toJson(obj)

                appSharedPrefs.edit().putString(id, json).apply()
            }
        }

        /**
         * Reads are not locked, and the result is whatever Gson produces for the stored string.
         */
        private fun <T> getObject(id: String, clazz: Class<T>): T? {
            Log.d("storage", "getObject $id")

            var json : String? = appSharedPrefs.getString(id, "")
            return gson.fromJson(json, clazz)
        }

        private fun removeObject(id: String) {
            appSharedPrefs.edit().remove(id).apply()
        }

        /**
         * For example, "42.SAVED_BLOG_POST_ID" gives "42.SAVED_BLOG_POST_ID_time".
         */
        public fun  getBlogPostTimeStampId(id: String) : String {
            return id + "_time"
        }

        fun saveBlogPost(post: SalesPopPost?) {
            if(post == null)return
            // For post 42 this builds "42.SAVED_BLOG_POST_ID". That one key stores the JSON, is
            // added to the saved id set, and prefixes the timestamp key.
            val id = "${post.id}.$SAVED_BLOG_POST_ID"
            Log.d("storage", "saveBlogPost slug:$id")

            saveObject(id, post)
            saveBlogPostId(id)
            saveBlogPostTimeStamp(id)

            SharedStorage.refreshSavedPostsNeeded = true
        }

        fun persistBlogPost(post: SalesPopPost?) {
            // Uses the bare id, such as "42", so a post can be both saved and persisted under
            // separate keys.
            val id = post?.id.toString()
            saveObject(id, post)
            persistBlogPostId(id)
        }

        /**
         * Expects the full suffixed key, as held in the saved id set, not the bare post id.
         */
        public fun getSavedBlogPostWrapped(id: String): SalesPopDataWrapper {
            Log.d("storage", "getSavedBlogPostWrapped slug:$id")

            return SalesPopDataWrapper(getObject(id, SalesPopPost::class.java))
        }

        public fun getPersistedBlogPostWrapped(id: String): SalesPopDataWrapper {
            return SalesPopDataWrapper(getObject(id, SalesPopPost::class.java))
        }

        public fun getContributor(id: String): SalesPopContributor? {
            // Takes the bare contributor id and appends the suffix that `persistContributor` uses.
            var json : String? = appSharedPrefs.getString("$id.$CONTRIBUTOR_ID", "")
            return gson.fromJson(json, SalesPopContributor::class.java)
        }

        fun getPersistedContributorWrapped(id: String): SalesPopDataWrapper {
            return SalesPopDataWrapper(getContributor(id))
        }

        fun persistContributor(contributor: SalesPopContributor?) {
            if(contributor == null)return
            val id: String = "${contributor.id}.$CONTRIBUTOR_ID"
            saveObject(id, contributor)
            persistContributorId(id)
        }

        fun removeSavedBlogPost(postId: Int?) {
            // Rebuilds the same key as `saveBlogPost`, so the object, its id set entry and its
            // timestamp are all removed together.
            val id = "${postId}.$SAVED_BLOG_POST_ID"
            removeObject(id)
            removeBlogPostId(id)
            removeBlogPostTimeStamp(id)

            SharedStorage.refreshSavedPostsNeeded = true
        }

        private fun saveBlogPostTimeStamp(id: String) {
            // The timestamp is stored as epoch milliseconds in string form, for example
            // "1700000000000".
            synchronized(App.locker) { appSharedPrefs.edit().putString(getBlogPostTimeStampId(id), Date().time.toString()).apply() }
        }

        public fun getSavedBlogPostTimeStamp(id: String): Long {
            // Takes the bare post id, adds the saved-post suffix and the "_time" ending, and
            // parses the stored string back to a Long.
            return appSharedPrefs.getString(getBlogPostTimeStampId("$id.$SAVED_BLOG_POST_ID"), "")!!.toLong()
        }

        private fun removeBlogPostTimeStamp(id: String) {
            appSharedPrefs.edit().remove(getBlogPostTimeStampId(id)).apply()
        }

        /**
         * Adds or removes one id in the set under `key`. When the set would not change, it returns
         * early and nothing is written. `commit()` writes synchronously while the lock is held.
         */
        private fun addRemoveId(key: String, id: String, remove: Boolean) {
            synchronized(App.locker) {
                // Work on a copy: the set returned by SharedPreferences must not be modified in place
                val ids : MutableSet<String> = HashSet<String>(appSharedPrefs.getStringSet(key, null) ?: HashSet<String>())

                if (remove) {
                    if (!ids.contains(id))
                        return
                    ids.remove(id)
                } else {
                    if (ids.contains(id))
                        return
                    ids.add(id)
                }
                Log.d("ssss", "remove:" + remove + ", ids count:" + ids.size)
                appSharedPrefs.edit().putStringSet(key, ids).commit()
            }
        }

        /**
         * Works like `addRemoveId`, but on the second preferences file. `clear()` drops every
         * other key in that file, so after each write it holds only this one set.
         */
        private fun addRemoveId2(key: String, id: String, remove: Boolean) {

            synchronized(App.locker) {

                val edit = appSharedPrefs2.edit()
                val ids : MutableSet<String> = HashSet<String>(appSharedPrefs2.getStringSet(key, null) ?: HashSet<String>())

                if (remove) {
                    if (!ids.contains(id))
                        return

                    ids.remove(id)
                } else {
                    if (ids.contains(id))
                        return

                    ids.add(id)
                }
                edit.clear().putStringSet(key, ids).commit()
            }
        }

        /**
         * The contributor set holds full "<id>.CONTRIBUTOR_ID" keys, while the persisted post set
         * holds bare ids.
         */
        private fun persistContributorId(id: String) {
            SharedStorage.addRemoveId(PERSISTED_CONTRIBUTOR_IDS, id, false)
        }

        private fun removeContributorId(id: String) {
            SharedStorage.addRemoveId(PERSISTED_CONTRIBUTOR_IDS, id, true)
        }

        private fun persistBlogPostId(id: String) {
            SharedStorage.addRemoveId(PERSISTED_BLOG_POST_IDS, id, false)
        }

        private fun saveBlogPostId(id: String) {
            SharedStorage.addRemoveId(SAVED_BLOG_POST_IDS, id, false)
        }

        private fun removeBlogPostId(id: String) {
            SharedStorage.addRemoveId(SAVED_BLOG_POST_IDS, id, true)
        }

        /**
         * Returns null until the first save. The set comes straight from SharedPreferences, which
         * documents that it must not be modified.
         */
        public fun getSavedBlogPostsIds(): Set<String>? {
            return appSharedPrefs.getStringSet(SAVED_BLOG_POST_IDS, null)
        }

        public fun getPersistedBlogPostsIds(): Set<String>? {
            return appSharedPrefs.getStringSet(PERSISTED_BLOG_POST_IDS, null)
        }

        public fun getPersistedContributorIds(): Set<String>? {
            return appSharedPrefs.getStringSet(PERSISTED_CONTRIBUTOR_IDS, null)
        }

        /**
         * Takes the bare id: "42" is looked up as "42.SAVED_BLOG_POST_ID".
         */
        fun isSavedBlogPostId(id: String): Boolean {
            val ids = SharedStorage.getSavedBlogPostsIds() ?: return false

            return ids.contains("$id.$SAVED_BLOG_POST_ID")
        }

        public fun getLatestPostId(): Int {
            // -1 means no latest post id has been stored yet.
            return appSharedPrefs.getInt(LATEST_POST_ID, -1)
        }

        public fun setLatestPostId(id: Int) {
            appSharedPrefs.edit().putInt(LATEST_POST_ID, id).apply()
        }

        public fun getSelectedMediaType(): String {
            var result = "";
            try {
                // `getString` throws if this key holds a non-String value. In that case the key is
                // removed and "" is returned.
                result = appSharedPrefs.getString(SELECTED_MEDIA_TYPE, "")!!
            }catch (e: Exception){
                appSharedPrefs.edit().remove(SELECTED_MEDIA_TYPE).apply()
            }

            return result
        }

        public fun setSelectedMediaType(slug: String) {
            appSharedPrefs.edit().putString(SELECTED_MEDIA_TYPE, slug).apply()
        }

        public fun setSelectedCategory(id: Int) {
            // Category ids are kept as decimal strings in the second preferences file.
            SharedStorage.addRemoveId2(SELECTED_CATEGORIES, id.toString(), false)
        }

        public fun removeSelectedCategory(id: Int) {
            SharedStorage.addRemoveId2(SELECTED_CATEGORIES, id.toString(), true)
        }

        public fun getSelectedCategories(): Set<String>? {
            // Returns null until a category has been selected for the first time.
            return appSharedPrefs2.getStringSet(SELECTED_CATEGORIES, null)
        }

        public fun setIsEbookFormSubmitted() {
            appSharedPrefs.edit().putBoolean(EBOOK_FORM_SUBMITTED, true).apply()
        }

        public fun getIsEbookFormSubmitted(): Boolean {
            // Stays false until `setIsEbookFormSubmitted` has run; no shown method sets it back to
            // false.
            return appSharedPrefs.getBoolean(EBOOK_FORM_SUBMITTED, false)
        }
    }

}
