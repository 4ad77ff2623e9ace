package com.talrivo.salespop.listeners

import android.os.SystemClock
import android.view.View

/**
 * A convenient class to extend when you only want to listen for a single click action.
 * <pre>
 *  view.setOnClickListener(object : OnOneClickListener() {
 *      override fun onOneClick() {
 *      }
 *  })
 * </pre>
 */
abstract class OnOneClickListener(
        private var clickBlockDelay: Int = 1000
) : View.OnClickListener {
    /**
     * Starting at 0 lets the first click through once elapsedRealtime exceeds clickBlockDelay.
     */
    private var lastClickTime = 0L

    abstract fun onOneClick()

    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastClickTime < clickBlockDelay) {
            return
        }
        // Only accepted clicks reset the window. With a delay of 1000, clicks at 5000, 5600 and
        // 6100 ms run, skip and run.
        lastClickTime = SystemClock.elapsedRealtime()
        onOneClick()
    }
}
