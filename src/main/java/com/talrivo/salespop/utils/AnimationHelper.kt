package com.talrivo.salespop.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import androidx.core.content.ContextCompat
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/**
 * View animations. In the fades, visible runs as the fade is set off and invisible when it ends.
 */
object AnimationHelper {

    fun fadeIn(view: View?, duration: Int, visible: () -> Unit = {}, invisible: () -> Unit = {}) =
        fadeIn(view, duration, visible, invisible, 0)

    fun fadeIn(view: View?, duration: Int, visible: () -> Unit = {}, invisible: () -> Unit = {}, startDelay: Int) {
        fade(view, duration, visible, invisible, 1f, startDelay)
    }

    fun fadeOut(view: View?, duration: Int, visible: () -> Unit = {}, invisible: () -> Unit = {}) =
        fadeOut(view, duration, visible, invisible, 0f)

    /**
     * Fades to alpha and leaves the view's visibility to the callbacks.
     */
    fun fadeOut(view: View?, duration: Int, visible: () -> Unit, invisible: () -> Unit, alpha: Float) {
        fade(view, duration, visible, invisible, alpha, 0)
    }

    private fun fade(view: View?, duration: Int, onStart: () -> Unit, onEnd: () -> Unit, alpha: Float, startDelay: Int) {
        view ?: return
        onStart()
        view.animate().alpha(alpha).setDuration(duration.toLong()).setStartDelay(startDelay.toLong())
            .withEndAction { onEnd() }
            .start()
    }

    /**
     * Circular reveal of view in colorRes from (centerX, centerY); implosion runs it backwards,
     * shrinking the view to that point.
     */
    fun animateRevealShow(view: View, colorRes: Int, onStart: () -> Unit, onEnd: () -> Unit, duration: Long,
                          centerX: Int, centerY: Int, implosion: Boolean = false) {
        val radius = hypot(max(centerX, view.width - centerX).toDouble(), max(centerY, view.height - centerY).toDouble()).toFloat()
        view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))
        val animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
            if (implosion) radius else 0f, if (implosion) 0f else radius)
        animator.duration = duration
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) = onStart()
            override fun onAnimationEnd(animation: Animator) = onEnd()
        })
        animator.start()
    }

    fun animateWidth(view: View, fromWidth: Int, toWidth: Int, duration: Int, onEnd: () -> Unit) {
        ValueAnimator.ofInt(fromWidth, toWidth).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                view.layoutParams?.width = it.animatedValue as Int
                view.requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onEnd()
            })
        }.start()
    }

    /**
     * A short swell and back of the view's scale; onStart runs as it begins.
     */
    fun bubbleAnimation(view: View, onStart: () -> Unit = {}): Animation =
        scaleAnimation(1f, 1.15f, 150, OvershootInterpolator(), onStart, {}, {}, 0).apply {
            repeatCount = 1
            repeatMode = Animation.REVERSE
        }

    fun scaleAnimation(from: Float, to: Float, duration: Int, interpolator: Interpolator, onStart: () -> Unit,
                       onEnd: () -> Unit, onRepeat: () -> Unit, startOffset: Int): Animation =
        ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration.toLong()
            this.interpolator = interpolator
            this.startOffset = startOffset.toLong()
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = onStart()
                override fun onAnimationEnd(animation: Animation?) = onEnd()
                override fun onAnimationRepeat(animation: Animation?) = onRepeat()
            })
        }

    /**
     * Moves target from its place to the point at angle (degrees, clockwise from the right) on a
     * circle of radius, shifted sideways by radiusLeftShift, or back again when backOut is set.
     * changeOpacity fades it in on the way out and out on the way back.
     */
    fun translateToAngle(target: View, angle: Int, radius: Float, duration: Long, offset: Long, backOut: Boolean,
                         changeOpacity: Boolean, onAnimationEnd: () -> Unit, radiusLeftShift: Float) {
        val radians = Math.toRadians(angle.toDouble())
        val animator = target.animate().setDuration(duration).setStartDelay(offset)
            .translationX(if (backOut) 0f else (radius * cos(radians)).toFloat() + radiusLeftShift)
            .translationY(if (backOut) 0f else (radius * sin(radians)).toFloat())
            .setInterpolator(if (backOut) AnticipateInterpolator() else OvershootInterpolator())
            .withEndAction { onAnimationEnd() }
        if (changeOpacity) {
            target.alpha = if (backOut) 1f else 0f
            animator.alpha(if (backOut) 0f else 1f)
        }
        animator.start()
    }
}
