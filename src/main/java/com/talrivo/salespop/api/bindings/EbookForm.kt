/*
 * Binding for a form description: its id and its input fields, each with a label, type, size, name
 * and required flag.
 */
package com.talrivo.salespop.api.bindings

class EbookForm{
    var form_id : String? = null
        private set
    var input_fields : List<InputField>? = null
        private set

    class InputField{
        var id          : String? = null
            private set
        var input_size  : String? = null
            private set
        var input_type  : String? = null
            private set
        var label       : String? = null
            private set
        var name        : String? = null
            private set
        var required    : Boolean= false
            private set
        /**
         * This is the only publicly settable property here, so callers can fill in a field's value
         * while the rest stays as parsed.
         */
        var value       : String? = null
    }
}
