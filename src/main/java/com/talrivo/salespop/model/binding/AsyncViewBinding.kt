/*
 * Declares the four entry points a binding uses to fill a ViewGroup.
 */
package com.talrivo.salespop.model.binding

import android.view.ViewGroup

interface AsyncViewBinding {
    fun asyncBind(viewGroup: ViewGroup)
    fun bind(viewGroup: ViewGroup)
    fun bindView(viewGroup: ViewGroup)
    fun prepareView(viewGroup: ViewGroup)
}
