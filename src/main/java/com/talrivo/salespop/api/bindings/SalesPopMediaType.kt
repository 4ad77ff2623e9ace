/*
 * Binding for a media type term that maps its slug onto the SalesPopRestHandler.MediaType enum.
 */
package com.talrivo.salespop.api.bindings

import com.talrivo.salespop.api.SalesPopRestHandler

class SalesPopMediaType : BaseObject() {
    var count       : Int? = null
        private set
    var description : String? = null
        private set
    var name        : String? = null
        private set
    var parent      : Int? = null
        private set

    /**
     * Searches the enum constants in order by slug and returns null when none matches.
     */
    fun getMediaTypeEnum():SalesPopRestHandler.MediaType? {
        return SalesPopRestHandler.MediaType.values().firstOrNull { this.slug == it.slug };
    }
}
