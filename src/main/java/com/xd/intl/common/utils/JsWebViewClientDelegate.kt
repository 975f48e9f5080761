package com.xd.intl.common.utils

import android.webkit.WebViewClient

/** The page events a screen follows on a web view that [WebViewConfigImpl] sets up. */
abstract class JsWebViewClientDelegate : WebViewClient()
