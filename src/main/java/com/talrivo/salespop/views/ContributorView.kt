/*
 * Inflates a contributor layout into a LinearLayout and lazily exposes its avatar image and name
 * text; subclasses swap only the layout resource.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrivo.salespop.R

open class ContributorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): LinearLayout(context, attrs, defStyle) {
    /**
     * Runs during construction and reads layoutId, so an override must return a constant without
     * relying on subclass fields.
     */
    val inflatedView = LayoutInflater.from(context).inflate(layoutId, this)
    val authorPictureOrAvatar: ImageView by lazy { inflatedView.findViewById<ImageView>(R.id.authorPictureOrAvatar) }
    val authorName: TextView by lazy { inflatedView.findViewById<TextView>(R.id.authorName) }
    open val layoutId: Int
        get() = R.layout.contributor_item_view
}
