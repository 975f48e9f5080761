/*
 * The checkout flow's callback. The pay steps report a pay SDK's response code
 * (Constants.PaymentResponseCode) through onPaymentCallbackReal, which maps it to the SDK's
 * result code, runs the inner callback (logging and the result screen) and then
 * onPaymentCallback. The order info filled in before the checkout opens travels with it.
 */
package com.xd.sdk.payment.callback

import com.xd.intl.payment.constant.Constants.PaymentResponseCode
import com.xd.sdk.payment.entities.LegacyOrderInfo
import com.xd.sdk.payment.wallet.LegacyPaymentResult

abstract class LegacyPaymentCallback<T> {

    var orderInfo: LegacyOrderInfo? = null
        private set

    private var innerCallback: ((LegacyPaymentResult, T?) -> Unit)? = null

    abstract fun onPaymentCallback(result: LegacyPaymentResult?, data: T?)

    fun fillOrderInfo(orderInfo: LegacyOrderInfo) {
        this.orderInfo = orderInfo
    }

    fun setInnerCallBack(callback: (LegacyPaymentResult, T?) -> Unit) {
        innerCallback = callback
    }

    fun onPaymentCallbackReal(result: LegacyPaymentResult, data: T?) {
        val mapped = LegacyPaymentResult(mapCode(result.code), result.debugMessage)
        innerCallback?.invoke(mapped, data)
        onPaymentCallback(mapped, data)
    }

    companion object {
        @JvmStatic
        fun mapCode(code: Int): Int = when (code) {
            PaymentResponseCode.OK -> 60000
            PaymentResponseCode.USER_CANCEL -> 60010
            PaymentResponseCode.PURCHASE_PROCESSING -> 63002
            PaymentResponseCode.NETWORK_ERROR -> 60040
            else -> 60001
        }
    }
}
