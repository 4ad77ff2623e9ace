/*
 * Shows a screen with two fixed product entries and plays a reveal animation on entry and on exit.
 * On a fresh start, the content stays hidden until the first layout pass. Then a reveal on
 * coverView uncovers it, and the cover fades away. Back and toolbar-up both run the reverse: the
 * content fades out, the cover is revealed in hide mode, and the activity finishes only after that
 * ends. The system transition is turned off in onPause, so only these view animations are seen.
 */
package com.talrivo.salespop.activities

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talrivo.salespop.R
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.IntentActions

import kotlinx.android.synthetic.main.activity_more_about_products.*

class MoreAboutProductsActivity : BaseActivity() {

    override fun getContentLayoutId(): Int {
        return R.layout.activity_more_about_products
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing the saved state lets initObserver skip the entry animation when the activity is
        // being recreated.
        initObserver(savedInstanceState)
    }

    override fun initToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = getString(R.string.lng_more_products_title)
    }

    // The reveal waits for a global layout callback because its anchor uses coverView's right and
    // top, which are 0 before the view is measured.
    private fun initObserver(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            contentView.visibility = View.INVISIBLE
            val viewTreeObserver = rootView.viewTreeObserver
            // addOnGlobalLayoutListener throws on an observer that is no longer alive, so the
            // reveal is skipped in that case.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // When the reveal ends, the content becomes visible and the cover fades
                        // over 300 ms to expose it.
                        coverView.animateRevealShow(android.R.color.white, onAnimationStart = {}, onAnimationEnd = {
                            contentView.visibility = View.VISIBLE
                            AnimationHelper.fadeOut(coverView, 300)
                        })
                        // Run the reveal only once, on the first layout pass
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            @Suppress("DEPRECATION")
                            coverView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                        } else {
                            coverView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }
    }

    override fun forceOrientation() {
        // SCREEN_ORIENTATION_BEHIND keeps whatever orientation the activity below it in the stack
        // uses.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
    }

    // Both items use the same child ids, so each is filled the same way. The ?. calls make every
    // step a no-op when an item or child view is absent.
    override fun initViews() {
        pipelinerCrmItem?.findViewById<TextView>(R.id.firstText)?.text = getString(R.string.lng_pipeliner_crm_label)
        pipelinerCrmItem?.findViewById<TextView>(R.id.secondText)?.text = getString(R.string.lng_pipeliner_crm_description)
        pipelinerCrmItem?.findViewById<TextView>(R.id.secondText)?.visibility = View.VISIBLE
        pipelinerCrmItem?.findViewById<ImageView>(R.id.authorPictureOrAvatar)?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_pipeliner_crm))
        CommonUtils.setSelectableItemBackGroundBorderless(this, pipelinerCrmItem?.findViewById<LinearLayout>(R.id.itemContainer))
        CommonUtils.setTextAppearance(pipelinerCrmItem?.findViewById<TextView>(R.id.firstText), R.style.text_black800_14_medium)
        // Only the first item is clickable. It passes a fixed package name to
        // IntentActions.launchAppOrGoToStore.
        pipelinerCrmItem?.setOnClickListener {
            IntentActions.launchAppOrGoToStore(this, "com.talrivo.pipelinercrm")
        }

        goAheadItem?.findViewById<TextView>(R.id.firstText)?.text = getString(R.string.lng_go_ahead_label)
        goAheadItem?.findViewById<TextView>(R.id.secondText)?.text = getString(R.string.lng_go_ahead_description)
        goAheadItem?.findViewById<TextView>(R.id.secondText)?.visibility = View.VISIBLE
        // The second item gets the black500 text styles, while the first uses black800 for its
        // title.
        CommonUtils.setTextAppearance(goAheadItem?.findViewById<TextView>(R.id.firstText), R.style.text_black500_14_medium)
        CommonUtils.setTextAppearance(goAheadItem?.findViewById<TextView>(R.id.secondText), R.style.text_black500_13)
        CommonUtils.setSelectableItemBackGroundBorderless(this, goAheadItem?.findViewById<LinearLayout>(R.id.itemContainer))
        goAheadItem?.findViewById<ImageView>(R.id.authorPictureOrAvatar)?.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_go_ahead))
    }

    // Routes the toolbar up arrow through onBackPressed so that both exits play the same hide
    // animation.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Anchors the reveal 32 dp in from the view's right edge and 32 dp below its top. For example,
    // with right = 1080 px and dpToPx(32) = 84, x is 996. The duration is fixed at 300 ms.
    private fun View.animateRevealShow(colorRes: Int,
                                       onAnimationStart: () -> Unit = {},
                                       onAnimationEnd: () -> Unit = {},
                                       isHide: Boolean = false) {
        AnimationHelper.animateRevealShow(
                this,
                colorRes,
                onAnimationStart,
                onAnimationEnd,
                300L,
                (right - CommonUtils.dpToPx(32)).toInt(),
                (top + CommonUtils.dpToPx(32)).toInt(),
                isHide
        )
    }

    // Finishes only at the end of the hide reveal, without calling super.onBackPressed. The
    // cover's alpha is reset to 1 because the entry fade left it transparent.
    override fun onBackPressed() {
        rootView.setBackgroundColor(Color.WHITE)
        AnimationHelper.fadeOut(contentView, 200, {}, {
            coverView.animateRevealShow(android.R.color.white, onAnimationStart = {
                rootView.setBackgroundColor(Color.TRANSPARENT)
                coverView.alpha = 1f
                contentView.visibility = View.INVISIBLE
            }, onAnimationEnd = {
                rootView.visibility = View.INVISIBLE
                finish()
            }, isHide = true)
        })
    }

    override fun onPause() {
        super.onPause()

        // Zero animation resources suppress the window transition, leaving only the view
        // animations above.
        overridePendingTransition(0, 0)
    }
}
