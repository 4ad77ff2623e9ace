/*
 * Dialog base class that inflates the subclass's layoutId as its content and then passes the
 * created view to bindView for wiring.
 */
package com.talrivo.salespop.model.dialogs

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseDialogFragment : DialogFragment() {
    abstract val layoutId: Int
    abstract fun bindView(view: View?)

    /**
     * Throws a NullPointerException when no view exists yet.
     */
    fun requireView(): View = view!!

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(layoutId, container)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }
}
