/*
 * Plays a white circular reveal over the about screen on entry and an imploding reveal on exit, on
 * top of the setup BaseActivity runs. The content stays hidden until the first layout pass has
 * started the entry reveal. Both the back key and the up arrow go through onBackPressed, which
 * finishes the activity only when the exit animation ends.
 */
package com.talrivo.salespop.activities

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObserver(savedInstanceState)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initToolbar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.lng_about)
    }

    override fun initViews() {
    }

    override fun forceOrientation() {
        // Follows the orientation of the activity beneath it in the stack instead of the portrait
        // lock BaseActivity applies by default.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
    }

    private fun initObserver(savedInstanceState: Bundle?) {
        // Skipped on recreation, so a restored screen shows its content at once without replaying
        // the reveal.
        if (savedInstanceState == null) {
            findViewById<LinearLayout>(R.id.contentView).visibility = View.INVISIBLE
            val observer = findViewById<FrameLayout>(R.id.rootView).viewTreeObserver
            if (observer.isAlive) {
                // Waits for layout because the reveal centre comes from coverView's left and top,
                // which are only set once layout has run.
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        animateRevealShow(findViewById<View>(R.id.coverView), android.R.color.white, {}, {
                            findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
                            AnimationHelper.fadeOut(findViewById<View>(R.id.coverView), 300)
                        })
                        // The listener removes itself after its first call, so the reveal plays
                        // once rather than on every later layout pass.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            findViewById<View>(R.id.coverView).viewTreeObserver
                                .removeGlobalOnLayoutListener(this)
                        } else {
                            findViewById<View>(R.id.coverView).viewTreeObserver
                                .removeOnGlobalLayoutListener(this)
                        }
                    }
                })
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // Circular reveal centred 32dp inside the view's top-left corner
    fun animateRevealShow(
        viewRoot: View,
        color: Int,
        onAnimStart: () -> Unit = {},
        onAnimEnd: () -> Unit = {},
        implosion: Boolean = false
    ) {
        // The centre sits 32dp in from the view's top-left corner; with left 0 and dpToPx(32)
        // giving 96, centerX is 96. The duration is fixed at 300 ms.
        val centerX = (viewRoot.left + CommonUtils.dpToPx(32)).toInt()
        val centerY = (viewRoot.top + CommonUtils.dpToPx(32)).toInt()
        AnimationHelper.animateRevealShow(viewRoot, color, onAnimStart, onAnimEnd, 300L, centerX, centerY, implosion)
    }

    override fun onBackPressed() {
        // The root is painted white while the content fades over 200 ms, and only then does the
        // reversed reveal run, with implosion set to true.
        findViewById<FrameLayout>(R.id.rootView).setBackgroundColor(Color.WHITE)
        AnimationHelper.fadeOut(findViewById<LinearLayout>(R.id.contentView), 200, {}, {
            animateRevealShow(
                findViewById<View>(R.id.coverView),
                android.R.color.white,
                {
                    // On start the root turns transparent and the content is hidden. The cover's
                    // alpha goes back to 1 because the entry fade-out left it faded.
                    findViewById<FrameLayout>(R.id.rootView)
                        .setBackgroundColor(Color.TRANSPARENT)
                    findViewById<View>(R.id.coverView).alpha = 1f
                    findViewById<LinearLayout>(R.id.contentView).visibility = View.INVISIBLE
                },
                {
                    findViewById<FrameLayout>(R.id.rootView)
                        .visibility = View.INVISIBLE
                    finish()
                },
                true
            )
        })
    }

    override fun onPause() {
        super.onPause()
        // Passing 0 for both animations turns off the system window transition, so the reveal is
        // the only animation seen.
        overridePendingTransition(0, 0)
    }
}
