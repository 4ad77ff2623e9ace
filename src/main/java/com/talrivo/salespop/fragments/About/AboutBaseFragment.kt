/*
 * Gives About screens empty network and data-binding callbacks, so subclasses only set up views.
 */
package com.talrivo.salespop.fragments.About

import com.talrivo.salespop.fragments.BaseFragment

abstract class AboutBaseFragment : BaseFragment() {
    override fun networkAvailable() {

    }

    override fun networkUnavailable() {

    }

    override fun bindData() {

    }

}
