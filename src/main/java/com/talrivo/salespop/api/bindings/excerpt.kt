/*
 * Post excerpt binding, with rendered text and protected flag inherited.
 */
package com.talrivo.salespop.api.bindings

class excerpt : renderedAndProtected(){

}
