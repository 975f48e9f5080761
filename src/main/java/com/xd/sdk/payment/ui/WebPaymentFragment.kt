/*
 * The web pay screen: the pay page in a WebView, at its host as the config replaces it. The page ends by sending the browser to the
 * redirect_uri it was given (CustomTabUtils.getCCTRedirectUrl) with state=success, state=cancel
 * or state=error&msg=...; the screen then closes and tells its callback. Its close button and
 * back count as a cancel.
 */
package com.xd.sdk.payment.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.xd.intl.common.base.BaseDialogFragment
import com.xd.intl.payment.R
import com.xd.sdk.common.cct.CustomTabUtils
import com.xd.sdk.common.net.HostManager

class WebPaymentFragment : BaseDialogFragment() {

    interface WebPayCallback {
        fun payCompleted()

        fun payCancel()

        fun payError(errorMsg: String?)
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String, callback: WebPayCallback) = WebPaymentFragment().also {
            it.arguments = Bundle().apply { putString("url", url) }
            it.callback = callback
        }
    }

    private var callback: WebPayCallback? = null

    override fun getLayoutResId(): Int = R.layout.dialog_inline_web_pay

    override fun initView(view: View) {
        view.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
        view.findViewById<WebView>(R.id.containerWebView).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (!url.startsWith(CustomTabUtils.getCCTRedirectUrl())) return false
                    val uri = Uri.parse(url)
                    when (uri.getQueryParameter("state")) {
                        "success" -> finish { it.payCompleted() }
                        "cancel" -> finish { it.payCancel() }
                        else -> finish { it.payError(uri.getQueryParameter("msg")) }
                    }
                    return true
                }
            }
            loadUrl(HostManager.getReplacedHost(arguments?.getString("url").orEmpty()))
        }
    }

    override fun onDialogBackPressed() = finish { it.payCancel() }

    private fun finish(report: (WebPayCallback) -> Unit) {
        val callback = callback
        this.callback = null
        dismissAllowingStateLoss()
        callback?.let(report)
    }
}
