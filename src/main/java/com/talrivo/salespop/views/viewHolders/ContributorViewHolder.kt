package com.talrivo.salespop.views.viewHolders

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import com.talrivo.salespop.R
import com.talrivo.salespop.activities.ContributorActivity
import com.talrivo.salespop.model.binding.SalesPopContributorBinding
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.views.ContributorView

/**
 * Binds a contributor row. A tap opens ContributorActivity for that contributor, which is stored
 * in shared storage and passed by id as an extra, with a shared element transition on the author
 * picture where supported.
 */
class ContributorViewHolder(itemView: View) : BaseViewHolder<SalesPopContributorBinding>(itemView) {
    override fun bindViewHolder(binding : SalesPopContributorBinding?) {
        val contributorView = itemView as? ContributorView
        // When the binding is null nothing is drawn, but the click handler is still set.
        binding?.bindContributorView(this)
        contributorView?.setOnClickListener {
            val intent = Intent(activity, ContributorActivity::class.java)
            // The contributor is stored before the activity starts.
            SharedStorage.persistContributor(binding?.dataWrapper?.contributor)
            intent.putExtra("CONTRIBUTOR_ID", binding?.dataWrapper?.contributor?.id)
            var options: ActivityOptionsCompat? = null
            // Shared element transitions need Lollipop or later. On older devices options stays
            // null and the activity opens without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The same string is then passed as the shared element name for the transition.
                it?.findViewById<ImageView>(R.id.authorPictureOrAvatar)?.transitionName = activity?.getString(R.string.transition_author_picture);
                options= ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity!!,
                        it.findViewById<ImageView>(R.id.authorPictureOrAvatar),
                        it.findViewById<ImageView>(R.id.authorPictureOrAvatar)?.transitionName ?: "");
            }
            // A null options object gives a null bundle, so the activity starts with the default
            // animation.
            activity?.startActivity(intent, options?.toBundle())
        }
    }
}
