/*
 * Receives a request's value, or its HTTP status and SDK error.
 */
package com.xd.sdk.common.callback

import com.xd.sdk.common.base.XDGError

interface OnNetReqResultListener<T> {
    fun onSuccess(t: T)

    fun onFailure(httpErrCode: Int, xdgError: XDGError)
}
