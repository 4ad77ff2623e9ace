/*
 * Binding for one photo entry, carrying only its full-size URL.
 */
package com.talrivo.salespop.api.bindings

data class Photo (
    val full_url: String? = null
)
