package com.xd.intl.common.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.xd.intl.common.R
import com.xd.intl.common.base.gone

/**
 * A full-screen page of the SDK: a web view under a close button, and an error view that reloads
 * when tapped. Subclasses set the page up in [initView] and load it.
 */
open class XDWebViewActivity : Activity() {

    var webView: WebView? = null
        private set
    var llErrorView: View? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        webView = WebView(this).also {
            findViewById<FrameLayout>(R.id.web_container)
                .addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        llErrorView = findViewById<View>(R.id.ll_error_view).apply { setOnClickListener { errorReload() } }
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        initView()
    }

    open fun initView() {
    }

    open fun errorReload() {
        llErrorView?.gone()
        webView?.reload()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
