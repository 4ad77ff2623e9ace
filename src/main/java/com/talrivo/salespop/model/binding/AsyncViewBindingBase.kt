/*
 * Base for bindings that fill a ViewGroup in two stages around an optional Retrofit call. bind
 * runs prepareView then bindView at once, with no network. asyncBind runs prepareView, then, if
 * the subclass allows it and the call hasn't run yet, awaits the call and hands its result to
 * onSuccess before bindView. Any exception in that block is logged and passed to onError, and
 * onFinally runs either way.
 */
package com.talrivo.salespop.model.binding

import android.util.Log
import android.view.ViewGroup

import co.metalab.asyncawait.async
import co.metalab.asyncawait.awaitSuccessful

import com.talrivo.salespop.api.SalesPopRestHandler
import com.talrivo.salespop.model.wrappers.SalesPopDataWrapper

import retrofit2.Call

abstract class AsyncViewBindingBase<T>(
        val restApi: SalesPopRestHandler,
        val dataWrapper: SalesPopDataWrapper?) : AsyncViewBinding {

    /**
     * Runtime subclass name, so log lines carry the concrete binding's name.
     */
    protected val TAG: String by lazy { this.javaClass.simpleName }

    fun isExecuted(): Boolean = this.getRestCall().isExecuted

    abstract fun getRestCall(): Call<T>
    abstract fun onSuccess(viewGroup: ViewGroup, result: T)
    abstract fun onError(viewGroup: ViewGroup, e: Exception)
    abstract fun allowRestCall(viewGroup: ViewGroup): Boolean
    abstract fun onFinally(viewGroup: ViewGroup)

    override fun bind(viewGroup: ViewGroup) {
        prepareView(viewGroup)
        bindView(viewGroup)
    }

    override fun asyncBind(viewGroup: ViewGroup) {

        async {
            prepareView(viewGroup)

            if(allowRestCall(viewGroup) && !isExecuted()) {
                val result = awaitSuccessful(getRestCall())
                onSuccess(viewGroup, result)
            }

            //once result is ready, make final changes to visual elements
            bindView(viewGroup)

        }.onError { e ->
            Log.e(TAG, e.message)
            e.printStackTrace()
            onError(viewGroup, e)

        }.finally {
            onFinally(viewGroup)
        }
    }
}
