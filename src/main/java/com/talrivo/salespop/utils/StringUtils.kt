/*
 * Cleans HTML text for display and capitalizes text: fromHtml strips the elements named in
 * tagsToremove with Jsoup, then passes the remaining body markup to Android's Html parser.
 */
package com.talrivo.salespop.utils

import android.os.Build
import android.text.Html
import android.text.Spanned
import org.jsoup.Jsoup

class StringUtils{

    companion object {
        @JvmStatic
        fun fromHtml(s: String?): Spanned? {
            var result: Spanned? = null
            if (s != null) {
                val doc = Jsoup.parse(s)
                // Removing these elements before conversion keeps their content out of the Spanned
                // result, and only the body markup is passed on.
                doc.select(tagsToremove).remove()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(doc.body().html(), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    result = Html.fromHtml(doc.body().html())
                }
            }
            return result
        }

        @JvmStatic
        fun capitalizeFirstLetter(input: CharSequence?): CharSequence? {
            var result: CharSequence? = input
            if (input != null) {
                // Example: "offer" becomes "Offer", upper-cased with the default locale. A
                // one-character input is returned as a String without upper-casing, and empty or
                // null input comes back unchanged.
                if (input.length >= 2) {
                    result = input.subSequence(0, 1).toString().toUpperCase() +
                            input.subSequence(1, input.length).toString()
                } else if (input.length == 1) {
                    result = input.subSequence(0, 1).toString()
                }
            }
            return result
        }

        /**
         * A Jsoup CSS selector list, so each comma-separated tag name is matched on its own.
         */
        const val tagsToremove = "form, link, style, img"
    }

}
