/*
 * Gives every model a lazily created log tag and REST handler.
 */
package com.talrivo.salespop.model

import com.talrivo.salespop.api.SalesPopRestHandler

abstract class BaseModel {
    val TAG: String by lazy { this.javaClass.simpleName }
    val api: SalesPopRestHandler by lazy { SalesPopRestHandler() }
}
