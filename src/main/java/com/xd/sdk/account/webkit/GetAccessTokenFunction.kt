/*
 * Serves the web bridge call named getAccessToken. The handler logs the call and its data, then
 * reads the current access token from GlobalUserStore. It answers through the callback with a
 * Success carrying the token, or with a Failed result when no token is stored.
 */
package com.xd.sdk.account.webkit

import com.xd.sdk.common.global.GlobalUserStore
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.CallbackFunction
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.IWebFunction

internal class GetAccessTokenFunction : IWebFunction {
    override fun getName(): String {
        return "getAccessToken"
    }

    override fun handler(webView: IBridgeWebView, data: String, callbackFunction: CallbackFunction) {
        XDLogger.i("Web bridge callFunction name ${getName()} \n with data: $data ")

        val accessToken = GlobalUserStore.currentAccessToken
        if (accessToken == null) {
            callbackFunction.callback(WebBridgeResponse.Failed(null, "token is empty"))
            return
        }

        callbackFunction.callback(WebBridgeResponse.Success(accessToken))
    }

}
