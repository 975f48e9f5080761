/*
 * A dialog with a title that loads one URL in a WebView created at view setup. Both values travel
 * in the fragment's arguments, so they are set only through newInstance. The close button takes
 * the same path as the back key, through onDialogBackPressed.
 */
package com.xd.intl.common.widget

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.xd.intl.common.R
import com.xd.intl.common.base.BaseDialogFragment

/** Shows one page (an agreement's link) over the game, with a title and a close button. */
class WebViewDialogFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "WebViewDialogFragment"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"

        fun newInstance(title: String, url: String) = WebViewDialogFragment().apply {
            arguments = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_URL, url)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.tds_common_webview_fullscreen

    override fun initView(view: View) {
        // arguments is read without a null check, so the fragment must come from newInstance.
        view.findViewById<TextView>(R.id.tv_title).text = arguments.getString(EXTRA_TITLE)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogBackPressed() }
        // With a plain WebViewClient set, links load inside this view instead of leaving the app.
        // The view is built on the fragment's activity and fills the container.
        val webView = WebView(activity).apply { webViewClient = WebViewClient() }
        view.findViewById<FrameLayout>(R.id.web_container).addView(
            webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        webView.loadUrl(arguments.getString(EXTRA_URL) ?: "")
    }
}
