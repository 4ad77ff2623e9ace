/*
 * Shows a post card's category name and fetches the category when the wrapper doesn't hold one
 * yet. prepareView sets the name or a placeholder text straight away. asyncBind then fetches the
 * category for the post's first category id and stores it in the wrapper. bindView writes the name
 * again and animates the container's width when the label moves from "…" to a real name.
 */
package com.talrivo.salespop.model.binding

import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrivo.salespop.R
import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.api.bindings.SalesPopCategory
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper
import com.talrivo.salespop.utils.AnimationHelper
import com.talrivo.salespop.utils.StringUtils
import com.talrivo.salespop.views.PostCardView

import retrofit2.Call

class CategoryViewBinding(restApi: SalesPopRestHandler,
                          dataWrapper: SalesPopDataWrapper?)
    : AsyncViewBindingBase<SalesPopCategory>(restApi, dataWrapper) {

    /**
     * Parsed once on first read and then cached, and bindCategoryName reads it only once the
     * wrapper's category has a name.
     */
    val blogCategory: Spanned? by lazy { StringUtils.fromHtml(dataWrapper?.category?.name)}

    override fun prepareView(viewGroup: ViewGroup) {
        (viewGroup as? PostCardView)?.cardCategory?.let { category ->

            bindCategoryName(category)
        }
    }

    override fun bindView(viewGroup: ViewGroup) {
        (viewGroup as? PostCardView)?.let { cardView ->
            cardView.cardCategory.let { category ->

                bindSalesPopCategory(
                        viewGroup.context,
                        category,
                        cardView.categoryContainer)
            }
        }
    }

    override fun getRestCall(): Call<SalesPopCategory>
        = restApi.getCategory(dataWrapper?.post?.categories?.firstOrNull() ?: 0)

    override fun onSuccess(viewGroup: ViewGroup, result: SalesPopCategory) {
        //save fetched category for later use
        dataWrapper?.category = result
    }

    override fun onError(viewGroup: ViewGroup, e: Exception) {
        //do nothing
    }

    override fun onFinally(viewGroup: ViewGroup) {
    }

    /**
     * Fetch only while no category is stored, so a wrapper that already holds one skips the
     * network.
     */
    override fun allowRestCall(viewGroup: ViewGroup) = dataWrapper?.category === null

    fun bindCategoryName(textView: TextView?) {
        when {
            dataWrapper?.category?.name != null -> {
                textView?.text = blogCategory
            }
            else -> {
                textView?.text = textView?.context?.getText(R.string.lng_three_dots)
            }
        }
    }

    fun bindSalesPopCategory(context: Context?,
                                     categoryName: TextView?,
                                     textViewContainer: View?) {
        context ?: return
        //reset layout params values:
        categoryName?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        textViewContainer?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT

        //check if we are going from ellipsis (…) to real name:
        if(categoryName?.text == "…") {

            //measure current container size:
            textViewContainer?.measure(0, 0)
            val startWidth = textViewContainer?.measuredWidth ?: 0
            //change category name:
            bindCategoryName(categoryName)

            //measure changed container size:
            textViewContainer?.measure(0, 0)
            val endWidth = textViewContainer?.measuredWidth ?: 0

            //animate container from start to new width:
            textViewContainer?.run {
                clearAnimation()
                // For example, 40 px with "…" and 120 px with the name widen the container from 40
                // to 120, with 300 as the duration argument.
                AnimationHelper.animateWidth(this, startWidth, endWidth, 300) {
                }
            }

        } else {
            //no animation when going from real name to real name
            bindCategoryName(categoryName)
        }
    }
}
