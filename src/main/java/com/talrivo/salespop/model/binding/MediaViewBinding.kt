/*
 * Binds a post card's featured image. It shows a progress bar, picks an image size from the post's
 * media by connection speed, and loads that URL. The bar is hidden on success, on error, or when
 * no URL exists, and a broken-image drawable is shown on failure. Of the request hooks, only
 * getRestCall and onFinally act: one builds the media request and the other hides the bar.
 */
package com.talrivo.salespop.model.binding

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.SalesPopMedia
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.Connectivity
import com.talrivo.salespop.utils.PicassoHelper
import com.talrivo.salespop.views.PostCardView

import retrofit2.Call

class MediaViewBinding(restApi: SalesPopRestHandler, dataWrapper: SalesPopDataWrapper?) : AsyncViewBindingBase<SalesPopMedia>(restApi, dataWrapper) {
    override fun onError(viewGroup: ViewGroup, e: Exception) = Unit

    override fun onSuccess(viewGroup: ViewGroup, result: SalesPopMedia) = Unit

    override fun allowRestCall(viewGroup: ViewGroup): Boolean = false

    override fun prepareView(viewGroup: ViewGroup) {
        (viewGroup as? PostCardView)?.imageLoadProgressbar?.visibility = View.VISIBLE
        (viewGroup as? PostCardView)?.cardImage?.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun getRestCall(): Call<SalesPopMedia> = restApi.getMedia(dataWrapper?.post?.featured_media ?: -1)

    override fun bindView(viewGroup: ViewGroup) {
        val cardImage = (viewGroup as? PostCardView)?.cardImage
        val imageProgressbar = (viewGroup as? PostCardView)?.imageLoadProgressbar
        bindPostImage(context = (viewGroup as? PostCardView)?.context, imageView = cardImage, progressBar = imageProgressbar)
    }

    override fun onFinally(viewGroup: ViewGroup) {
        (viewGroup as? PostCardView)?.imageLoadProgressbar?.visibility = View.GONE
    }

    fun bindPostImage(context: Context?, imageView: ImageView?, progressBar: ProgressBar?) {
        context ?: return

        // Clearing first keeps a previous image from showing while the new one loads.
        imageView?.setImageDrawable(null)

        // A fast connection gets the medium_large URL, a slower one the thumbnail URL.
        val url: String? = if (Connectivity.isConnectedFast(context))
            dataWrapper?.media?.media_details?.sizes?.medium_large?.source_url
        else
            dataWrapper?.media?.media_details?.sizes?.thumbnail?.source_url
        // Fall back to the medium size when the preferred size has no URL
        val target = if (url.isNullOrEmpty())
            dataWrapper?.media?.media_details?.sizes?.medium?.source_url
        else
            url

        // Example: on a slow connection with no thumbnail URL but a medium URL, the medium URL is
        // loaded here; if medium is also missing, target is null and the run branch shows the
        // error image.
        target?.let {
            PicassoHelper.loadInto(imageView = imageView, url = target, placeholder = null,
                    onSuccessAction = { progressBar?.visibility = View.GONE },
                    onErrorAction = {
                        progressBar?.visibility = View.GONE
                        setErrorImage(imageView)
                    })
        } ?: run {
            progressBar?.visibility = View.GONE
            setErrorImage(imageView)
        }
    }

    /**
     * Switches to FIT_CENTER so the broken-image drawable is shown whole rather than cropped by
     * the CENTER_CROP that prepareView sets.
     */
    private fun setErrorImage(image: ImageView?) {
        image?.apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageDrawable(PicassoHelper.getBrokenImageDrawable(context = context))
        }
    }
}
