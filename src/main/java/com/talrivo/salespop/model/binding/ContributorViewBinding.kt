/*
 * Shows a post card's author. It fetches the contributor only when none is cached on the data
 * wrapper, stores the result there, and loads the contributor's avatar URL into the card.
 * prepareView resets the card to a grey placeholder icon with the name and picture hidden.
 * bindView then loads the picture and, on success, swaps icon for picture by shrinking one
 * horizontally and growing the other while the name fades in. The shared imageLoaded flag matters
 * after the first success: prepareView then shows the picture at once, and bindPostContributor
 * does nothing.
 */
package com.talrivo.salespop.model.binding

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talrivo.salespop.R
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.PicassoHelper
import com.talrivo.salespop.views.PostCardView

import retrofit2.Call

class ContributorViewBinding(restApi: SalesPopRestHandler, dataWrapper: SalesPopDataWrapper?) : AsyncViewBindingBase<SalesPopContributor>(restApi, dataWrapper) {
    /**
     * Set only from the image load's success callback and never reset, so once true it stays true
     * for the life of this binding.
     */
    private var imageLoaded: Boolean = false

    /**
     * Empty string when no contributor has been stored on the wrapper yet.
     */
    fun getBlogContributorAvatarUrl(): String = dataWrapper?.contributor?.avatarUrl ?: ""

    override fun onSuccess(viewGroup: ViewGroup, result: SalesPopContributor) {
        dataWrapper?.contributor = result
    }

    /**
     * A contributor already on the wrapper, stored by an earlier onSuccess, suppresses another
     * request.
     */
    override fun allowRestCall(viewGroup: ViewGroup): Boolean = dataWrapper?.contributor == null

    override fun prepareView(viewGroup: ViewGroup) {
        val postCardView = viewGroup as? PostCardView
        val cardAuthorName = postCardView?.authorNameWithPostModified
        val cardAvatar = postCardView?.cardAuthorAvatar
        val cardAuthor = postCardView?.cardAuthorPicture

        // Starts every card hidden so the later swap animation has a blank state to animate from.
        cardAuthorName?.alpha = 0f
        cardAuthor?.apply {
            alpha = 0f
            visibility = View.INVISIBLE
        }
        cardAvatar?.apply {
            visibility = View.VISIBLE
            setImageDrawable(ContextCompat.getDrawable(viewGroup.context, R.drawable.ic_account_circle_gray_24px))
        }
        // After an earlier successful load the picture is shown straight away, with no fade or
        // animation, overriding the hidden state set above.
        if (imageLoaded) {
            PicassoHelper.loadInto(imageView = cardAuthor, url = getBlogContributorAvatarUrl(), placeholder = null,
                    onSuccessAction = {}, onErrorAction = {},
                    rounded = true, fade = false, fitPicture = true)
            cardAuthor?.visibility = View.VISIBLE
            cardAvatar?.visibility = View.GONE
            cardAuthorName?.alpha = 1f
            cardAuthor?.alpha = 1f
        }
    }

    override fun bindView(viewGroup: ViewGroup) {
        val postCardView = viewGroup as? PostCardView
        val cardAuthorName = postCardView?.authorNameWithPostModified
        val cardAvatar = postCardView?.cardAuthorAvatar
        val cardAuthor = postCardView?.cardAuthorPicture
        bindPostContributor(context = postCardView?.context, name = cardAuthorName, authorAvatar = cardAvatar, authorPicture = cardAuthor)
    }

    /**
     * Falls back to id -1 when there is no post or no author.
     */
    override fun getRestCall(): Call<SalesPopContributor> = restApi.getContributor(dataWrapper?.post?.author ?: -1)

    override fun onFinally(viewGroup: ViewGroup) = Unit

    override fun onError(viewGroup: ViewGroup, e: Exception) = Unit

    fun bindPostContributor(context: Context?, name: TextView?, authorAvatar: ImageView?, authorPicture: ImageView?) {
        // Returning once the image is loaded keeps the swap from replaying on a card that
        // prepareView has already put in its final state.
        if (context == null || imageLoaded)
            return

        val picAnimIn = ObjectAnimator.ofPropertyValuesHolder(authorPicture, PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f))
                .apply {
                    duration = 350L
                    interpolator = AccelerateDecelerateInterpolator()
                }

        // Runs first: the placeholder icon shrinks to zero width, then its end listener makes the
        // picture visible, grows it from zero width and fades the name in, so the two 350 ms
        // halves play one after the other.
        val picAnimOut = ObjectAnimator.ofPropertyValuesHolder(authorAvatar, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f))
                .apply {
                    duration = 350L
                    interpolator = AccelerateInterpolator()
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) = Unit

                        override fun onAnimationEnd(animation: Animator) {
                            authorPicture?.visibility = View.VISIBLE
                            picAnimIn.start()
                            AnimationHelper.fadeIn(name as View, 350, {})
                        }

                        override fun onAnimationRepeat(animation: Animator) = Unit

                        override fun onAnimationStart(animation: Animator) = Unit

                    })
                }

        // The swap starts only on success, and alpha is restored to 1 because prepareView set it
        // to 0; on error nothing changes and the placeholder icon stays.
        PicassoHelper.loadInto(imageView = authorPicture,
                url = getBlogContributorAvatarUrl(), placeholder = R.drawable.ic_account_circle_gray_24px,
                onSuccessAction = {
                    authorPicture?.alpha = 1f
                    imageLoaded = true
                    picAnimOut.start()
                },
                onErrorAction = {},
                rounded = true, fade = false, fitPicture = true)
    }
}
