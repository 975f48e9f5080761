package com.xd.sdk.web.bridge

import android.app.Activity

/** The web page screen as the bridge functions see it. */
interface IBridgeWebView {
    fun getActivity(): Activity

    /** Closes the screen; the opener's WebActionCallback gets this result code and data. */
    fun closePage(resultCode: Int, data: Map<String, Any?>?)
}
