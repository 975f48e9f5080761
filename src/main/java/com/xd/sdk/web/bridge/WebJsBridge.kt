package com.xd.sdk.web.bridge

import android.webkit.JavascriptInterface
import com.xd.sdk.common.base.CommonJSHandler
import com.xd.sdk.common.base.ICommonMessageHandler

/**
 * The object pages reach as window.XDWebInterface: postMessage('{"name":..,"data":..,
 * "callbackId":..}') is handed, on the main thread, to the screen that holds the page.
 */
class WebJsBridge {
    @Volatile
    var handler: CommonJSHandler<ICommonMessageHandler>? = null

    @JavascriptInterface
    fun postMessage(json: String?) {
        handler?.sendJSMethodInvokeData(json)
    }

    companion object {
        const val NAME = "XDWebInterface"
    }
}
