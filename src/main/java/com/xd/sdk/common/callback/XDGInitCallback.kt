package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

/** The end of initSDK: success, or the error that stopped it. */
fun interface XDGInitCallback {
    fun onInitResult(success: Boolean, error: XDGError?)
}
