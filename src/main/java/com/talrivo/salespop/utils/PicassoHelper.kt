/*
 * Loads an image from a URL into an ImageView through Picasso. A single static call builds the
 * request, optionally with no fade, a placeholder, fitting, or a CircleTransform, and passes
 * Picasso's success or error result to the caller's lambdas.
 */
package com.talrivo.salespop.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.talrivo.salespop.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class PicassoHelper(
    val context: Context,
    val targetImageView: ImageView?,
    var asCircle: Boolean = false
) {

    companion object {

        @JvmStatic
        fun getBrokenImageDrawable(context: Context): Drawable {
            // The `!!` turns a missing drawable into an exception rather than a null return.
            return ContextCompat.getDrawable(context, R.drawable.salespop_icon_1024px)!!
        }

        @JvmStatic
        fun loadInto(imageView: ImageView?, url : String?, @DrawableRes placeholder: Int? = null,
                     onSuccessAction : () -> Unit = {},
                     onErrorAction : (Exception) -> Unit = {},
                     rounded: Boolean = false, fade: Boolean = true, fitPicture: Boolean = false) {
            // With no view there is nothing to load into, so the call returns without invoking
            // either callback.
            imageView ?: return
            // A null or empty URL clears the view and returns; neither callback runs in this case.
            if(url.isNullOrEmpty()) {
                imageView.setImageDrawable(null)
                return
            }
            // Cancelling first stops an older pending load for the same view, such as a recycled
            // list row, from landing after this one.
            Picasso.get().cancelRequest(imageView)
            // Each `run` step returns the builder unchanged when its option is off. A placeholder
            // of 0 counts as no placeholder.
            Picasso.get()
                .load(url)
                .run{if(!fade)noFade() else this}
                .run{if(placeholder != null && placeholder != 0)placeholder(placeholder) else this}
                .run{if(fitPicture)fit() else this}
                .run{if(rounded)transform(CircleTransform(Color.WHITE,0)) else this}
                .into(imageView, object : Callback {
                    // Picasso calls these when the request finishes, and they only forward to the
                    // caller's lambdas.
                    override fun onSuccess() {
                        onSuccessAction()
                    }

                    override fun onError(e: Exception) {
                        onErrorAction(e)
                    }
                })



        }

    }
}
