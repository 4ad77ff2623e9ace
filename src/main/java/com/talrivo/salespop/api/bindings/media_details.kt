/*
 * Media file details: the file value and its available picture sizes.
 */
package com.talrivo.salespop.api.bindings

class media_details {

    var file  : String? = null
        private set

    var sizes : sizes? = null
        private set

}
