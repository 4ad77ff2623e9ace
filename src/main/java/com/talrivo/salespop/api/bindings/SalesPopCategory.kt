package com.talrivo.salespop.api.bindings

class SalesPopCategory : BaseObject() {
    var name  : String? = null
        private set
    /**
     * Number of posts in the category.
     */
    var count : Int = 0
        private set
}
