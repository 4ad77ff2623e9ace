/*
 * Shows category filter bubbles the user can toggle, placed by circle packing inside a
 * horizontally scrolling container. createCategoryBubbles must run once the filter container has a
 * measured height. It sizes the packing area from the bubbles' total area, packs them, and adds
 * one checkable button per circle, reading and writing the selection through SharedStorage. show
 * and hide animate the background and every bubble in or out with random durations and delays.
 * hide also posts a runnable that makes the whole view GONE, and show cancels it.
 */
package com.talrivo.salespop.views

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talrivo.salespop.R
import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CirclePacking
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.SharedStorage
import com.talrivo.salespop.utils.StringUtils
import com.talrivo.salespop.utils.random

/**
 * Inflates its own layout into itself (see view), so the children looked up by id exist once
 * construction ends.
 */
class CategoryBubbleFilter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var packing: CirclePacking? = null
    /**
     * Lower bound of each bubble's random start delay; only this class can set it, and the shown
     * code leaves it at 0.
     */
    var ANIM_MIN_OFFSET: Int = 0
        private set
    /**
     * Advanced once per bubble by getColorRes and never reset.
     */
    private var colorPosition = 0
    var onFilterChange: () -> Unit = {}
    /**
     * hide posts this with a delay and show removes it, so the view only becomes GONE if no show
     * comes first.
     */
    private val gone = Runnable { visibility = GONE }
    fun show() {
        // A hide that is still ending must not take the view away again.
        removeCallbacks(gone)
        visibility = VISIBLE
        // Posted so it runs after layout, when widths are known; it centres the container, e.g. a
        // 1400 px container on a 1080 px screen scrolls to 160.
        this.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)?.apply {
            this.post {
                val screenWidth = CommonUtils.getScreenMetrics(CommonUtils.getActivityFromContext(this@CategoryBubbleFilter.context) as Activity).widthPixels
                this@CategoryBubbleFilter.findViewById<HorizontalScrollView>(R.id.horizontalScrollView)
                    ?.scrollTo((this@CategoryBubbleFilter.findViewById<FrameLayout>(R.id.filterContainer).width - screenWidth) / 2, 0)

            }
        }

        this.findViewById<View>(R.id.bgView).clearAnimation()

        // The callback resets alpha to 0 and makes the background visible again, since hide left
        // it INVISIBLE.
        AnimationHelper.fadeIn(findViewById(R.id.bgView), ANIM_MAX_OFFSET, {
            findViewById<View>(R.id.bgView)?.alpha = 0F
            findViewById<View>(R.id.bgView)?.visibility = VISIBLE
        })

        // With an empty container the range is 0..-1 and the loop does nothing; with no container
        // it is 0..0 and the single pass sees a null child.
        for (i in 0..(findViewById<FrameLayout>(R.id.filterContainer)?.childCount?.minus(1)
                ?: 0)) {

            val child =
                findViewById<FrameLayout>(R.id.filterContainer)?.getChildAt(i)

            // Random durations and delays stagger the bubbles instead of animating them together.
            val duration = (DURATION_MIN..DURATION_MAX).random()
            val delay = (ANIM_MIN_OFFSET..ANIM_MAX_OFFSET).random()

            val scaleAnimation = AnimationHelper.scaleAnimation(
                0F,
                1F,
                duration,
                AnticipateOvershootInterpolator(),
                { child?.visibility = VISIBLE },
                {},
                {},
                delay
            )

            // Clearing first stops a half-run hide animation from competing with this one.
            child?.clearAnimation()

            child?.startAnimation(scaleAnimation)
        }
    }

    fun hide() {
        findViewById<View>(R.id.bgView).clearAnimation()

        AnimationHelper.fadeOut(findViewById(R.id.bgView), ANIM_MAX_OFFSET, {}, {
            findViewById<View>(R.id.bgView)?.visibility = INVISIBLE
        })

        for (i in 0..(findViewById<FrameLayout>(R.id.filterContainer)?.childCount?.minus(1)
            ?: 0)) {

            val child =
                findViewById<FrameLayout>(R.id.filterContainer)?.getChildAt(i)

            val duration = (DURATION_MIN..DURATION_MAX).random()

            val delay = (ANIM_MIN_OFFSET..ANIM_MAX_OFFSET).random()

            val scaleAnimation = AnimationHelper.scaleAnimation(
                1F,
                0F,
                duration,
                AnticipateOvershootInterpolator(),
                {},
                { child?.visibility = INVISIBLE },
                {},
                delay
            )

            child?.clearAnimation()

            child?.startAnimation(scaleAnimation)
        }

        // Waits for the longest duration plus the longest delay, 800 + 500 = 1300 ms, so the view
        // goes GONE only after every bubble's animation can have finished.
        postDelayed(gone, DURATION_MAX + ANIM_MAX_OFFSET.toLong())

    }

    fun createCategoryBubbles(categories : List<SalesPopCategory>) {
         // Bubbles are built only once; later calls are ignored while the container holds
         // children.
         if ((findViewById<FrameLayout>(R.id.filterContainer)?.childCount ?: 0) > 0) return
        val top = CommonUtils.dpToPx(16).toInt()
        // The container must already be measured: with height 0 the bottom lies above the 16 dp
        // top.
        val bottom = (findViewById<FrameLayout>(R.id.filterContainer).height - CommonUtils.dpToPx(16)).toInt()
        // The 780 px width is replaced through screenBounds once calcContainerWidth gives the
        // needed width.
        val rect = Rect(0, top, 780, bottom)
        packing = CirclePacking(
            rect
        )

        val listOfCircles = ArrayList<CirclePacking.Circle>()
        val maxCategory = categories.maxByOrNull { it.count }?.count
        // Every category gets the same 55 dp radius, and the circle id is the list index, which is
        // how the buttons below find their category.
        categories.forEachIndexed { index, salesPopCategory ->
            val uiRadius = CommonUtils.dpToPx(55)
            packing?.let {
                listOfCircles.add(
                    it.createCircle(
                        index,
                        CirclePacking.Vector2D(),
                        uiRadius
                    )
                )
            }
        }

        packing?.screenBounds = (
            Rect(
                0,
                CommonUtils.dpToPx(16).toInt(),
                calcContainerWidth(listOfCircles),
                (findViewById<FrameLayout>(R.id.filterContainer).height - CommonUtils.dpToPx(16)).toInt()
            )
        )

        packing?.createRandomPositionsToCircles(listOfCircles)
        packing?.startPacking()

        val selectedCats = SharedStorage.getSelectedCategories()
        // Each centre becomes a top-left corner because buttons are placed by left and top
        // margins.
        packing?.circles?.forEach { bubble ->
            val pos = circlePositionFromCenter(
                bubble.vector.x,
                bubble.vector.y,
                bubble.radius
            )

            val btn = createCircleBtn(pos.x, pos.y, bubble.radius * 2)
            btn.buttonText = StringUtils.fromHtml(categories[bubble.id].name).toString()
            btn.setButtonText2(categories[bubble.id].count.toString())
            btn.setTextAppearance(R.style.text_white_12)
            btn.setText2Appearance(R.style.text_white_10)
            btn.setButtonBackGroundTintListRes(getColorRes())
            // A null stored selection checks every bubble; otherwise a bubble starts checked only
            // if its id, as a string, is stored.
            btn.checkButton(selectedCats?.contains(categories[bubble.id].id.toString())?:true)
            // Attached after checkButton, so setting the initial state does not reach it; a null
            // category id is stored and removed as 0.
            btn.setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener{_, isChecked ->
                onFilterChange.invoke()
                if(isChecked){
                    SharedStorage.setSelectedCategory(categories[bubble.id].id?:0)
                }else{
                    SharedStorage.removeSelectedCategory(categories[bubble.id].id?:0)
                }
            })
            findViewById<FrameLayout>(R.id.filterContainer)?.addView(btn)

        }

    }

    /**
     * 27 color resources; the 28th bubble starts the cycle again at the first.
     */
    private val listOfColors by lazy {
        arrayListOf(
            R.color.cyan400,
            R.color.blue500,
            R.color.indigo400,
            R.color.purple400,
            R.color.pink500,
            R.color.amber500,
            R.color.lime500,
            R.color.green400,
            R.color.teal500,
            R.color.cyan600,
            R.color.blue600,
            R.color.indigo600,
            R.color.purple600,
            R.color.pink700,
            R.color.amber700,
            R.color.lime700,
            R.color.green600,
            R.color.teal700,
            R.color.cyan800,
            R.color.blue700,
            R.color.indigo800,
            R.color.purple800,
            R.color.pink900,
            R.color.amber900,
            R.color.lime900,
            R.color.green800,
            R.color.teal900
        )
    }

    /**
     * Total circle area with 50% slack, divided by the usable height (container height less the 16
     * dp margins at top and bottom). E.g. four circles of radius 165 px give 342,119 px² × 1.5 =
     * 513,179; a 600 px container less 96 px at 3× density leaves 504, so the width is about 1018
     * px. With no container the area is divided by 1.
     */
    fun calcContainerWidth(circles: ArrayList<CirclePacking.Circle>): Int {
        var totalCircleSpace = 0.0
        for (circle in circles) {
            totalCircleSpace += Math.pow(circle.radius.toDouble(), 2.0) * Math.PI
        }
        totalCircleSpace *= 1.5

        val totalCircleWidth = totalCircleSpace / (findViewById<FrameLayout>(R.id.filterContainer)?.let { it.height - CommonUtils.dpToPx(32) } ?: 1F)

        return totalCircleWidth.toInt()
    }

    /**
     * Scales the largest radius by radiusRatio, raises it to minRadiusDp if smaller, truncates it
     * to whole dp and converts it to pixels; e.g. min 30, max 55, ratio 0.4 gives 22, raised to 30
     * dp.
     */
    fun getRadiusPxToDp(minRadiusDp: Int, maxRadiusDp: Int, radiusRatio: Float): Float {
        val radius = maxRadiusDp * radiusRatio
        val radiusDp = if (radius < minRadiusDp) minRadiusDp.toFloat() else radius
        return CommonUtils.dpToPx(radiusDp.toInt())
    }

    /**
     * x and y become left and top margins, so they mark the top-left corner inside the
     * FrameLayout, truncated to whole pixels.
     */
    fun createCircleBtn(x: Float, y: Float, diameter: Float): FAButtonWithTextCheckable {
        val resultBtn =
            FAButtonWithTextCheckable(context)
        resultBtn.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = CommonUtils.dpToPx(4).toInt()
        resultBtn.setPadding(padding, padding, padding, padding)
        resultBtn.setDiameter(diameter.toInt())

        // The cast holds because FrameLayout.LayoutParams extends MarginLayoutParams.
        val layoutParams = resultBtn.layoutParams as MarginLayoutParams
        layoutParams.leftMargin = x.toInt()
        layoutParams.topMargin = y.toInt()
        return resultBtn
    }

    fun circlePositionFromCenter(
        xCenter: Float,
        yCenter: Float,
        radius: Float
    ): PointF {
        // E.g. centre (200, 150) with radius 80 gives (120, 70).
        return PointF(xCenter - radius, yCenter - radius)
    }

    // Cycles through the palette so neighbouring bubbles get different colors
    private fun getColorRes() =
        listOfColors[(colorPosition++) % listOfColors.size]

    /**
     * Inflating with this as root attaches the layout during construction.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.categories_filter_layout, this)

    /**
     * Bounds in milliseconds for each bubble's random duration; DURATION_MAX also sets hide's GONE
     * delay.
     */
    val DURATION_MIN = 500
    val DURATION_MAX = 800

    /**
     * Upper bound of the random start delay, also passed to both background fades.
     */
    val ANIM_MAX_OFFSET = 500

}
