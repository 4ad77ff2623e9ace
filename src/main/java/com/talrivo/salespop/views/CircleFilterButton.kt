/*
 * A circular filter control: tapping a main button fans five filter buttons out along an arc, and
 * picking one pulls them back. A filter button tap runs that button's action, stores it in
 * selectedFilterButton and collapses the fan. The end callback of the collapse animation then
 * copies that button's icon and text onto the main button. State is shared through isActive
 * (orange or black main button), firstSelection (whether a main tap may open the fan), expanded
 * and isAnimating. Callers call select or selectFilter before main taps will expand, and can
 * register onExpand and onCollapse listeners.
 */
package com.talrivo.salespop.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.FrameLayout
import com.talrivo.salespop.R
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.listeners.OnOneClickListener
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.CommonUtils

class CircleFilterButton : FrameLayout {

    /**
     * Length in milliseconds of each filter button translation; the main click listener is also
     * built from it (550 + 200 = 750).
     */
    val duration: Long = 550

    /**
     * True while the control counts as selected; collapse turns the main button black only when
     * this is false.
     */
    var isActive = false
    /**
     * Set when the animation callback starts the translations and cleared in the Tools end
     * callback; while true, expandCollapse does not restart the animation.
     */
    var isAnimating = false
    /**
     * Whether the fan is open. Assignments happen only inside the Tools end callback, so during an
     * animation this still holds the state that the animation started from.
     */
    var expanded = false
    /**
     * Set by select and cleared by deselect; a main button tap toggles the fan only when this is
     * true.
     */
    var firstSelection = false

    /**
     * CommonUtils.dpToPx(82) plus half of the main button width. For example, a conversion of 164
     * and a 120 wide button give 224. It is computed once on first use, so it keeps whatever width
     * the button has at that moment.
     */
    val radius: Float by lazy {
        val button = findViewById<FAButtonWithText>(R.id.btnMain)
        CommonUtils.dpToPx(82) + button.width / 2
    }

    /**
     * Button whose icon and text the main button takes after a collapse; set by a filter click, by
     * selectFilter, or defaulted to All Posts by a main tap.
     */
    var selectedFilterButton: FAButtonWithText? = null

    /**
     * The order is fixed as Tools, Book, AllPosts, Tv, Radio: getStartOffsetsFromClickedButton
     * works on these indices, and first() in the end callback is Tools.
     */
    val filterButtons: Array<FAButtonWithText> by lazy {
        arrayOf(
                findViewById<FAButtonWithText>(R.id.btnTools),
                findViewById<FAButtonWithText>(R.id.btnBook),
                findViewById<FAButtonWithText>(R.id.btnAllPosts),
                findViewById<FAButtonWithText>(R.id.btnTv),
                findViewById<FAButtonWithText>(R.id.btnRadio)
        )
    }

    var onMainButtonClickAction: () -> Unit = {}

    var onBookButtonClickAction: () -> Unit = {}
    var onTVButtonClickAction: () -> Unit = {}
    var onAllPostsButtonClickAction: () -> Unit = {}
    var onRadioButtonClickAction: () -> Unit = {}
    var onToolsButtonClickAction: () -> Unit = {}

    /**
     * Run by expandCollapse, which picks the list from expanded before the animation flips it.
     */
    var onExpand = mutableListOf<() -> Unit>()
    var onCollapse = mutableListOf<() -> Unit>()


    /**
     * OnOneClickListener is handed 750 (duration plus 200).
     */
    val onClickListener: OnOneClickListener = object : OnOneClickListener(duration.toInt() + 200) {

        // Marks the control active and orange and makes sure something is selected. It toggles the
        // fan only if select has set firstSelection, then runs the caller's main action.
        override fun onOneClick() {
            isActive = true
            changeColor(true)

            // Default selection, so that a later collapse has a button to copy onto the main
            // button.
            if (selectedFilterButton == null) {
                selectedFilterButton = findViewById<FAButtonWithText>(R.id.btnAllPosts)
            }

            if (firstSelection)
                expandCollapse()

            onMainButtonClickAction()
        }
    }

    /**
     * Built once and reused by each expandCollapse. The lambda passed to bubbleAnimation starts
     * all five translations with the current expanded value, so the same code opens or pulls back
     * the fan.
     */
    private val animateExpandCollapse: Animation by lazy {
        AnimationHelper.bubbleAnimation(findViewById<FAButtonWithText>(R.id.btnMain), {
            isAnimating = true
            val startOffsetsAffectedFromClick = getStartOffsetsFromClickedButton()

            // Angles step down by 35, from 340 for Radio to 200 for Tools, each placed at that
            // angle on radius.
            findViewById<FAButtonWithText>(R.id.btnRadio).let {
                translate(it, 340, startOffsetsAffectedFromClick, expanded)
            }

            findViewById<FAButtonWithText>(R.id.btnTv).let {
                translate(it, 305, startOffsetsAffectedFromClick, expanded)
            }

            findViewById<FAButtonWithText>(R.id.btnAllPosts).let {
                translate(it, 270, startOffsetsAffectedFromClick, expanded)
            }

            findViewById<FAButtonWithText>(R.id.btnBook).let {
                translate(it, 235, startOffsetsAffectedFromClick, expanded)
            }

            // Only the Tools translation carries the end callback. Its delay is 0 when Tools is
            // selected, 150 when AllPosts is, and 200 otherwise.
            findViewById<FAButtonWithText>(R.id.btnTools).let {
                translate(it, 200, startOffsetsAffectedFromClick, expanded) {
                    changeColor(isActive)

                    // Flipping here, and not when the animation starts, keeps expanded equal to
                    // the direction the translations were given.
                    expanded = !expanded
                    isAnimating = false

                    // The fan is now closed: the main button shows the chosen filter and is drawn
                    // above the filter buttons.
                    if (!expanded) {
                        selectedFilterButton?.let { filter ->
                            findViewById<FAButtonWithText>(R.id.btnMain)?.buttonIconDrawable = filter.buttonIconDrawable
                            findViewById<FAButtonWithText>(R.id.btnMain)?.buttonText = filter.buttonText
                            findViewById<FAButtonWithText>(R.id.btnMain).bringToFront()
                        }
                    }

                    // If Tools still has a nonzero translationY while inactive, forcing expanded
                    // to true makes collapse() run another animated pass instead of only
                    // recoloring.
                    if (filterButtons.first().translationY != 0f && !isActive) {
                        expanded = true
                        collapse()
                    }

                    // Restores full opacity on every filter button, which translate may have
                    // changed through changeOpacity.
                    filterButtons.forEach { it.alpha = 1f }
                }
            }
        })
    }

    /**
     * Lazily looked up inside the main button; null if either view is absent.
     */
    val iconTextContainer: View? by lazy {
        findViewById<FAButtonWithText>(R.id.btnMain)?.findViewById<View>(R.id.iconTextContainer)
    }


    /**
     * inflate with this as root attaches the layout and returns the root, so this refers to the
     * control itself.
     */
    val inflatedView: View
    /**
     * All four constructors repeat the same setup: inflate, wire listeners, tag filter buttons,
     * and register the one-shot centering.
     */
    constructor(context: Context) : super(context) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.circle_filter_button, this)

        findViewById<FAButtonWithText>(R.id.btnMain)?.setOnClickListener(onClickListener)

        // Each filter runs its own action first, then onFilterButtonClick records the selection
        // and collapses.
        findViewById<FAButtonWithText>(R.id.btnBook)?.setOnClickListener {
            onBookButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.setOnClickListener {
            onAllPostsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTv)?.setOnClickListener {
            onTVButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnRadio)?.setOnClickListener {
            onRadioButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTools)?.setOnClickListener {
            onToolsButtonClickAction()
            onFilterButtonClick(it)
        }

        // Tags hold MediaType slugs, which selectFilter matches with a String cast.
        findViewById<FAButtonWithText>(R.id.btnBook)?.tag = SalesPopRestHandler.MediaType.Book.slug
        findViewById<FAButtonWithText>(R.id.btnTv)?.tag = SalesPopRestHandler.MediaType.Tv.slug
        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.tag = SalesPopRestHandler.MediaType.All.slug
        findViewById<FAButtonWithText>(R.id.btnRadio)?.tag = SalesPopRestHandler.MediaType.Radio.slug
        findViewById<FAButtonWithText>(R.id.btnTools)?.tag = SalesPopRestHandler.MediaType.Tools.slug

        // Vertically centers the filter buttons on the main button once the layout is measured
        inflatedView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first limits this to the first layout pass after inflation.
                inflatedView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                filterButtons.forEach {
                    (it?.layoutParams as? MarginLayoutParams)?.let { mlp ->
                        val h = findViewById<FAButtonWithText>(R.id.btnMain).measuredHeight
                        // For example, a main button 150 high and a filter button 100 high give
                        // bottomMargin 25; integer division drops the half for odd differences.
                        mlp.bottomMargin = (h - it.measuredHeight) / 2
                    }

                    // Needed for the changed margin to take effect.
                    it.requestLayout()

                    Log.d("observer", "bottomMargin:" + (it?.layoutParams as? MarginLayoutParams)?.bottomMargin)
                }
            }
        })
    }

    /**
     * This is the constructor that layout inflation from XML uses; its setup matches the
     * one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.circle_filter_button, this)

        findViewById<FAButtonWithText>(R.id.btnMain)?.setOnClickListener(onClickListener)

        findViewById<FAButtonWithText>(R.id.btnBook)?.setOnClickListener {
            onBookButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.setOnClickListener {
            onAllPostsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTv)?.setOnClickListener {
            onTVButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnRadio)?.setOnClickListener {
            onRadioButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTools)?.setOnClickListener {
            onToolsButtonClickAction()
            onFilterButtonClick(it)

        }
        
        findViewById<FAButtonWithText>(R.id.btnBook)?.tag = SalesPopRestHandler.MediaType.Book.slug
        findViewById<FAButtonWithText>(R.id.btnTv)?.tag = SalesPopRestHandler.MediaType.Tv.slug
        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.tag = SalesPopRestHandler.MediaType.All.slug
        findViewById<FAButtonWithText>(R.id.btnRadio)?.tag = SalesPopRestHandler.MediaType.Radio.slug
        findViewById<FAButtonWithText>(R.id.btnTools)?.tag = SalesPopRestHandler.MediaType.Tools.slug

        // Same one-shot vertical centering as in the first constructor.
        inflatedView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                inflatedView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                filterButtons.forEach {
                    (it?.layoutParams as? MarginLayoutParams)?.let { mlp ->
                        val h = findViewById<FAButtonWithText>(R.id.btnMain).measuredHeight
                        mlp.bottomMargin = (h - it.measuredHeight) / 2
                    }

                    it.requestLayout()

                    Log.d("observer", "bottomMargin:" + (it?.layoutParams as? MarginLayoutParams)?.bottomMargin)
                }
            }
        })
    }

    /**
     * Setup identical to the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.circle_filter_button, this)

        findViewById<FAButtonWithText>(R.id.btnMain)?.setOnClickListener(onClickListener)

        findViewById<FAButtonWithText>(R.id.btnBook)?.setOnClickListener {
            onBookButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.setOnClickListener {
            onAllPostsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTv)?.setOnClickListener {
            onTVButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnRadio)?.setOnClickListener {
            onRadioButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTools)?.setOnClickListener {
            onToolsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnBook)?.tag = SalesPopRestHandler.MediaType.Book.slug
        findViewById<FAButtonWithText>(R.id.btnTv)?.tag = SalesPopRestHandler.MediaType.Tv.slug
        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.tag = SalesPopRestHandler.MediaType.All.slug
        findViewById<FAButtonWithText>(R.id.btnRadio)?.tag = SalesPopRestHandler.MediaType.Radio.slug
        findViewById<FAButtonWithText>(R.id.btnTools)?.tag = SalesPopRestHandler.MediaType.Tools.slug

        inflatedView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                inflatedView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                filterButtons.forEach {
                    (it?.layoutParams as? MarginLayoutParams)?.let { mlp ->
                        val h = findViewById<FAButtonWithText>(R.id.btnMain).measuredHeight
                        mlp.bottomMargin = (h - it.measuredHeight) / 2
                    }

                    it.requestLayout()

                    Log.d("observer", "bottomMargin:" + (it?.layoutParams as? MarginLayoutParams)?.bottomMargin)
                }
            }
        })
    }

    /**
     * Setup identical to the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflatedView = LayoutInflater.from(context).inflate(R.layout.circle_filter_button, this)

        findViewById<FAButtonWithText>(R.id.btnMain)?.setOnClickListener(onClickListener)

        findViewById<FAButtonWithText>(R.id.btnBook)?.setOnClickListener {
            onBookButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.setOnClickListener {
            onAllPostsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTv)?.setOnClickListener {
            onTVButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnRadio)?.setOnClickListener {
            onRadioButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnTools)?.setOnClickListener {
            onToolsButtonClickAction()
            onFilterButtonClick(it)
        }

        findViewById<FAButtonWithText>(R.id.btnBook)?.tag = SalesPopRestHandler.MediaType.Book.slug
        findViewById<FAButtonWithText>(R.id.btnTv)?.tag = SalesPopRestHandler.MediaType.Tv.slug
        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.tag = SalesPopRestHandler.MediaType.All.slug
        findViewById<FAButtonWithText>(R.id.btnRadio)?.tag = SalesPopRestHandler.MediaType.Radio.slug
        findViewById<FAButtonWithText>(R.id.btnTools)?.tag = SalesPopRestHandler.MediaType.Tools.slug

        inflatedView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                inflatedView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                filterButtons.forEach {
                    (it?.layoutParams as? MarginLayoutParams)?.let { mlp ->
                        val h = findViewById<FAButtonWithText>(R.id.btnMain).measuredHeight
                        mlp.bottomMargin = (h - it.measuredHeight) / 2
                    }

                    it.requestLayout()

                    Log.d("observer", "bottomMargin:" + (it?.layoutParams as? MarginLayoutParams)?.bottomMargin)
                }
            }
        })
    }

    /**
     * Actions are kept in a list, so adding the same one twice runs it twice.
     */
    fun addOnExpand(action: () -> Unit) {
        onExpand.add(action)
    }

    /**
     * Removes the first entry equal to action, so pass the same function object that was added.
     */
    fun removeOnExpand(action: () -> Unit) {
        onExpand.remove(action)
    }


    fun addOnCollapse(action: () -> Unit) {
        onCollapse.add(action)
    }

    fun removeOnCollapse(action: () -> Unit) {
        onCollapse.remove(action)
    }

    /**
     * Filter labels come from MediaType.getName and are set only when this is called, not during
     * construction.
     */
    fun lateInitTexts() {
        findViewById<FAButtonWithText>(R.id.btnBook)?.buttonText = SalesPopRestHandler.MediaType.Book.getName()
        findViewById<FAButtonWithText>(R.id.btnTv)?.buttonText = SalesPopRestHandler.MediaType.Tv.getName()
        findViewById<FAButtonWithText>(R.id.btnAllPosts)?.buttonText = SalesPopRestHandler.MediaType.All.getName()
        findViewById<FAButtonWithText>(R.id.btnRadio)?.buttonText = SalesPopRestHandler.MediaType.Radio.getName()
        findViewById<FAButtonWithText>(R.id.btnTools)?.buttonText = SalesPopRestHandler.MediaType.Tools.getName()
    }

    /**
     * expanded is the state before the toggle and becomes backOut, so true animates the button
     * back.
     */
    private fun translate(button: FAButtonWithText,
                          angle: Int,
                          offsets: HashMap<FAButtonWithText, Long>,
                          expanded: Boolean,
                          onAnimationEnd: () -> Unit = {}) {

        // False only for the selected button while the fan is being pulled back.
        val shouldDecreaseOpacity = button != selectedFilterButton || !expanded

        // Cancels any running view animation on the button before the new one starts.
        button.clearAnimation()
        AnimationHelper.translateToAngle(
                target = button,
                angle = angle,
                radius = radius,
                duration = duration,
                offset = offsets[button] ?: 0,
                backOut = expanded,
                changeOpacity = shouldDecreaseOpacity,
                onAnimationEnd = onAnimationEnd,
                radiusLeftShift = -CommonUtils.dpToPx(20)
        )

    }

    /**
     * The cast holds because this is only attached to FAButtonWithText views. Clearing the main
     * animation before collapse lets expandCollapse start it again.
     */
    private fun onFilterButtonClick(view: View) {
        view.bringToFront()
        findViewById<FAButtonWithText>(R.id.btnMain)?.clearAnimation()
        selectedFilterButton = view as FAButtonWithText
        collapse()
    }

    /**
     * Does nothing when already open.
     */
    fun expand() {
        if (!expanded) expandCollapse()
    }

    /**
     * When already closed, this only recolors the main button black, and only if the control is
     * inactive.
     */
    fun collapse() {
        if (expanded) {
            expandCollapse()
        } else if (!isActive) {
            changeColor(false)
        }
    }

    /**
     * The animation restarts only when none is running. The listener step below does not check
     * isAnimating.
     */
    fun expandCollapse() {
        if (!isAnimating) {
            findViewById<FAButtonWithText>(R.id.btnMain)?.clearAnimation()
            findViewById<FAButtonWithText>(R.id.btnMain)?.startAnimation(animateExpandCollapse)
        }

        // expanded has not flipped yet, so onExpand runs when the call starts from closed.
        if (!expanded) {
            onExpand.forEach { it() }
        } else {
            onCollapse.forEach { it() }
        }
    }

    // Staggers the filter buttons' animation delays, starting from the selected button
    private fun getStartOffsetsFromClickedButton(): HashMap<FAButtonWithText, Long> {

        val startOffset = 50L

        // -1 when nothing is selected.
        val clickedPosition = filterButtons.indexOf(selectedFilterButton)
        // With five buttons this is 2.
        val mid = filterButtons.lastIndex / 2

        // 0 at the middle, 1 right of it or for -1, and -1 left of it; only a positive value
        // reverses the ranges.
        val direction = when {
            clickedPosition == mid -> 0
            clickedPosition !in 0..mid -> 1
            else -> -1
        }

        val offsets = HashMap<FAButtonWithText, Long>()

        var offsetIndex = 0

        // Assigns 50 ms steps that continue from offsetIndex across both calls, walking backwards
        // when direction is positive.
        fun addOffsets(min: Int, max: Int) {
            val range = when {
                direction > 0 -> (min..max).reversed()
                else -> (min..max)
            }

            range.forEach {
                offsets[filterButtons[it]] = offsetIndex * startOffset
                offsetIndex++
            }
        }

        // Delays run in 50 ms steps. Clicked 1 (Book) gives Book 0, AllPosts 50, Tv 100, Radio
        // 150, Tools 200. Clicked 3 (Tv) reverses each range: Radio 0, Tv 50, AllPosts 100, Book
        // 150, Tools 200. No match (-1) gives Radio 0 down to Tools 200.
        addOffsets(maxOf(clickedPosition, 0), filterButtons.lastIndex)
        // Wraps around to the buttons before the clicked one. It is empty for Tools and for -1,
        // since 0..-2 has no values.
        addOffsets(0, clickedPosition - 1)

        return offsets
    }

    /**
     * Sets the selection without animating the fan. A slug that matches no tag leaves the
     * selection null and gives the main button a null icon and text.
     */
    fun selectFilter(mediaType: SalesPopRestHandler.MediaType) {
        // The cast throws if any filter button tag is not a String.
        selectedFilterButton = filterButtons.firstOrNull { it.tag as String == mediaType.slug }
        findViewById<FAButtonWithText>(R.id.btnMain)?.buttonIconDrawable = selectedFilterButton?.buttonIconDrawable
        findViewById<FAButtonWithText>(R.id.btnMain)?.buttonText = selectedFilterButton?.buttonText

        select(animate = false)
    }

    fun cancelAnimations() {
        findViewById<FAButtonWithText>(R.id.btnMain).clearAnimation()
    }


    /**
     * Posted, so the fade runs later on the view's message queue: orange when select is true,
     * black otherwise.
     */
    fun changeColor(select: Boolean) {
        post(object : Runnable {
            override fun run() {
                val selectedColor = if (select) {
                    R.color.colorOrange
                } else {
                    R.color.colorBlack700
                }

                findViewById<FAButtonWithText>(R.id.btnMain)?.fadeColor(selectedColor, select)
            }
        })
    }

    /**
     * Marks the control active and enables expanding on main taps; the bubble on the main button
     * is posted only when animate is true.
     */
    fun select(animate: Boolean = true) {

        isActive = true
        firstSelection = true
        changeColor(true)
        if (animate) {
            inflatedView.post {
                findViewById<FAButtonWithText>(R.id.btnMain)
                        ?.startAnimation(AnimationHelper.bubbleAnimation(findViewById<FAButtonWithText>(R.id.btnMain)))
            }
        }
    }

    /**
     * Clears both flags, then collapse either closes the fan or turns the main button black.
     */
    fun deselect() {
        firstSelection = false
        isActive = false
        collapse()
    }

    fun setFilterButtonsOpacity() {
        filterButtons.forEach {
            // Only fully opaque buttons fade, to 0.7 over 500 ms, so repeated calls do not restart
            // the fade on buttons already dimmed.
            if (it.alpha == 1f) {
                AnimationHelper.fadeOut(it, 500, {}, {}, 0.7f)
            }
        }
    }
}
