/*
 * Base for paged loaders, sharing a search filter and cancellation of their pending async work.
 */
package com.talrivo.salespop.model

import co.metalab.asyncawait.async

import com.talrivo.salespop.model.binding.SalesPopBindingBase

abstract class DataLoadModel : BaseModel() {
   var searchString = ""
    fun cancelLoad(){
        async.cancelAll()
    }

    abstract fun loadData(pageIndex: Int, onLoadSuccess: (Iterable<SalesPopBindingBase>) -> Unit, onLoadError:(Exception) -> Unit)
}
