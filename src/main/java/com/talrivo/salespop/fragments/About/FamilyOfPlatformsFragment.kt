/*
 * Wires the family-of-platforms screen so each tappable element opens a related web page in the
 * browser. The wheel image and three visit texts each build their target from either the app's
 * base address or a string resource, with a page path appended.
 */
package com.talrivo.salespop.fragments.About

import android.widget.ImageView
import android.widget.TextView
import com.talrivo.salespop.R
import com.talrivo.salespop.config.AppConf
import com.talrivo.salespop.utils.IntentActions

class FamilyOfPlatformsFragment : AboutBaseFragment() {
    override val layoutId: Int = R.layout.fragment_family_platforms

    override fun initialize() {
        requireView().findViewById<ImageView>(R.id.ImageViewWheel).setOnClickListener { IntentActions.intentActionBrowser(requireActivity(), AppConf.BASE_URL + "/pipeliner-family-platforms/") }

        // The visit texts use safe calls, so a layout without one of them is skipped, while a
        // missing wheel image would throw.
        requireView().findViewById<TextView>(R.id.visitPipelinerText)?.setOnClickListener{ IntentActions.intentActionBrowser(requireActivity(), getString(R.string.lng_pipeliner_crm_link) + "/crm/benefits/") }
        requireView().findViewById<TextView>(R.id.visitSalesPopText)?.setOnClickListener{ IntentActions.intentActionBrowser(requireActivity(), AppConf.BASE_URL + "/what-is-salespop/") }
        requireView().findViewById<TextView>(R.id.visitGoAheadText)?.setOnClickListener{ IntentActions.intentActionBrowser(requireActivity(), getString(R.string.lng_go_ahead_link)) }

    }
}
