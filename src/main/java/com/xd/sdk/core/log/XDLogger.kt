/*
 * Four static methods, callable from Java, each pass a message unchanged to the Android Log level
 * named by the same letter.
 */
package com.xd.sdk.core.log

import android.util.Log

/**
 * The SDK's log, under one tag.
 */
object XDLogger {
    private const val TAG = "XDSDK"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
