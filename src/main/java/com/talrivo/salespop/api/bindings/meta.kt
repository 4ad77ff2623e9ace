/*
 * Binding for social profile links on Facebook, Google+, LinkedIn and Twitter.
 */
package com.talrivo.salespop.api.bindings

class meta {
    var facebook   : String? = null
        private set
    var googleplus : String? = null
        private set
    var linkedin   : String? = null
        private set
    var twitter    : String? = null
        private set
}
