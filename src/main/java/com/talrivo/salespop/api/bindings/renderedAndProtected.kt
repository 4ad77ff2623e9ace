/*
 * Shared shape of a rendered text value plus its protected flag, used by title, excerpt and
 * content. The name protected is backquoted because it is a Kotlin modifier keyword.
 */
package com.talrivo.salespop.api.bindings

open class renderedAndProtected {
    var `protected` : Boolean? = null
        private set

    var rendered   : String?  = null
        private set
}
