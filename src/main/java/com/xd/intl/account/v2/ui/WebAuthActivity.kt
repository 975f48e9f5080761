/*
 * A web authorization screen: it loads the third party's sign-in page (through the host
 * replacement) and watches the page navigate. When the page goes to the redirect the task asked
 * for (the URL's query parameter named by redirectParam), the screen reports the result over the
 * task's local broadcast channel and closes: code 0 with the result's parameters, 2 with the
 * page's "error" as reason; leaving the screen with back reports 1 (cancelled).
 */
package com.xd.intl.account.v2.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.sdk.common.net.HostManager
import com.xd.sdk.common.utils.SimpleLocalBroadcastManager

abstract class WebAuthActivity : Activity() {

    protected abstract val channel: String
    protected abstract val redirectParam: String

    /** The result's parameters, read from the redirect the page ended on. */
    protected abstract fun resultParams(redirect: Uri): Map<String, Any?>

    private var redirect: String? = null
    private var reported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("extra_bundle_url")
        if (url == null) {
            report(2, mapOf("reason" to "no authorization url"))
            return
        }
        redirect = Uri.parse(url).getQueryParameter(redirectParam)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onNavigate(request.url)
        }
        setContentView(webView)
        webView.loadUrl(HostManager.getReplacedHost(url))
    }

    /** True when the navigation ended the authorization. */
    private fun onNavigate(uri: Uri): Boolean {
        val target = redirect ?: return false
        if (!uri.toString().startsWith(target)) return false
        val error = uri.getQueryParameter("error")
        if (error != null) report(2, mapOf("reason" to error)) else report(0, resultParams(uri))
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        report(1, null)
    }

    override fun onDestroy() {
        if (!reported) SimpleLocalBroadcastManager.getBroadCastManager(channel).sendBroadcast(1, null)
        super.onDestroy()
    }

    private fun report(code: Int, params: Map<String, Any?>?) {
        reported = true
        SimpleLocalBroadcastManager.getBroadCastManager(channel).sendBroadcast(code, params)
        finish()
    }
}
