package com.xd.sdk.common.base

/** Receives, on the main thread, the JSON strings a page's script sends (see CommonJSHandler). */
interface ICommonMessageHandler {
    fun onJSJsonDataCall(jsonStr: String?)
}
