/*
 * What every payment implementation checks before it starts: a request must name a product.
 */
package com.xd.sdk.payment.impl

import android.app.Activity
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.payment.api.XDGPaymentParams

abstract class BasePayment {

    fun validatePayment(activity: Activity, paymentParams: XDGPaymentParams): XDResult<XDGPaymentParams> {
        if (paymentParams.productId.isEmpty()) {
            return XDResult.Failure(XDGError(60001, "Payment params error: productId is empty"))
        }
        return XDResult.Success(paymentParams)
    }
}
