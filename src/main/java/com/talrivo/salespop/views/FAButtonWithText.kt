/*
 * Builds a floating action button with an icon and text label by inflating a layout into this
 * FrameLayout and configuring it from XML attributes. Each constructor stores the attribute set
 * and calls init, which inflates, then applies attributes, then raises the icon-text container.
 * Child views resolve lazily through mainView, so they exist only after inflation. Later calls
 * change tint, size and margins, and fadeColor animates a tinted cover over the button.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.StringUtils

open class FAButtonWithText : FrameLayout {

    //region Properties
    var mainView: View? = null

    /**
     * Null when built with the one-argument constructor; setAttributes passes it straight to
     * obtainStyledAttributes.
     */
    protected var attrs: AttributeSet? = null

    var buttonText: CharSequence?
        get() = fabText?.text
        set(text) {
            // Only this setter capitalizes the first letter; text from the buttonText attribute is
            // shown as written.
            fabText?.text = StringUtils.capitalizeFirstLetter(text)
        }

    var buttonIconDrawable: Drawable?
        get() = fabIcon?.drawable
        set(iconDrawable) {
            fabIcon?.setImageDrawable(iconDrawable)
        }

    val buttonBackgroundTintList: ColorStateList?
        get() = faButton?.backgroundTintList

    /**
     * Each lazy lookup caches its first result, so reading one before initViews assigns mainView
     * would cache null for good; subclasses may override these.
     */
    protected open val faButton: FloatingActionButton? by lazy { mainView?.findViewById<FloatingActionButton>(R.id.faButton) }

    protected open val faButtonCover: AppCompatImageView? by lazy { mainView?.findViewById<AppCompatImageView>(R.id.faButtonCover) }

    protected open val fabText: TextView? by lazy { mainView?.findViewById<TextView>(R.id.fabText) }

    protected open val fabIcon: ImageView? by lazy { mainView?.findViewById<ImageView>(R.id.fabIcon) }

    protected open val iconTextContainer: LinearLayout? by lazy { mainView?.findViewById<LinearLayout>(R.id.iconTextContainer) }
    //endregion

    //region Constructors
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.attrs = attrs
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.attrs = attrs
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.attrs = attrs
        init()
    }
    //endregion

    //region Initialization
    protected open fun init() {
        // Inflation must come first because setAttributes reaches the children through the lazy
        // lookups.
        initViews()
        setAttributes()

        // Throws if the layout, or an override, yields no iconTextContainer; the elevation value
        // is in pixels.
        iconTextContainer!!.let {
            ViewCompat.setElevation(it, 30f)
        }
    }

    protected open fun initViews() {
        // With a non-null root, inflate attaches the layout and returns the root, so mainView is
        // this view itself.
        mainView = LayoutInflater.from(context).inflate(R.layout.fa_button_with_text, this)
    }

    private fun setAttributes() {
        val a = context.obtainStyledAttributes(attrs, R.styleable.FAButtonWithText)
        val count = a.indexCount

        // Visits only the attributes present in the set; getIndex maps each position to its
        // styleable index.
        for (index in 0..count - 1) {
            val attr = a.getIndex(index)
            when (attr) {
                R.styleable.FAButtonWithText_buttonTextAppearance -> {
                    setTextAppearance(a.getResourceId(attr, 0))
                }

                R.styleable.FAButtonWithText_buttonText -> {
                    val text = a.getText(attr)
                    // fabText is nullable inside with, so the bare requestLayout call targets this
                    // whole button, not the text view; empty or missing text hides the label.
                    with(fabText) {
                        this?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                        this?.text = text
                        requestLayout()
                    }
                }

                R.styleable.FAButtonWithText_buttonTextLabel -> {
                    // The label must be a string resource, since getString throws for an id it
                    // cannot resolve; the resolved string only decides visibility while getText
                    // supplies the shown text.
                    val label = a.getResourceId(attr, 0)
                    with(fabText) {
                        val text = resources.getString(label)

                        this?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
                        this?.text = a.getText(attr)
                    }
                }

                R.styleable.FAButtonWithText_buttonIcon -> {
                    fabIcon?.setImageDrawable(ContextCompat.getDrawable(context, a.getResourceId(attr, 0)))
                }

                R.styleable.FAButtonWithText_buttonSize -> {
                    // The attribute is an integer in dp; only width changes, applied to both the
                    // button and its cover so they stay aligned.
                    var size = CommonUtils.dpToPx(a.getInteger(attr, 0)).toInt()

                    faButton?.layoutParams?.let { it.width = size }
                    faButtonCover?.layoutParams?.let { it.width = size }
                }
                R.styleable.FAButtonWithText_buttonSizeRes -> {
                    // getDimension returns pixels as a float, which toInt truncates, for example
                    // 56.7 becomes 56.
                    var size = resources.getDimension(a.getResourceId(attr, 0)).toInt()

                    faButton?.layoutParams?.let { it.width = size }
                    faButtonCover?.layoutParams?.let { it.width = size }
                }

                R.styleable.FAButtonWithText_buttonHeight -> {
                    val size = CommonUtils.dpToPx(a.getInteger(attr, 0)).toInt()

                    faButton?.layoutParams?.let { it.height = size }
                    faButtonCover?.layoutParams?.let { it.height= size }
                }
                R.styleable.FAButtonWithText_buttonHeightRes -> {
                    val size = resources.getDimension(a.getResourceId(attr, 0)).toInt()

                    faButton?.layoutParams?.let { it.height = size }
                    faButtonCover?.layoutParams?.let { it.height= size }
                }

                R.styleable.FAButtonWithText_buttonBackgroundTintList -> {
                    setButtonBackGroundTintListRes(a.getResourceId(attr, 0))
                }

                R.styleable.FAButtonWithText_buttonIconColorFilter -> {
                    // SRC_ATOP tints only the icon's opaque pixels; white is the fallback when the
                    // attribute holds no color.
                    fabIcon?.setColorFilter(getAttrColor(attr, a, android.R.color.white), PorterDuff.Mode.SRC_ATOP)
                }

                else -> {

                }
            }
        }

        a.recycle()
    }

    private fun getAttrColor(attr: Int, attrSet: TypedArray, colorRes: Int): Int {
        return attrSet.getColor(attr, ContextCompat.getColor(context, colorRes))
    }

    /**
     * Clicks on the inner button reach the listener with this view as the source; passing null
     * leaves the inner button with a lambda that does nothing.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        faButton?.setOnClickListener {
            listener?.onClick(this@FAButtonWithText)
        }
        super.setOnClickListener(listener)
    }
    //endregion

    //region Accessors
    open fun setButtonBackGroundTintListRes(colorRes: Int) {
        setButtonBackGroundTintList(ContextCompat.getColor(context, colorRes))
    }

    open fun setButtonBackGroundTintList(color: Int) {
        faButton?.backgroundTintList = ColorStateList.valueOf(color)
        // The cover copies the button's tint so both show one color until fadeColor retints the
        // cover.
        faButtonCover?.supportBackgroundTintList = faButton?.backgroundTintList
    }

    fun fadeColor(colorRes: Int, fadeOut: Boolean) {
        // The cover is retinted before any animation, even when neither branch runs.
        faButtonCover?.supportBackgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context,colorRes))

        // Fade-out acts only on a visible cover and ends it INVISIBLE, the exact state fade-in
        // requires; a GONE cover is never animated.
        if (fadeOut && faButtonCover != null && faButtonCover?.visibility == View.VISIBLE) {
            AnimationHelper.fadeOut(faButtonCover, 350, {
                faButtonCover?.alpha = 1f
            }, {
                faButtonCover?.alpha = 0f
                faButtonCover?.visibility = View.INVISIBLE
            })
        } else if (!fadeOut && faButtonCover != null && faButtonCover?.visibility == View.INVISIBLE) {
            AnimationHelper.fadeIn(faButtonCover, 250, {
                faButtonCover?.alpha = 0f
                faButtonCover?.visibility = View.VISIBLE
            }, {
                faButtonCover?.alpha = 1f
            })
        }
    }

    fun setDiameter(diameterPx: Int) {
        // Changes this view's own layout params, so they must already be set; no relayout is
        // requested here.
        layoutParams.height = diameterPx
        layoutParams.width = diameterPx
    }

    fun setDiameterInDp(diameterDp: Int) {
        setDiameter(CommonUtils.dpToPx(diameterDp).toInt())
    }

    fun setPaddingInDp(left: Int, top: Int, right: Int, bottom: Int) {
        // Converts each dp value and applies it as a margin of the inner button; nothing changes
        // when its params are not MarginLayoutParams.
        var margins = faButton?.layoutParams as? ViewGroup.MarginLayoutParams

        margins?.apply {
            leftMargin = CommonUtils.dpToPx(left).toInt()
            rightMargin = CommonUtils.dpToPx(right).toInt()
            topMargin = CommonUtils.dpToPx(top).toInt()
            bottomMargin = CommonUtils.dpToPx(bottom).toInt()
        }
    }

    /**
     * Also used by the buttonTextAppearance attribute during setAttributes.
     */
    fun setTextAppearance(styleRes: Int) = CommonUtils.setTextAppearance(fabText, styleRes)
    //endregion
}
