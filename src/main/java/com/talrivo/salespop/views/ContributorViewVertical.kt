package com.talrivo.salespop.views

import android.content.Context
import android.util.AttributeSet
import com.talrivo.salespop.R

class ContributorViewVertical @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): ContributorView(context, attrs, defStyle) {
    /**
     * Only the layout differs. It must keep the authorPictureOrAvatar and authorName ids that the parent
     * looks up.
     */
    override val layoutId: Int
        get() = R.layout.contributor_item_view_vertical
}
