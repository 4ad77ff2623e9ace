/*
 * Base class for list row holders. It finds the hosting activity once from the row's context and
 * makes subclasses bind a data object, which may be null.
 */
package com.talrivo.salespop.views.viewHolders

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.utils.CommonUtils

abstract class BaseViewHolder<in BINDING>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val activity: AppCompatActivity? = CommonUtils.getActivityFromContext(itemView.context)

    abstract fun bindViewHolder(binding : BINDING?)
}
