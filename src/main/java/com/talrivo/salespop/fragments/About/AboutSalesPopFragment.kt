/*
 * Sets up the About screen's views once its layout exists. The web text opens the app's base site
 * in a browser, and the version text shows the installed app version. The licenses text launches
 * LicensesActivity, and the terms and privacy texts get a link movement method so links inside
 * them respond to taps. Each lookup goes through requireView, which throws if the view has not
 * been created yet.
 */
package com.talrivo.salespop.fragments.About

import android.content.Intent
import android.widget.TextView
import com.talrivo.salespop.R
import com.talrivo.salespop.activities.LicensesActivity
import com.talrivo.salespop.config.AppConf
import com.talrivo.salespop.utils.CommonUtils
import com.talrivo.salespop.utils.IntentActions
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class AboutSalesPopFragment : AboutBaseFragment() {
    override val layoutId: Int = R.layout.fragment_about_salespop

    override fun initialize() {
        requireView().findViewById<TextView>(R.id.webText).setOnClickListener { IntentActions.intentActionBrowser(requireActivity(), AppConf.BASE_URL) }
        requireView().findViewById<TextView>(R.id.versionText).text = CommonUtils.getAppVersion(requireContext())
        requireView().findViewById<TextView>(R.id.licensesText).setOnClickListener {
            startActivity(Intent(context, LicensesActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.termsText).movementMethod = BetterLinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.privacyText).movementMethod = BetterLinkMovementMethod.getInstance()
    }
}
