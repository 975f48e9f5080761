/*
 * Moves JS-bridge JSON strings onto the main thread. sendJSMethodInvokeData can be called from any
 * thread and posts a message to this main-looper Handler, and handleMessage then passes the
 * payload to the target's onJSJsonDataCall. The target is held weakly, so it can be
 * garbage-collected while messages are still queued. release() discards any pending messages.
 */
package com.xd.sdk.common.base

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.xd.sdk.core.log.XDLogger

import java.lang.ref.WeakReference

/**
 * 用于主线程的 msg 处理分发
 */
class CommonJSHandler<T : ICommonMessageHandler>(reference: T) : Handler(Looper.getMainLooper()) {

    companion object {
        private const val MSG_WHAT = 1
    }

    private val weakReference = WeakReference<T>(reference)

    override fun handleMessage(msg: Message) {
        // If the target has already been collected, the message is dropped silently.
        val handler = weakReference.get() ?: return
        when (msg.what) {
            MSG_WHAT -> {
                //目前发送的信息全是 String
                try {
                    val content = msg.obj
                    // A payload that is not a String reaches the target as null, and any exception
                    // the target throws is logged rather than propagated.
                    handler.onJSJsonDataCall(if (content is String) content else null)
                } catch (e: Exception) {
                    XDLogger.e("call Message result error: ${e.message}")
                }

            }
            else -> {
                XDLogger.w("handle js Message: unknown message what = ${msg.what}")
            }
        }
    }

    /**
     * 发送 web js 消息，属于线程切换处理
     */
    fun sendJSMethodInvokeData(jsonStr: String?) {
        val message: Message = Message.obtain()
        message.what = MSG_WHAT
        message.obj = jsonStr
        this.sendMessage(message)
    }

    fun release() {
        this.removeCallbacksAndMessages(null)
    }


}
