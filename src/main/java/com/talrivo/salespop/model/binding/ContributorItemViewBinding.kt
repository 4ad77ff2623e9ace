/*
 * Fills a ContributorView with the contributor already held in the wrapper, its name and its
 * avatar image, without any network fetch. Since allowRestCall is false, asyncBind's condition
 * short-circuits before isExecuted. getRestCall is therefore never reached there, and control goes
 * straight from an empty prepareView to bindView.
 */
package com.talrivo.salespop.model.binding

import android.view.ViewGroup

import com.talrivo.salespop.R
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.SalesPopContributor
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.PicassoHelper
import com.talrivo.salespop.views.ContributorView

import retrofit2.Call

class ContributorItemViewBinding(restApi: SalesPopRestHandler,
                                 dataWrapper: SalesPopDataWrapper?)
    : AsyncViewBindingBase<SalesPopContributor>(restApi, dataWrapper) {

    override fun prepareView(viewGroup: ViewGroup)
            = Unit

    override fun bindView(viewGroup: ViewGroup) {
        (viewGroup as ContributorView).run {
            authorName?.run {
                // A null wrapper or contributor clears the name text.
                text = dataWrapper?.contributor?.name
            }

            PicassoHelper.loadInto(
                    authorPictureOrAvatar,
                    dataWrapper?.contributor?.avatarUrl,
                    R.drawable.ic_account_circle_gray_64px,
                    { },
                    { },
                    true,
                    true,
                    true)
        }
    }

    // not implemented for Contributor class
    override fun getRestCall(): Call<SalesPopContributor> = TODO("not implemented")

    override fun onSuccess(viewGroup: ViewGroup, result: SalesPopContributor) { }
    override fun onError(viewGroup: ViewGroup, e: Exception) { }
    override fun allowRestCall(viewGroup: ViewGroup): Boolean = false
    override fun onFinally(viewGroup: ViewGroup) { }
}
