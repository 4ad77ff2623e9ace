/*
 * Binding for a post, holding author, category and media type ids, ebook, radio and YouTube
 * fields, and rendered title, excerpt and content. Related author, term and featured-media records
 * arrive untyped in _embedded. The embedded properties decode them on every read through
 * castMapToListOfObjects, and primaryCategory picks one category from that decoded list.
 */
package com.talrivo.salespop.api.bindings

open class SalesPopPost : CommonObject() {



    var author          : Int? = null
        private set
    var categories      : IntArray? = null
        private set
    var media_type      : IntArray? = null
        private set

    var featured_media         : Int? = null
        private set
    var post_ebook_url           : String? = null
        private set
    var post_radio_id             : String? = null
        private set
    var post_youtube_id             : String? = null
        private set
    var primary_category       : Int? = null
        private set
    var primary_category_description : String? = null
        private set
    var excerpt  : excerpt? = null
        private set
    var title   : title? = null
        private set

    var content  : content? = null
        private set

    /**
     * Typed as Any so Gson keeps the nested maps and lists as parsed, and the extract methods
     * below look up keys in it.
     */
    var _embedded : Any? = null

    /**
     * Every read reruns the Gson round trip over _embedded, so repeated access decodes again each
     * time.
     */
    var embeddedAuthor : SalesPopContributor? = null
        get(){
            return extractEmbeddedAuthor()
        }
        set(value:SalesPopContributor?){ field = value }
    var embeddedCategories : List<SalesPopCategory>? = null
        get(){
            return extractEmbeddedCategory()
        }
        set(value:List<SalesPopCategory>?){ field = value }
    var embeddedFeaturedMedia : SalesPopMedia? = null
        get(){
            return extractEmbeddedFeaturedMedia()
        }
        set(value:SalesPopMedia?){ field = value }



    val primaryCategory:SalesPopCategory?
    get() {
        // Example: primary_category 7 with embedded ids [3, 7] gives id 7, or null if 7 is absent.
        // A null or 0 primary_category gives the first entry, id 3.
        return if(primary_category != null && primary_category!! > 0){
            //find category by primary Category id
            embeddedCategories?.firstOrNull{it.id == primary_category}
        } else {
            //Take default category
            embeddedCategories?.firstOrNull()
        }
    }


    private fun extractEmbeddedAuthor(): SalesPopContributor? {
        return castMapToListOfObjects("author", this._embedded, SalesPopContributor::class.java)?.firstOrNull()
    }

    private fun extractEmbeddedCategory(): List<SalesPopCategory>? {
        // The nested term lists under wp:term are flattened into one list, keeping their order.
        return castMapToListOfObjects("wp:term", this._embedded, SalesPopCategory::class.java)
    }

    private fun extractEmbeddedFeaturedMedia(): SalesPopMedia? {
        return castMapToListOfObjects("wp:featuredmedia", this._embedded, SalesPopMedia::class.java)?.firstOrNull()
    }
}
