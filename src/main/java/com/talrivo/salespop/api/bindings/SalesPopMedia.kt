/*
 * Media binding that adds parsed media_details, a file and its size variants, to the inherited
 * fields.
 */
package com.talrivo.salespop.api.bindings

open class SalesPopMedia : CommonObject() {

    var media_details: media_details? = null
        private set

}
