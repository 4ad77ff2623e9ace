package com.talrivo.salespop.adapters

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Placeholder holder with an empty view, used for view types other than ITEM.
 */
internal class EmptyHolder(context: Context) : RecyclerView.ViewHolder(View(context))
