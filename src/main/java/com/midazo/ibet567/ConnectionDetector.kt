/*
 * Reports whether the device's active network is connected; when there is no active network,
 * activeNetworkInfo is null and the comparison with true gives false.
 */
package com.midazo.ibet567

import android.content.Context
import android.net.ConnectivityManager

class ConnectionDetector {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
