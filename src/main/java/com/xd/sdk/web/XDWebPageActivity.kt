/*
 * The SDK's web page screen: a WebView on the URL WebRequest gives (or the page preloaded for it)
 * and the JS bridge object the page calls. Each bridge call {"name","data","callbackId"} runs the
 * IWebFunction of that name; its answer goes back to the page as
 * XDBridgeCallback(callbackId, response). The page's "close" ends the screen with its result for
 * the opener's WebActionCallback; leaving it otherwise reports RESULT_CLOSED and no data.
 */
package com.xd.sdk.web

import android.app.Activity
import android.content.MutableContextWrapper
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import com.xd.sdk.common.base.CommonJSHandler
import com.xd.sdk.common.base.ICommonMessageHandler
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.GsonUtils
import com.xd.sdk.web.bean.WebBridgeResponse
import com.xd.sdk.web.bridge.IBridgeWebView
import com.xd.sdk.web.bridge.WebFunctions
import com.xd.sdk.web.bridge.WebJsBridge
import org.json.JSONObject

class XDWebPageActivity : Activity(), ICommonMessageHandler, IBridgeWebView {

    private lateinit var webView: WebView
    private lateinit var jsHandler: CommonJSHandler<ICommonMessageHandler>
    private var requestId = 0
    private var resultSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(WebRequest.EXTRA_URL).orEmpty()
        requestId = intent.getIntExtra(WebRequest.EXTRA_REQUEST_ID, 0)
        jsHandler = CommonJSHandler(this)
        val preloaded = WebRequest.takePreloaded(url)
        val bridge: WebJsBridge
        if (preloaded != null) {
            webView = preloaded.first
            (webView.context as MutableContextWrapper).baseContext = this
            bridge = preloaded.second
            XDLogger.d("web page shows preloaded $url")
        } else {
            webView = WebRequest.createWebView(this)
            bridge = WebJsBridge()
            webView.addJavascriptInterface(bridge, WebJsBridge.NAME)
            webView.loadUrl(url)
        }
        bridge.handler = jsHandler
        setContentView(FrameLayout(this).apply { addView(webView) })
    }

    override fun onJSJsonDataCall(jsonStr: String?) {
        val call = JSONObject(jsonStr ?: "{}")
        val name = call.optString("name")
        val callbackId = call.optString("callbackId")
        val data = call.opt("data")?.takeIf { it != JSONObject.NULL }?.toString().orEmpty()
        val answer = { response: WebBridgeResponse ->
            webView.evaluateJavascript(
                "window.XDBridgeCallback && XDBridgeCallback(${GsonUtils.obj2Json(callbackId)}, ${response.toJson()})",
                null
            )
        }
        val function = WebFunctions.get(name)
        if (function == null) {
            answer(WebBridgeResponse.Failed(null, "unknown function: $name"))
            return
        }
        function.handler(this, data) { answer(it) }
    }

    override fun getActivity(): Activity = this

    override fun closePage(resultCode: Int, data: Map<String, Any?>?) {
        sendResult(resultCode, data)
        finish()
    }

    override fun onDestroy() {
        sendResult(RESULT_CLOSED, null)
        jsHandler.release()
        webView.destroy()
        super.onDestroy()
    }

    private fun sendResult(resultCode: Int, data: Map<String, Any?>?) {
        if (resultSent) return
        resultSent = true
        WebRequest.takeCallback(requestId)?.onAction(resultCode, data)
    }

    companion object {
        /** The result when the screen is left without the page closing it. */
        const val RESULT_CLOSED = -1
    }
}
