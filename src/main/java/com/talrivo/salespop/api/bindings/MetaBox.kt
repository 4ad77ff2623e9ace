/*
 * Holds the optional photo array from which a contributor's avatar URL is taken.
 */
package com.talrivo.salespop.api.bindings

data class MetaBox (
    val photo: Array<Photo>? = null
)
