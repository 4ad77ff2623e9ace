/*
 * Network state predicates that query the active network from ConnectivityManager on every call
 * and cache nothing. getNetworkInfo supplies the active network, or null when there is none. Each
 * is* check needs a non-null, connected network before it tests the type. isConnectedFast passes
 * the type and subtype to isConnectionFast, which rates speed from those two numbers alone.
 */
package com.talrivo.salespop.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object Connectivity {
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return cm.activeNetworkInfo
    }

    //------------------------------------------------------------------------------------------

    fun isConnected(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)

        return networkInfo != null && networkInfo.isConnected
    }

    //------------------------------------------------------------------------------------------

    fun isConnectedWifi(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)

        // The Wi-Fi and mobile checks differ only in the required type constant.
        return (networkInfo != null && networkInfo.isConnected
                && networkInfo.type == ConnectivityManager.TYPE_WIFI)
    }

    //------------------------------------------------------------------------------------------

    fun isConnectedMobile(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)

        return (networkInfo != null && networkInfo.isConnected
                && networkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }

    //------------------------------------------------------------------------------------------

    fun isConnectedFast(context: Context): Boolean {
        val networkInfo = getNetworkInfo(context)

        // Short-circuits, so a null or disconnected network never reaches isConnectionFast.
        return (networkInfo != null && networkInfo.isConnected
                && isConnectionFast(networkInfo.type, networkInfo.subtype))
    }

    //------------------------------------------------------------------------------------------

    fun isConnectionFast(type: Int, subType: Int): Boolean {
        // Wi-Fi counts as fast whatever the subtype; any type other than Wi-Fi or mobile, such as
        // Ethernet, counts as slow.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true
        }

        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false
        }

        // Only the listed 3G and 4G mobile subtypes are fast; GPRS, EDGE, CDMA, 1xRTT, IDEN and
        // unknown subtypes fall through to false.
        return when (subType) {
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_EVDO_B
            -> true

            else -> false
        }
    }

    //------------------------------------------------------------------------------------------
}
