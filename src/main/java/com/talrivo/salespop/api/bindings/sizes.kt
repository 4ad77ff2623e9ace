/*
 * Optional medium, medium_large and thumbnail variants of a media file.
 */
package com.talrivo.salespop.api.bindings

class sizes {

    var medium: picture? = null
        private set

    var medium_large: picture? = null
        private set

    var thumbnail: picture? = null
        private set

}
