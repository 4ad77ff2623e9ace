/*
 * Gives every screen the same startup order. It locks the orientation, inflates the subclass
 * layout and installs that layout's toolbar as the action bar. The subclass then fills in the
 * toolbar and views, and an optional progress bar is tinted and placed. Permission results go to
 * PermissionsHandler with a single granted flag.
 */
package com.talrivo.salespop.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.PermissionsHandler

abstract class BaseActivity : AppCompatActivity() {
    companion object {
        @JvmField
        var CATEGORY_TRANSITION_NAME = "CATEGORY_TRANSITION_NAME"
    }

    val CHANGE = 0
    val NO_CHANGE = 1

    @SuppressLint("SourceLockedOrientationActivity")
    open fun forceOrientation() {
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is requested before the layout is set. Subclasses override forceOrientation
        // to replace the portrait default.
        forceOrientation()
        setContentView(getContentLayoutId())
        // Every subclass layout needs a Toolbar with id toolbar, because a missing view makes the
        // cast of null to Toolbar throw.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        initToolbar()
        initViews()
        setupProgressBar()

    }

    @LayoutRes
    abstract fun getContentLayoutId(): Int
    abstract fun initToolbar()
    abstract fun initViews()

    protected fun setupProgressBar() {
        val mainProgressBar = findViewById<ProgressBar>(R.id.mainProgressBar)
        // Both the bar and its container are optional, so layouts without them are left unchanged.
        mainProgressBar?.let {
            CommonUtils.tintProgressBar(it, android.R.color.white)
        }

        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                tv.data,
                resources.displayMetrics
            )
            val mainProgressBarContainerLayoutParams =
                findViewById<FrameLayout?>(R.id.mainProgressBarContainer)?.layoutParams as? ViewGroup.MarginLayoutParams
            // Tucks the container 4dp up under the action bar. If actionBarHeight is 168 and
            // dpToPx(4) gives 12, the top margin is 156.
            mainProgressBarContainerLayoutParams?.topMargin = actionBarHeight - CommonUtils.dpToPx(4).toInt()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result counts. An empty grantResults array is reported as not granted.
        PermissionsHandler.sendPermissionIntent(
            this, requestCode, permissions,
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        )
    }
}
