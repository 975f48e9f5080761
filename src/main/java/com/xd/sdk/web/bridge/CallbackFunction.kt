package com.xd.sdk.web.bridge

import com.xd.sdk.web.bean.WebBridgeResponse

/** Sends a web bridge function's answer back to the page that called it. */
fun interface CallbackFunction {
    fun callback(response: WebBridgeResponse)
}
