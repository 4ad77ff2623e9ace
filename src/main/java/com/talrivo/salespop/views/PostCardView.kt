/*
 * Builds a post card by inflating its layout directly into this CardView while the object is
 * constructed, then exposes the layout's children as properties for callers to fill in. Each child
 * is looked up by id only on first access, and the result is cached for later reads; a property is
 * null when the layout has no view with that id.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.talrivo.salespop.R

class PostCardView : CardView {
    /**
     * Runs after the CardView superclass constructor, whichever constructor is used, so every
     * instance holds its inflated layout before any lazy lookup searches it.
     */
    val inflatedView: View = LayoutInflater.from(this.context).inflate(R.layout.post_card_view, this)

    val authorNameWithPostModified: TextView? by lazy {
        inflatedView.findViewById<TextView>(R.id.authorNameWithPostModified)
    }
    val avatarContainer: FrameLayout? by lazy {
        inflatedView.findViewById<FrameLayout>(R.id.avatarContainer)
    }
    val cardAuthorAvatar: ImageView? by lazy {
        inflatedView.findViewById<ImageView>(R.id.cardAuthorAvatar)
    }
    val cardAuthorPicture: ImageView? by lazy {
        inflatedView.findViewById<ImageView>(R.id.cardAuthorPicture)
    }
    val cardBody: TextView? by lazy {
        inflatedView.findViewById<TextView>(R.id.cardBody)
    }
    val cardCategory: TextView? by lazy {
        inflatedView.findViewById<TextView>(R.id.cardCategory)
    }
    val cardContentContainer: LinearLayout? by lazy {
        inflatedView.findViewById<LinearLayout>(R.id.cardContentContainer)
    }

    val cardImage: ImageView? by lazy {
        inflatedView.findViewById<ImageView>(R.id.cardImage)
    }

    val cardPostSaveButton: PostSaveButton? by lazy {
        inflatedView.findViewById<PostSaveButton>(R.id.cardPostSaveButton)
    }

    val cardTitle: TextView? by lazy {
        inflatedView.findViewById<TextView>(R.id.cardTitle)
    }

    val categoryContainer: FrameLayout? by lazy {
        inflatedView.findViewById<FrameLayout>(R.id.categoryContainer)
    }

    val categoryContainerRounded: FrameLayout? by lazy {
        inflatedView.findViewById<FrameLayout>(R.id.categoryContainerRounded)
    }

    val imageLoadProgressbar: ProgressBar? by lazy {
        inflatedView.findViewById<ProgressBar>(R.id.imageLoadProgressbar)
    }

    /**
     * All three constructors only forward to CardView; the card's content comes from the inflation
     * above.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
