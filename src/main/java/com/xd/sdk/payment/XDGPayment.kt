/*
 * Public entry points for querying products, paying, and listing or handling pending purchases.
 * Each method runs the same guard sequence. A repeated-tap check ends the call silently. An SDK
 * initialization check reports notInitError. Then PaymentFeatureFactory.create either delegates
 * the request to the features it returns or sends its error to the callback. The features object
 * is resolved again on every call, so nothing is cached between calls.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.common.XDGCommon
import com.xd.sdk.common.base.XDGError
import com.xd.sdk.core.base.XDResult
import com.xd.sdk.core.utils.CheckClickHelper
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo
import kotlin.jvm.JvmStatic

object XDGPayment {

    /**
     * 查询商品
     */
    @JvmStatic
    fun queryWithProductIds(
        productIds: List<String>,
        callback: PaymentResultCallback<List<XDGProductInfo>>
    ) {
        // When this check returns true, the method ends without ever invoking the callback, so
        // callers get neither success nor error for that tap.
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            // This check runs before PaymentFeatureFactory.create, so the factory and the global
            // service lookup are never reached while the SDK is uninitialized.
            callback.onError(XDGError.notInitError())
            return
        }

        // In a non-CN region this returns a Failure until the factory's init has stored a
        // PackageType, even after XDGCommon is initialized.
        val result = PaymentFeatureFactory.create()
        if (result is XDResult.Success) result.data.queryWithProductIds(
            productIds,
            callback
        )
        if (result is XDResult.Failure) callback.onError(result.error)
    }

    /**
     * 购买商品
     */
    @JvmStatic
    fun payWithParams(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<XDGOrderInfo>
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val result = PaymentFeatureFactory.create()
        if (result is XDResult.Success) result.data.payWithParams(
            activity,
            paymentParams,
            callback
        )
        if (result is XDResult.Failure) callback.onError(result.error)
    }

    /**
     * 查询待确认订单
     */
    @JvmStatic
    fun queryPendingPurchase(callback: PaymentResultCallback<List<XDGPendingPurchase>>) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val result = PaymentFeatureFactory.create()
        // The public name is singular, but the call forwards to queryPendingPurchases on the
        // features object. The callback receives the whole list.
        if (result is XDResult.Success) result.data.queryPendingPurchases(callback)
        if (result is XDResult.Failure) callback.onError(result.error)
    }

    /**
     * 处理待确认订单
     */
    @JvmStatic
    fun handlePendingPurchase(
        activity: Activity,
        paymentParams: XDGPaymentParams,
        callback: PaymentResultCallback<Any>
    ) {
        if (CheckClickHelper.antiShakeClickWithTips()) return
        if (!XDGCommon.isInitialized()) {
            callback.onError(XDGError.notInitError())
            return
        }

        val result = PaymentFeatureFactory.create()
        // This uses the same guards and delegation as payWithParams. Only the features method
        // called and the callback's Any result type differ.
        if (result is XDResult.Success) result.data.handlePendingPurchase(
            activity,
            paymentParams,
            callback
        )
        if (result is XDResult.Failure) callback.onError(result.error)
    }
}
