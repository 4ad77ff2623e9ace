/*
 * Binding for a form submission result: error flag, reason text and status code.
 */
package com.talrivo.salespop.api.bindings

class EbookFormResult {
    var error : Boolean   = false
        private set
    var reason: String?   = null
        private set
    var status_code : Int = 0
}
