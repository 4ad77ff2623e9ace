/*
 * Binding for a contributor: name, links, description, photo meta box and the groups it belongs
 * to, plus a derived avatar URL.
 */
package com.talrivo.salespop.api.bindings

class SalesPopContributor : BaseObject() {
    var name        : String? = null
        private set
    var url         : String? = null
        private set
    var description : String? = null
        private set
    var link        : String? = null
        private set
    var meta_box    : MetaBox? = null
        private set
    var contributors_group : Array<ContributorsGroup>? = null
        private set

    /**
     * Group entry with term id, parent id and count, inheriting id and slug from BaseObject.
     */
    class ContributorsGroup : BaseObject() {
        var count : Int? = null
            private set
        var description : String? = null
            private set
        var name : String? = null
            private set
        var parent : Int? = null
            private set
        var term_id : Int? = null
            private set
    }

    /**
     * Uses the first photo's full_url. A missing meta box, photo array, first photo or URL all
     * fall back to an empty string.
     */
    val avatarUrl:String
        get() {
            return this.meta_box?.photo?.firstOrNull()?.full_url ?: ""
        }
}
