/*
 * Shows one post in a list as a PostCardView and wires the card's taps. bindViewHolder copies the
 * title, body, author text and saved flag into the card, then sets listeners. The save toggle adds
 * the post to SharedStorage or removes it, and refreshes any SavedPostsFragment. Taps on the
 * category, the body and the avatar open other screens, with shared-element transitions on
 * Lollipop and above. The binding's bindBlogPostCard runs last, and cleanup clears the card image.
 */
package com.talrivo.salespop.views.viewHolders

import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import co.metalab.asyncawait.async
import com.talrivo.salespop.R
import com.talrivo.salespop.activities.BaseActivity
import com.talrivo.salespop.activities.CategoryPostsActivity
import com.talrivo.salespop.activities.ContributorActivity
import com.talrivo.salespop.activities.MainActivity
import com.talrivo.salespop.fragments.BasePostsFragment
import com.talrivo.salespop.fragments.SavedPostsFragment
import com.talrivo.salespop.listeners.OnOneClickListener
import com.talrivo.salespop.model.binding.SalesPopPostBinding
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.IntentActions
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.PostCardView

open class PostCardViewHolder(itemView: View) : BaseViewHolder<SalesPopPostBinding>(itemView) {

    override fun bindViewHolder(binding: SalesPopPostBinding?) {
        val cardView = itemView as? PostCardView
        cardView?.cardTitle?.text = binding?.blogTitle
        cardView?.cardBody?.text = binding?.blogDescription
        cardView?.authorNameWithPostModified?.text = binding?.blogAuthorInfoText
        // A null binding counts as unsaved, and the author-text margin is set to match the same
        // flag.
        cardView?.cardPostSaveButton?.setIsChecked(binding?.isSaved ?: false)
        setAuthorInfoMargin(cardView?.authorNameWithPostModified, binding?.isSaved ?: false)
        cardView?.cardPostSaveButton?.setOnCheckChangeListener {
            async {
                // The fragment is looked up again on each toggle; when no SavedPostsFragment is
                // attached it is null, and both refresh calls are skipped.
                val fragment = activity?.supportFragmentManager?.fragments?.firstOrNull { it is SavedPostsFragment } as? SavedPostsFragment
                if(it) {
                    SharedStorage.saveBlogPost(binding?.dataWrapper?.post)
                    fragment?.refreshData()
                } else {
                    SharedStorage.removeSavedBlogPost(binding?.dataWrapper?.post?.id)
                    fragment?.removeAndRefresh(binding)
                }
            // This runs inside the async block after the storage call, so the margin follows the
            // new checked state.
            setAuthorInfoMargin(cardView?.authorNameWithPostModified, it)
            }
        }
        cardView?.categoryContainer?.setOnClickListener(object : OnOneClickListener() {
            override fun onOneClick() {
                val intent = Intent(activity, CategoryPostsActivity::class.java)
                intent.putExtra(CategoryPostsActivity.CATEGORY_ID, binding?.dataWrapper?.category?.id)
                intent.putExtra(CategoryPostsActivity.CATEGORY_TITLE, binding?.blogCategory.toString())
                intent.putExtra(CategoryPostsActivity.CATEGORY_DESCRIPTION, binding?.blogCategoryDescription.toString())

                // On Lollipop and above the category view gets its transition name before the
                // scene options are built from it. On older versions options stays null, so
                // startActivity gets a null bundle and plays no shared transition.
                val options: ActivityOptionsCompat? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CommonUtils.createSetTransitionName(cardView.cardCategory, intent, BaseActivity.CATEGORY_TRANSITION_NAME)
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, cardView.cardCategory!!, cardView.cardCategory!!.transitionName)
                } else {
                    null
                }
                activity?.startActivity(intent, options?.toBundle())
            }
        })

        // Without a primary category the category area is not clickable
        if (binding?.dataWrapper?.post?.primaryCategory == null) {
            // The listener set just above is removed here, so this must stay after that call.
            cardView?.categoryContainer?.setOnClickListener(null)
        }
        cardView?.cardContentContainer?.setOnClickListener(object : OnOneClickListener() {
            override fun onOneClick() {
                (activity as? MainActivity)?.hideCircleMenu()
                SharedStorage.persistBlogPost(binding?.dataWrapper?.post)
                // Every attached BasePostsFragment records this binding as its clickedItem before
                // the detail screen opens.
                activity?.supportFragmentManager?.fragments?.filterIsInstance(BasePostsFragment::class.java)?.forEach {
                    it.clickedItem = binding
                }
                IntentActions.openPostDetailActivityWithTransitions(activity!!, cardView, binding)
            }
        })

        cardView?.avatarContainer?.setOnClickListener(object : OnOneClickListener() {
            override fun onOneClick() {
                SharedStorage.persistContributor(binding?.dataWrapper?.contributor)
                val intent = Intent(activity, ContributorActivity::class.java)
                // The contributor is stored in SharedStorage first, and only its id goes in the
                // intent, under this literal key.
                intent.putExtra("CONTRIBUTOR_ID", binding?.dataWrapper?.contributor?.id)

                val options: ActivityOptionsCompat? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cardView.cardAuthorPicture?.transitionName = activity?.getString(R.string.transition_author_picture)
                    // If the picture has no transition name, an empty name is passed.
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, cardView.cardAuthorPicture!!, cardView.cardAuthorPicture?.transitionName ?: "")
                } else {
                    null
                }

                activity?.startActivity(intent, options?.toBundle())
            }
        })
        // The binding gets the holder after all text and listeners are in place.
        binding?.bindBlogPostCard(this)
    }

    fun setAuthorInfoMargin(authorInfo: TextView?, isSaved: Boolean) {
        val params = authorInfo?.layoutParams as? ViewGroup.MarginLayoutParams
        // A saved post gets a 75 dp right margin and an unsaved one gets 35 dp, converted to
        // pixels and cut to an Int by toInt. If the params are not MarginLayoutParams, no margin
        // changes.
        params?.rightMargin = CommonUtils.dpToPx(if (isSaved) 75 else 35).toInt()
        authorInfo?.requestLayout()
    }

    fun cleanup() {
        val cardView = itemView as? PostCardView
        // Only the image is cleared; the text and listeners stay until the next bind.
        cardView?.cardImage?.setImageDrawable(null)
    }
}
