/*
 * Supplies shared RecyclerView plumbing for lists of SalesPopBindingBase items: the count comes
 * from the nullable items list, which gives zero rows when null, and each bind forwards the item
 * at that position to the subclass's bindViewHolder.
 */
package com.talrivo.salespop.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrivo.salespop.model.binding.SalesPopBindingBase

abstract class BaseRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val ITEM = 0

    var items: MutableList<SalesPopBindingBase>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder, position, items?.get(position))
    }

    /**
     * Only view type ITEM (0) gets a subclass holder; any other type gets a blank EmptyHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == ITEM) createViewHolder(parent) else EmptyHolder(parent.context)

    abstract fun createViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: SalesPopBindingBase?)

}
