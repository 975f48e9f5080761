package com.xd.sdk.web.bridge

/** A function pages call through the JS bridge by its name, with data as a JSON string. */
interface IWebFunction {
    fun getName(): String

    fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction)
}
