/*
 * In-process messages on named channels: one receiver per channel gets each message (a code and
 * its parameters) on the main thread. Web auth screens report to the auth tasks through it.
 */
package com.xd.sdk.common.utils

import android.os.Handler
import android.os.Looper

class SimpleLocalBroadcastManager private constructor() {

    private var receiver: ((Int, Map<String, Any?>?) -> Unit)? = null

    fun registerReceiver(receiver: (code: Int, params: Map<String, Any?>?) -> Unit) {
        this.receiver = receiver
    }

    fun unRegisterReceiver() {
        receiver = null
    }

    fun sendBroadcast(code: Int, params: Map<String, Any?>?) {
        Handler(Looper.getMainLooper()).post { receiver?.invoke(code, params) }
    }

    companion object {
        private val channels = HashMap<String, SimpleLocalBroadcastManager>()

        @JvmStatic
        @Synchronized
        fun getBroadCastManager(channel: String): SimpleLocalBroadcastManager =
            channels.getOrPut(channel) { SimpleLocalBroadcastManager() }
    }
}
