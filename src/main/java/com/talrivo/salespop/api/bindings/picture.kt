/*
 * One image size variant: height, width and source URL.
 */
package com.talrivo.salespop.api.bindings

class picture{
    var height     : Int?    = null
        private set
    var width      : Int?    = null
        private set
    var source_url : String? = null
        private set
}
