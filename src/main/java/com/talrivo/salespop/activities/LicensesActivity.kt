/*
 * Shows the text of the bundled "licenses" asset in a TextView. If reading it fails, the error is
 * logged and empty text is shown.
 */
package com.talrivo.salespop.activities

import android.widget.TextView
import com.talrivo.salespop.R
import com.talrivo.salespop.utils.log

class LicensesActivity : BaseActivity() {

    override fun initToolbar() {

    }

    override fun initViews() {
        findViewById<TextView>(R.id.licensesText)?.text = licenseText()
    }

    private fun licenseText(): String {
        return try {
            // use closes the reader even when readText throws.
            resources.assets.open("licenses").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            log(this.javaClass.simpleName, e)
            ""
        }
    }

    override fun getContentLayoutId(): Int = R.layout.activity_licenses
}
