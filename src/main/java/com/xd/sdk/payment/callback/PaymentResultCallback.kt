/*
 * The result of one payment call: the data on success, the error otherwise.
 */
package com.xd.sdk.payment.callback

import com.xd.sdk.common.base.XDGError

interface PaymentResultCallback<in T> {
    fun onSuccess(data: T)

    fun onError(xdgError: XDGError)
}
