/*
 * Makes the philosophy screen's wheel image open a philosophy page built from a string resource
 * plus a path, and lets links inside the read-more text respond to taps.
 */
package com.talrivo.salespop.fragments.About

import android.widget.ImageView
import android.widget.TextView
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.IntentActions
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class PhilosophyFragment : AboutBaseFragment() {
    override val layoutId: Int = R.layout.fragment_philosophy

    override fun initialize() {
        val openLink = { IntentActions.intentActionBrowser(requireActivity(), getString(R.string.lng_pipeliner_crm_link) + "/company/philosophy/") }
        requireView().findViewById<ImageView>(R.id.ImageViewWheel).setOnClickListener { openLink() }

        // The safe call skips the read-more setup when the layout has no such view.
        requireView().findViewById<TextView>(R.id.readMorePhilosophy)?.apply {
            movementMethod = BetterLinkMovementMethod.newInstance();
        }
    }
}
