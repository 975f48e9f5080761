/*
 * Implements the bridge interface by forwarding every call to a single PaymentImpl. Each nullable
 * IBridgeCallback is adapted into a Kotlin lambda that hands the string result to onResult. A null
 * callback is passed on as null rather than wrapped, so the underlying Payment receives no
 * callback at all.
 */
package com.xd.sdk.payment.bridge

import android.app.Activity
import com.xd.sdk.enginebridge.IBridgeCallback
import org.json.JSONObject

class BridgePaymentImpl : BridgePayment {

    /**
     * One PaymentImpl is created with each bridge instance and shared by all four operations.
     */
    private val _impl: Payment = PaymentImpl()

    override fun queryWithProductIds(
        productIds: Array<String>,
        callback: IBridgeCallback?
    ) {
        // The lambda captures the callback and is only built when the callback is non-null; the
        // other methods follow the same pattern.
        _impl.queryWithProductIds(productIds,
            if (callback == null) null else { result: String ->
                callback.onResult(result)
            })
    }

    override fun payWithParams(
        activity: Activity,
        paramsJson: JSONObject,
        callback: IBridgeCallback?
    ) {
        _impl.payWithParams(activity, paramsJson,
            if (callback == null) null else { result: String ->
                callback.onResult(result)
            })
    }

    override fun queryPendingPurchases(callback: IBridgeCallback?) {
        _impl.queryPendingPurchases(
            if (callback == null) null else { result: String ->
                callback.onResult(result)
            })
    }

    override fun handlePendingTransaction(
        activity: Activity,
        paramsJson: JSONObject,
        callback: IBridgeCallback?
    ) {
        _impl.handlePendingTransaction(activity, paramsJson,
            if (callback == null) null else { result: String ->
                callback.onResult(result)
            })
    }
}
