/*
 * What one payment implementation offers; PaymentFeatureFactory picks the one for the region and
 * package.
 */
package com.xd.sdk.payment

import android.app.Activity
import com.xd.sdk.payment.api.XDGPaymentParams
import com.xd.sdk.payment.callback.PaymentResultCallback
import com.xd.sdk.payment.entities.XDGOrderInfo
import com.xd.sdk.payment.entities.XDGPendingPurchase
import com.xd.sdk.payment.entities.XDGProductInfo

interface IPaymentFeatures {
    /**
     * The products for the given ids arrive through the callback and are not returned.
     */
    fun queryWithProductIds(productIds: List<String>, callback: PaymentResultCallback<List<XDGProductInfo>>)

    /**
     * The finished order is delivered through the callback as an XDGOrderInfo.
     */
    fun payWithParams(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<XDGOrderInfo>)

    /**
     * The callback receives the purchases still waiting to be handled.
     */
    fun queryPendingPurchases(callback: PaymentResultCallback<List<XDGPendingPurchase>>)

    /**
     * The params pick the purchase, for example by pendingPurchaseToken; success carries untyped
     * data.
     */
    fun handlePendingPurchase(activity: Activity, paymentParams: XDGPaymentParams, callback: PaymentResultCallback<Any>)
}
