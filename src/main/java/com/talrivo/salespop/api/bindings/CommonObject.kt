package com.talrivo.salespop.api.bindings

/**
 * Fields that posts and media share.
 */
open class CommonObject : BaseObject() {
    var date_gmt : String? = null
        private set
    var link     : String? = null
        private set
}
