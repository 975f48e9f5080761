package com.xd.intl.common.utils

import android.app.Activity
import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import io.reactivex.subjects.PublishSubject
import com.xd.sdk.core.log.XDLogger
import org.json.JSONObject

/**
 * Sets a web view up for the SDK's pages: scripts and storage on, the screen's page events, and the
 * script bridge `XDWebInterface.postMessage(json)`, whose messages come out of [jsDataSubject].
 */
abstract class WebViewConfigImpl(private val activity: Activity) {

    val jsDataSubject: PublishSubject<JSONObject> = PublishSubject.create()

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView, delegate: JsWebViewClientDelegate) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = delegate
        webView.addJavascriptInterface(this, "XDWebInterface")
    }

    @JavascriptInterface
    fun postMessage(json: String) {
        XDLogger.d("js message on ${activity.localClassName}: $json")
        jsDataSubject.onNext(JSONObject(json))
    }
}
