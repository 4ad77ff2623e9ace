/*
 * Shows one contributor's profile: an id from the intent extras selects a persisted contributor
 * wrapper in SharedStorage, and a binding built from that wrapper and api supplies the title,
 * description, avatar and social links. The id, wrapper and binding are lazy and chained, so the
 * first read of binding resolves all three. On Lollipop and later, the description and social row
 * start transparent and fade in when the shared-element enter transition ends, and the posts
 * fragment is added then. On older versions the fragment is added at once.
 */
package com.talrivo.salespop.activities

import android.os.Build
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talrivo.salespop.R
import com.talrivo.salespop.fragments.ContributorPostsFragment
import com.talrivo.salespop.model.binding.SalesPopContributorBinding
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.IntentActions
import com.talrivo.salespop.utils.PicassoHelper
import com.talrivo.salespop.utils.SharedStorage
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class ContributorActivity : PostActivity() {
    /**
     * Bundle.getInt returns 0 when the key is absent, so this is null only when the intent has no
     * extras at all.
     */
    override val persistedEntityId : Int? by lazy { intent.extras?.getInt("CONTRIBUTOR_ID") }
    override val persistedEntityWrapped: SalesPopDataWrapper? by lazy {
        // The id is used as a string key; a null id gives a null wrapper, and the binding then
        // receives null.
        if (persistedEntityId != null) SharedStorage.getPersistedContributorWrapped(persistedEntityId.toString()) else null
    }
    override val binding: SalesPopContributorBinding by lazy { SalesPopContributorBinding(api, persistedEntityWrapped) }

    ///================================ LIFECYCLE ==================================================
    override fun initToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = binding.blogContributorName
    }

    override fun initViews() {
        findViewById<TextView>(R.id.contributorDescription).text = binding.blogContributorDescription
        findViewById<TextView>(R.id.contributorDescription).movementMethod = BetterLinkMovementMethod.getInstance()

        // The last lambda puts the gray account-circle drawable into the same ImageView that the
        // avatar URL is loaded into.
        PicassoHelper.loadInto(
            findViewById(R.id.authorPicture),
            binding.blogContributorAvatarUrl,
            null,
            { },
            { findViewById<ImageView>(R.id.authorPicture).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_account_circle_gray_64px)) },
            true,
            false
        )

        // Each network gets an icon only when its field is non-null, and addSocialImage also skips
        // empty strings; icons are appended in this order.
        binding.dataWrapper?.contributor?.author_facebook?.let { addSocialImage(it, R.drawable.ic_facebook) }
        binding.dataWrapper?.contributor?.author_googleplus?.let { addSocialImage(it, R.drawable.ic_google_plus) }
        binding.dataWrapper?.contributor?.author_linkedin?.let { addSocialImage(it, R.drawable.ic_linkedin) }
        binding.dataWrapper?.contributor?.author_twitter?.let { addSocialImage(it, R.drawable.ic_twitter) }

        // Fade in transitions target
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Hidden here so that they appear only through the fades started when the enter
            // transition ends.
            findViewById<TextView>(R.id.contributorDescription)?.alpha = 0f
            findViewById<LinearLayout>(R.id.socialMediaContainer)?.alpha = 0f

            window.sharedElementEnterTransition?.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    // The description's fade is started from inside the invisible callback of the
                    // social container's fadeIn, not as a separate call.
                    AnimationHelper.fadeIn(
                        findViewById<LinearLayout>(R.id.socialMediaContainer) as View,
                        duration = 200,
                        visible = { },
                        invisible = {
                            AnimationHelper.fadeIn(
                                findViewById<TextView>(R.id.contributorDescription) as View,
                                duration = 200,
                                visible = { }
                            )
                        }
                    )

                    // On this path the posts fragment is added only when the enter transition
                    // ends, not while views are set up, which may be after the state was saved.
                    supportFragmentManager
                        .beginTransaction()
                        .add(findViewById<FrameLayout>(R.id.fragmentContainer).id, ContributorPostsFragment())
                        .commitAllowingStateLoss()
                }

                // Only the end of the transition matters, so the other callbacks do nothing.
                override fun onTransitionResume(transition: Transition?) {}
                override fun onTransitionPause(transition: Transition?) {}
                override fun onTransitionCancel(transition: Transition?) {}
                override fun onTransitionStart(transition: Transition?) {}
            })
        } else {
            // Without the transition API there is nothing to wait for, so the fragment is added
            // during view setup with an ordinary commit.
            supportFragmentManager
                .beginTransaction()
                .add(findViewById<FrameLayout>(R.id.fragmentContainer).id, ContributorPostsFragment())
                .commit()
        }
    }

    /**
     * Up navigation is treated exactly like back, and true reports it as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    /// ===========================================================================================



    /**
     * add a new image button for social @param url
     */
    private fun addSocialImage(url: String, imgRes: Int) {
        // An empty URL adds no icon.
        if (url.isNotEmpty()) {
            val imgButton = ImageView(this)
            imgButton.setImageDrawable(ContextCompat.getDrawable(this, imgRes))
            // Icons are 24dp square with 4dp on each side, converted to whole pixels by toInt.
            val iconSize = CommonUtils.dpToPx(24)
            val iconMargin = CommonUtils.dpToPx(4)
            // LinearLayout.LayoutParams extends MarginLayoutParams, so the margin casts below
            // succeed.
            imgButton.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            imgButton.layoutParams.width = iconSize.toInt()
            imgButton.layoutParams.height = iconSize.toInt()
            (imgButton.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin = iconMargin.toInt()
            (imgButton.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin = iconMargin.toInt()
            // Each icon captures its own URL and opens it through IntentActions when tapped.
            imgButton.setOnClickListener { IntentActions.intentActionBrowser(this, url) }
            CommonUtils.setSelectableItemBackGroundBorderless(this, imgButton)
            // If the layout has no socialMediaContainer, the icon is built but never shown.
            findViewById<LinearLayout>(R.id.socialMediaContainer)?.addView(imgButton)
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_contributor
}
