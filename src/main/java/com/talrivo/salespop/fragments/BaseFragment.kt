/*
 * Base of the app's fragments: a subclass names its layout and fills in initialize and bindData,
 * and this class wires swipe refresh, the connectivity receiver and the options menu around them.
 * The isActive flag, which onTabSelected sets, decides which tab fragment may show the activity's
 * shared progress bar.
 */
package com.talrivo.salespop.fragments

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talrivo.salespop.R
import com.talrivo.salespop.reciever.NetworkChangeReceiver

/**
 * Inflates layoutId, then runs initialize() and bindData() once the activity is created. It
 * listens to connectivity changes while its view exists, and pull to refresh runs bindData().
 */
abstract class BaseFragment : Fragment(), NetworkChangeReceiver.NetworkStateReceiverListener {
    /**
     * Resolved on first use from the runtime class, so each subclass logs under its own name.
     */
    val TAG: String by lazy { javaClass.simpleName }

    abstract val layoutId: Int
    abstract fun initialize()
    abstract fun bindData()

    val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Only the active fragment (the selected tab) drives the activity's progress bar and title.
     */
    var isActive = false

    /**
     * Each onActivityCreated registers this receiver, so onDestroyView has to unregister it before
     * the next view is made.
     */
    private val networkChangeReceiver = NetworkChangeReceiver()

    /**
     * The activity's progress bar, when its layout has one.
     */
    val mainProgressBar: ProgressBar?
        get() = activity?.findViewById(R.id.mainProgressBar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and inflateMenu never runs.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Null when the layout has no swipeRefresh view, and then the screen has no pull to
        // refresh.
        getSwipeRefresh()?.setOnRefreshListener { bindData() }
        requireContext().registerReceiver(networkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkChangeReceiver.addListener(this)
        // initialize runs before the first bindData so that a subclass can set up its views and
        // adapter before any data is bound.
        initialize()
        bindData()
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(networkChangeReceiver)
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflateMenu(menu, inflater)
    }

    open fun inflateMenu(menu: Menu?, inflater: MenuInflater?) {}

    open fun onTabSelected(active: Boolean) {
        isActive = active
    }

    fun getSwipeRefresh(): SwipeRefreshLayout? = view?.findViewById(R.id.swipeRefresh)

    fun setProgressVisibility(visible: Boolean) {
        if (isActive) mainProgressBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
