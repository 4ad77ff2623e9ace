/*
 * Tracks connectivity and tells registered listeners only when the state changes. onReceive
 * derives connected from the active network or the no-connectivity extra, compares it with
 * connectedPrevious, and fans out through notifyState, while addListener reports the current state
 * to a new listener immediately.
 */
package com.talrivo.salespop.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

class NetworkChangeReceiver : BroadcastReceiver() {
    private var connected: Boolean? = null
    private var connectedPrevious: Boolean? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.state == NetworkInfo.State.CONNECTED) {
            connected = true
        } else if (intent != null) {
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                connected = false
            }
        }

        if (connectedPrevious != connected) {
            connectedPrevious = connected
            notifyStateToAll()
        }
    }

    private val listeners: MutableList<NetworkStateReceiverListener?> = ArrayList()

    private fun notifyStateToAll() {
        listeners.forEach { notifyState(it) }
    }

    private fun notifyState(listener: NetworkStateReceiverListener?) {
        // An unknown state (null) with a real listener falls to the else branch, so a listener
        // added before any broadcast is told the network is unavailable.
        if (connected == null && listener == null) {
            return
        }
        if (connected == true) {
            listener?.networkAvailable()
        } else {
            listener?.networkUnavailable()
        }
    }

    fun addListener(l: NetworkStateReceiverListener) {
        listeners.add(l)
        notifyState(l)
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }
}
