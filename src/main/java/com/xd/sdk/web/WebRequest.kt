/*
 * Opens the SDK's web page screen (XDWebPageActivity) on a URL and hands the page's closing result
 * to the opener's WebActionCallback; a page may be preloaded first, and the screen then shows the
 * preloaded one.
 */
package com.xd.sdk.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.MutableContextWrapper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.sdk.common.callback.WebActionCallback
import com.xd.sdk.core.log.XDLogger
import com.xd.sdk.core.utils.LifeUtil
import com.xd.sdk.web.bean.WebParams
import com.xd.sdk.web.bridge.WebJsBridge
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object WebRequest {
    internal const val EXTRA_URL = "xd_web_url"
    internal const val EXTRA_REQUEST_ID = "xd_web_request_id"

    private val requestIds = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, WebActionCallback>()
    private val preloaded = ConcurrentHashMap<String, Pair<WebView, WebJsBridge>>()

    @JvmStatic
    fun openWebPage(params: WebParams, callback: WebActionCallback?) {
        val activity = params.activity ?: LifeUtil.getTopActivity()
        if (activity == null) {
            XDLogger.e("openWebPage failed: no activity")
            return
        }
        val id = requestIds.incrementAndGet()
        callback?.let { callbacks[id] = it }
        activity.startActivity(
            Intent(activity, XDWebPageActivity::class.java)
                .putExtra(EXTRA_URL, params.url)
                .putExtra(EXTRA_REQUEST_ID, id)
        )
    }

    /** Loads the page now, off screen; the next openWebPage of the same URL shows it. */
    @JvmStatic
    fun preloadWebPage(activity: Activity, url: String) {
        if (url.isEmpty()) return
        val webView = createWebView(MutableContextWrapper(activity.applicationContext))
        val bridge = WebJsBridge()
        webView.addJavascriptInterface(bridge, WebJsBridge.NAME)
        webView.loadUrl(url)
        preloaded.put(url, webView to bridge)?.first?.destroy()
    }

    internal fun takePreloaded(url: String): Pair<WebView, WebJsBridge>? = preloaded.remove(url)

    internal fun takeCallback(id: Int): WebActionCallback? = callbacks.remove(id)

    @SuppressLint("SetJavaScriptEnabled")
    internal fun createWebView(context: android.content.Context): WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
